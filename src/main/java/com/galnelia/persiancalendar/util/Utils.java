/*
 * Keeps one shared helper, bound to the application context, that reads the saved settings from
 * the default shared preferences and turns numbers and dates into text using month and week day
 * names from resources. getInstance creates the instance or replaces it. The constructor loads the
 * name arrays and the digit locale once, so loadResources has to run again before text picks up a
 * changed language setting. today converts the current Gregorian day into the chosen calendar.
 * fillYearMonthDaySpinners, dateToString and getWeekDayName build on today, formatNumber and
 * monthNames.
 */
package com.galnelia.persiancalendar.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.adapter.TextArrayAdapter;
import com.geo.location.Coordinate;

import java.util.Calendar;
import java.util.Locale;

import calendar.AbstractDate;
import calendar.DateConverter;
import calendar.GregorianDate;
import calendar.IslamicDate;
import calendar.PersianDate;

/**
 * Helpers shared by the screens: the saved settings, dates as Persian text, and the date spinners.
 */
public class Utils {
    /**
     * CalendarFragment reads the calendar type value with CalendarType.valueOf, so it must hold
     * one of the enum names. getCoordinate parses the latitude and longitude values as doubles.
     */
    public static final String PREF_CALENDAR_TYPE = "CalendarType";
    public static final String PREF_LATITUDE = "Latitude";
    public static final String PREF_LONGITUDE = "Longitude";
    public static final String PREF_CITY_NAME = "CityName";

    /** In the order of R.array.calendar_type. */
    public enum CalendarType {
        /**
         * calendarTypeFromPosition uses the ordinal as a spinner position, so reordering these
         * constants changes which calendar a position picks.
         */
        SHAMSI, GREGORIAN, ISLAMIC
    }

    /**
     * The year spinner gets 2 * 100 + 1 = 201 entries, and today's year sits at index 100.
     */
    private static final int YEARS_AROUND_TODAY = 100;
    private static final Locale PERSIAN = new Locale("fa");

    /**
     * Replaced whenever getInstance is given a context whose application context is a different
     * object.
     */
    private static Utils instance;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Month arrays are indexed by month - 1, and weekDays by (jdn + 1) % 7.
     */
    private String[] persianMonths, gregorianMonths, islamicMonths, weekDays;
    private Locale numberLocale;

    /**
     * Only getInstance calls this, and it always passes the application context.
     */
    private Utils(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        loadResources();
    }

    /** Loads the month and week day names, and the digits, of the language chosen in the settings. */
    public void loadResources() {
        persianMonths = context.getResources().getStringArray(R.array.persian_months);
        gregorianMonths = context.getResources().getStringArray(R.array.gregorian_months);
        islamicMonths = context.getResources().getStringArray(R.array.islamic_months);
        weekDays = context.getResources().getStringArray(R.array.week_days);
        // Only the exact value "en" gives Latin digits; the default "fa" and every other value
        // give the Persian locale.
        numberLocale = "en".equals(preferences.getString(AthanHelper.PREF_LANGUAGE, "fa")) ? Locale.US : PERSIAN;
    }

