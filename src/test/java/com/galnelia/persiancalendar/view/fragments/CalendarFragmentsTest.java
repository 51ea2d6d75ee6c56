/*
 * Hosts the date converter and the month calendar fragments in a plain activity and checks the
 * texts they show. show is also used by other tests in this package. pick sets the converter's
 * three spinners to a Shamsi year, month and day, then runs the converter's selection handler.
 */
package com.galnelia.persiancalendar.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.util.AthanHelper;
import com.galnelia.persiancalendar.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import calendar.AbstractDate;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentsTest {

    /**
     * Each call makes a new activity, and commitNow creates the fragment's view before returning.
     */
    static <T extends Fragment> T show(T fragment) {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // As MainActivity does before it shows a tab.
        AthanHelper.getInstance(activity).applyLocale(activity);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static void pick(DateConverterFragment fragment, int year, int month, int day) {
        View view = fragment.getView();
        Spinner yearSpinner = (Spinner) view.findViewById(R.id.yearSpinner);
        // The year list starts 100 years before the current Shamsi year, so a year sits at
        // position year − (current year − 100); the year 100 years back is position 0.
        int firstYear = Utils.getInstance(fragment.getContext()).today(Utils.CalendarType.SHAMSI).getYear() - 100;
        yearSpinner.setSelection(year - firstYear);
        ((Spinner) view.findViewById(R.id.monthSpinner)).setSelection(month - 1);
        Spinner daySpinner = (Spinner) view.findViewById(R.id.daySpinner);
        // Months and days count from 1, while spinner positions start at 0.
        daySpinner.setSelection(day - 1);
        // Calls the handler directly, so the conversion runs now instead of waiting for the
        // spinner to report its selection.
        fragment.onItemSelected(daySpinner, null, day - 1, 0);
    }

    @Test
    public void converterShowsAPickedDayInTheThreeCalendars() {
        DateConverterFragment fragment = show(new DateConverterFragment());

        pick(fragment, 1395, 1, 1);
        assertEquals("یکشنبه، ۱ فروردین ۱۳۹۵", text(fragment, R.id.date0));
        assertEquals("۲۰ مارس ۲۰۱۶", text(fragment, R.id.date1));
        assertEquals("۱۰ جمادی‌الثانی ۱۴۳۷", text(fragment, R.id.date2));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.more_date).getVisibility());

        // The 30th of month 12 in this year is a day the converter rejects. The error text
        // replaces the first line, and more_date is hidden.
        pick(fragment, 1400, 12, 30);
        assertEquals(fragment.getString(R.string.date_exception), text(fragment, R.id.date0));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.more_date).getVisibility());
    }

    @Test
    public void calendarShowsThisMonthWithTodayChecked() {
        CalendarFragment fragment = show(new CalendarFragment());
        Utils utils = Utils.getInstance(fragment.getContext());
        AbstractDate today = utils.today(Utils.CalendarType.SHAMSI);

        // monthNames is indexed from 0, while months count from 1.
        assertTrue(text(fragment, R.id.month_title).startsWith(utils.monthNames(today)[today.getMonth() - 1]));
        GridView grid = (GridView) fragment.getView().findViewById(R.id.calendar_grid);
        assertEquals("شنبه", grid.getAdapter().getItem(0));
        // The checked grid cell must hold today's day number in the formatted digits.
        assertEquals(utils.formatNumber(today.getDay()), grid.getAdapter().getItem(grid.getCheckedItemPosition()));
        assertTrue(text(fragment, R.id.today_persian).endsWith(utils.dateToString(today)));
    }
}
