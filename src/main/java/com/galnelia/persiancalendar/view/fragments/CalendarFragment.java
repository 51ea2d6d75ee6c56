/*
 * Reads the calendar type name from the settings and gets today in that calendar through Utils. It
 * then builds a flat list of grid cells: seven week-day headers, blanks that push day 1 under its
 * own week day, and one number per day of the month. The month's length is the difference in
 * Julian day numbers between day 1 of this month and day 1 of the next. The three lines for
 * today's date are always built from the Gregorian today, converted separately, whatever calendar
 * type is chosen.
 */
package com.galnelia.persiancalendar.view.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.util.Utils;

import java.util.ArrayList;
import java.util.List;

import calendar.AbstractDate;
import calendar.DateConverter;
import calendar.GregorianDate;
import calendar.IslamicDate;
import calendar.PersianDate;

/**
 * Shows this month of the calendar chosen in the settings as a grid of days under the week day
 * names, from Saturday, with today checked, and today's date in all three calendars.
 */
public class CalendarFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        Utils helper = Utils.getInstance(getContext());
        // valueOf throws IllegalArgumentException when the stored string is not an enum name; when
        // nothing is stored, SHAMSI is used.
        Utils.CalendarType type = Utils.CalendarType.valueOf(PreferenceManager
                .getDefaultSharedPreferences(getContext())
                .getString(Utils.PREF_CALENDAR_TYPE, Utils.CalendarType.SHAMSI.name()));

        AbstractDate today = helper.today(type);
        AbstractDate first = monthStart(today, today.getYear(), today.getMonth());
        // Month 12 rolls over to month 1 of the next year in any of the three calendars.
        AbstractDate next = today.getMonth() == 12
                ? monthStart(today, today.getYear() + 1, 1)
                : monthStart(today, today.getYear(), today.getMonth() + 1);

        List<String> cells = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // 1 to 7 January 2000 run from Saturday to Friday, so the headers start on Saturday.
            cells.add(helper.getWeekDayName(new GregorianDate(2000, 1, 1 + i)));
        }
        // 1 January 2000 was a Saturday; the first day sits under its own week day.
        int blanks = (int) ((first.toJdn() + 2) % 7);
        for (int i = 0; i < blanks; i++) {
            cells.add("");
        }
        // Persian month 1 gives 31, and Persian month 12 gives 29 or 30 depending on the leap
        // year.
        int length = (int) (next.toJdn() - first.toJdn());
        for (int day = 1; day <= length; day++) {
            cells.add(helper.formatNumber(day));
        }

        GridView grid = (GridView) view.findViewById(R.id.calendar_grid);
        grid.setAdapter(new ArrayAdapter<>(getContext(), R.layout.calendar_day, cells));
        grid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Seven header cells, then the blanks, then day − 1: with 3 blanks, day 10 is cell 7 + 3 +
        // 9 = 19.
        grid.setItemChecked(7 + blanks + today.getDay() - 1, true);

        ((TextView) view.findViewById(R.id.month_title)).setText(
                helper.monthNames(today)[today.getMonth() - 1] + " " + helper.formatNumber(today.getYear()));

        // The cast holds because today(GREGORIAN) returns the GregorianDate unconverted.
        GregorianDate gregorian = (GregorianDate) helper.today(Utils.CalendarType.GREGORIAN);
        PersianDate persian = DateConverter.gregorianToPersian(gregorian);
        IslamicDate islamic = DateConverter.gregorianToIslamic(gregorian, 0);
        ((TextView) view.findViewById(R.id.today_persian)).setText(
                helper.getWeekDayName(gregorian) + "، " + helper.dateToString(persian));
        ((TextView) view.findViewById(R.id.today_gregorian)).setText(helper.gregorianDateToString(gregorian));
        ((TextView) view.findViewById(R.id.today_islamic)).setText(helper.islamicDateToString(islamic));
        return view;
    }

    /**
     * Returns day 1 of the given year and month in the same calendar as like; any date that is
     * neither Persian nor Islamic yields a Gregorian one.
     */
    private static AbstractDate monthStart(AbstractDate like, int year, int month) {
        if (like instanceof PersianDate) {
            return new PersianDate(year, month, 1);
        }
        return like instanceof IslamicDate ? new IslamicDate(year, month, 1) : new GregorianDate(year, month, 1);
    }
}