    public static Utils getInstance(Context context) {
        // Calls from different activities of one app share an application context, so they reuse
        // the same instance.
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new Utils(application);
        }
        return instance;
    }

    public void setActivityTitleAndSubtitle(Activity activity, String title, String subtitle) {
        // The cast throws ClassCastException for an activity that is not an AppCompatActivity, and
        // an activity without an action bar keeps its title.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subtitle);
        }
    }

    /** The location saved in the settings, or null when none is saved. */
    public Coordinate getCoordinate() {
        String latitude = preferences.getString(PREF_LATITUDE, "");
        String longitude = preferences.getString(PREF_LONGITUDE, "");
        // If either value is missing or empty the result is null. A saved value that is not a
        // number makes parseDouble throw NumberFormatException.
        if (latitude.isEmpty() || longitude.isEmpty()) {
            return null;
        }
        return new Coordinate(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }

    /** The saved city name; without one, the saved coordinates when orCoordinates is set. */
    public String getLocationName(boolean orCoordinates) {
        String name = preferences.getString(PREF_CITY_NAME, "");
        Coordinate coordinate = getCoordinate();
        // Locale.US keeps a dot and Latin digits whatever the language: 35.6892 and 51.389 give
        // "35.6892, 51.3890". With no name and no coordinates the result is "".
        if (name.isEmpty() && orCoordinates && coordinate != null) {
            return String.format(Locale.US, "%.4f, %.4f", coordinate.getLatitude(), coordinate.getLongitude());
        }
        return name;
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void prepareLabelView(TextView label) {
        label.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void prepareTextView(TextView text) {
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    public CalendarType calendarTypeFromPosition(int position) {
        // The position must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
        return CalendarType.values()[position];
    }

    /** Today in the given calendar. */
    public AbstractDate today(CalendarType type) {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the + 1, and the day follows the device's default
        // time zone.
        GregorianDate today = new GregorianDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
        switch (type) {
            case SHAMSI:
                return DateConverter.gregorianToPersian(today);
            case ISLAMIC:
                // The 0 adds no day shift; in DateConverterTest, passing 1 yields the next Islamic
                // day.
                return DateConverter.gregorianToIslamic(today, 0);
            // GREGORIAN lands here and gets the Gregorian date unconverted.
            default:
                return today;
        }
    }

    /**
     * Fills the year, month and day spinners for the calendar type chosen in the first one, with
     * today selected, and returns the year of the first entry in the year spinner.
     */
    public int fillYearMonthDaySpinners(Context context, Spinner calendarTypeSpinner,
                                        Spinner yearSpinner, Spinner monthSpinner, Spinner daySpinner) {
        // The year range is centred on today's year in the chosen calendar: Shamsi 1403 gives
        // firstYear 1303 and entries 1303 to 1503.
        CalendarType type = calendarTypeFromPosition(calendarTypeSpinner.getSelectedItemPosition());
        AbstractDate today = today(type);
        int firstYear = today.getYear() - YEARS_AROUND_TODAY;

        String[] years = new String[2 * YEARS_AROUND_TODAY + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = formatNumber(firstYear + i);
        }
        // The day list always has 31 entries, whatever the month's length.
        String[] days = new String[31];
        for (int i = 0; i < days.length; i++) {
            days[i] = formatNumber(i + 1);
        }
        yearSpinner.setAdapter(new TextArrayAdapter(context, R.layout.select_dialog_item, years));
        monthSpinner.setAdapter(new TextArrayAdapter(context, R.layout.select_dialog_item, monthNames(today)));
        daySpinner.setAdapter(new TextArrayAdapter(context, R.layout.select_dialog_item, days));
        // Index 100 is today's year because firstYear is today's year minus 100; month and day
        // count from 1, hence the - 1.
        yearSpinner.setSelection(YEARS_AROUND_TODAY);
        monthSpinner.setSelection(today.getMonth() - 1);
        daySpinner.setSelection(today.getDay() - 1);
        // Adding the year spinner's selected position to this value gives the year that position
        // shows.
        return firstYear;
    }

    /** A tap on a shown date copies its text to the clipboard. */
    public void handleDateClick(View view) {
        // The view must be a TextView; the text is copied exactly as displayed, under the clip
        // label "date".
        CharSequence text = ((TextView) view).getText();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("date", text));
        showMessage(text + " " + context.getString(R.string.date_copied));
    }

    public String formatNumber(int number) {
        // The locale decides the digit characters, so 12 comes out as Latin "12" under Locale.US
        // and in the locale's own digits under the Persian one.
        return String.format(numberLocale, "%d", number);
    }

    public String[] monthNames(AbstractDate date) {
        // Any date that is neither Persian nor Islamic gets the Gregorian names.
        if (date instanceof PersianDate) {
            return persianMonths;
        }
        return date instanceof IslamicDate ? islamicMonths : gregorianMonths;
    }

    /** Day, month name and year, as in "۱ فروردین ۱۳۹۵". */
    public String dateToString(AbstractDate date) {
        // A month outside 1 to 12 throws ArrayIndexOutOfBoundsException.
        return formatNumber(date.getDay()) + " " + monthNames(date)[date.getMonth() - 1] + " "
                + formatNumber(date.getYear());
    }

    /**
     * Names are still chosen by the date's runtime type inside dateToString.
     */
    public String gregorianDateToString(GregorianDate date) {
        return dateToString(date);
    }

    public String islamicDateToString(IslamicDate date) {
        return dateToString(date);
    }

    /** (jdn + 1) mod 7 is 0 on a Sunday, where R.array.week_days starts. */
    public String getWeekDayName(AbstractDate date) {
        // For Saturday 1 January 2000, Julian day number 2451545, (2451545 + 1) % 7 = 6, the
        // array's last entry.
        return weekDays[(int) ((date.toJdn() + 1) % 7)];
    }

    /** Android lays out and joins Persian letters itself, so the text is shown as it is. */
    public String shape(String text) {
        return text;
    }
}
