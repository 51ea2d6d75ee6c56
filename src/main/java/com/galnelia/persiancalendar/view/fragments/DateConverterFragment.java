/*
 * Converts a date chosen in one calendar (Shamsi, Gregorian or Islamic) into the other two and
 * shows all three. onCreateView wires up the spinners, whose contents and year offset come from
 * helper.fillYearMonthDaySpinners. Each selection change then reaches onItemSelected, which either
 * refills the spinners for a new calendar type or calls updateDates. updateDates rebuilds the date
 * from the spinner positions, converts it and writes three text views, hiding the extra dates when
 * conversion fails.
 */
package com.galnelia.persiancalendar.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.adapter.TextArrayAdapter;
import com.galnelia.persiancalendar.util.Utils;

import java.util.ArrayList;
import java.util.List;

import calendar.DateConverter;
import calendar.GregorianDate;
import calendar.IslamicDate;
import calendar.PersianDate;

public class DateConverterFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Utils helper;
    private TextView dateText0, dateText1, dateText2;
    private RelativeLayout moreDateLayout;
    private Spinner calendarTypeSpinner, yearSpinner, monthSpinner, daySpinner;

    /**
     * Year value of the first entry in the year spinner, as returned by fillYearMonthDaySpinners;
     * a year is this value plus the selected position.
     */
    private int dateOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_converter, container, false);

        helper = Utils.getInstance(getContext());
        helper.setActivityTitleAndSubtitle(getActivity(), getString(R.string.date_converter), "");

        calendarTypeSpinner = (Spinner) view.findViewById(R.id.calendarTypeSpinner);
        yearSpinner = (Spinner) view.findViewById(R.id.yearSpinner);
        monthSpinner = (Spinner) view.findViewById(R.id.monthSpinner);
        daySpinner = (Spinner) view.findViewById(R.id.daySpinner);
        dateText0 = (TextView) view.findViewById(R.id.date0);
        dateText1 = (TextView) view.findViewById(R.id.date1);
        dateText2 = (TextView) view.findViewById(R.id.date2);
        dateText0.setOnClickListener(this);
        dateText1.setOnClickListener(this);
        dateText2.setOnClickListener(this);
        moreDateLayout = (RelativeLayout) view.findViewById(R.id.more_date);


        helper.prepareLabelView((TextView) view.findViewById(R.id.converterLabelDay));
        helper.prepareLabelView((TextView) view.findViewById(R.id.converterLabelMonth));
        helper.prepareLabelView((TextView) view.findViewById(R.id.converterLabelYear));
        helper.prepareLabelView((TextView) view.findViewById(R.id.calendarTypeTitle));

        helper.prepareTextView(dateText0);
        helper.prepareTextView(dateText1);
        helper.prepareTextView(dateText2);

        TextArrayAdapter calendarTypeAdapter =
                new TextArrayAdapter(getContext(), R.layout.select_dialog_item,
                        getResources().getStringArray(R.array.calendar_type));
        calendarTypeSpinner.setAdapter(calendarTypeAdapter);
        // Type position 0 is selected before the fill, so the spinners start in that calendar; the
        // listeners are attached only afterwards, once dateOffset is set.
        calendarTypeSpinner.setSelection(0);
        dateOffset = helper.fillYearMonthDaySpinners(getContext(),calendarTypeSpinner, yearSpinner, monthSpinner, daySpinner);

        calendarTypeSpinner.setOnItemSelectedListener(this);
        yearSpinner.setOnItemSelectedListener(this);
        monthSpinner.setOnItemSelectedListener(this);
        daySpinner.setOnItemSelectedListener(this);


        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks on each of the three date texts are handed to handleDateClick in Utils.
        helper.handleDateClick(v);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.calendarTypeSpinner:
                // A new calendar type refills all three spinners and replaces dateOffset, since
                // year positions are relative to the first year listed.
                dateOffset = helper.fillYearMonthDaySpinners(getContext(), calendarTypeSpinner, yearSpinner, monthSpinner, daySpinner);
                break;
            case R.id.yearSpinner:
            case R.id.monthSpinner:
            case R.id.daySpinner:
                updateDates();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void updateDates() {
        // Positions are 0-based: with offset 1300, year position 95, month position 0 and day
        // position 4, the date is year 1395, month 1, day 5.
        int year = dateOffset + yearSpinner.getSelectedItemPosition(),
                month = 1 + monthSpinner.getSelectedItemPosition(),
                day = 1 + daySpinner.getSelectedItemPosition();

        GregorianDate gregorian = null;

        StringBuilder tooltip = new StringBuilder();

        try {
            // Shown up front, so a successful conversion reveals the two extra dates again even
            // after an earlier failure hid them.
            moreDateLayout.setVisibility(View.VISIBLE);

            List<String> dstrList = new ArrayList<>();

            // Each case puts the chosen calendar's date first in dstrList and the two converted
            // dates after it, and sets gregorian, which the weekday lookup needs.
            switch (helper.calendarTypeFromPosition(calendarTypeSpinner.getSelectedItemPosition())) {
                case SHAMSI:
                    PersianDate persian = new PersianDate(year, month, day);
                    gregorian = DateConverter.persianToGregorian(persian);
                    IslamicDate islamic = DateConverter.persianToIslamic(persian);
                    dstrList.add(helper.dateToString(persian));
                    dstrList.add(helper.gregorianDateToString(gregorian));
                    dstrList.add(helper.islamicDateToString(islamic));
                    break;

                case GREGORIAN:
                    gregorian = new GregorianDate(year, month, day);
                    IslamicDate jd = DateConverter.gregorianToIslamic(gregorian, 0);
                    PersianDate shamsi = DateConverter.gregorianToPersian(gregorian);
                    dstrList.add(helper.gregorianDateToString(gregorian));
                    dstrList.add(helper.dateToString(shamsi));
                    dstrList.add(helper.islamicDateToString(jd));
                    break;

                case ISLAMIC:
                    IslamicDate h = new IslamicDate(year, month, day);
                    gregorian = DateConverter.islamicToGregorian(h);
                    shamsi = DateConverter.islamicToPersian(h);
                    dstrList.add(helper.islamicDateToString(h));
                    dstrList.add(helper.gregorianDateToString(gregorian));
                    dstrList.add(helper.dateToString(shamsi));
                    break;
            }

            // The first line reads weekday, an Arabic comma and the chosen date; the other two
            // lines carry only the converted dates.
            tooltip.append(helper.getWeekDayName(gregorian));
            tooltip.append('،');
            tooltip.append(" ").append(dstrList.get(0));

            dateText0.setText(helper.shape(tooltip.toString()));
            dateText1.setText(helper.shape(dstrList.get(1)));
            dateText2.setText(helper.shape(dstrList.get(2)));

        } catch (RuntimeException e) {
            moreDateLayout.setVisibility(View.GONE);
            dateText0.setText(helper.shape(getString(R.string.date_exception)));
        }
    }
}
