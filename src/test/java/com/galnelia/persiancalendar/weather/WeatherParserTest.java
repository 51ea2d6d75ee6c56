/*
 * Robolectric tests of WeatherParser.parseForecast on a two-entry daily forecast held as a JSON
 * string. One checks that every field of the second entry is copied as given and that this entry
 * carries tomorrow's date. The other removes one key and expects the whole parse to throw.
 */
package com.galnelia.persiancalendar.weather;

import static org.junit.Assert.assertEquals;

import com.galnelia.persiancalendar.model.Day;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherParserTest {
    /** Two days in the daily forecast format, temperatures in Fahrenheit. */
    public static final String TWO_DAYS = "{\"list\":["
            + "{\"temp\":{\"max\":77,\"min\":59},\"humidity\":40,\"pressure\":1012,\"speed\":3.5,"
            + "\"weather\":[{\"main\":\"Clear\",\"description\":\"clear sky\",\"icon\":\"01d\"}]},"
            + "{\"temp\":{\"max\":50,\"min\":33.8},\"humidity\":85,\"pressure\":1003,\"speed\":7.25,"
            + "\"weather\":[{\"main\":\"Rain\",\"description\":\"light rain\",\"icon\":\"10d\"}]}]}";

    @Test
    public void parsesEachDayDatedFromToday() throws JSONException {
        List<Day> days = WeatherParser.parseForecast(TWO_DAYS);

        assertEquals(2, days.size());
        Day second = days.get(1);
        // A delta of 0 demands exact values: the Fahrenheit 50 and 33.8 come back unchanged, so
        // the parser does no unit conversion.
        assertEquals(50, second.getMaxTemp(), 0);
        assertEquals(33.8, second.getMinTemp(), 0);
        assertEquals("Rain", second.getCondition());
        assertEquals("light rain", second.getDescription());
        assertEquals("10d", second.getIcon());
        assertEquals(85, second.getHumidity(), 0);
        assertEquals(1003, second.getPressure(), 0);
        assertEquals(7.25, second.getWindSpeed(), 0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Only the day of year is compared, so the time of day on the entry's calendar does not
        // matter.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), second.getCalendar().get(Calendar.DAY_OF_YEAR));
    }

    @Test(expected = JSONException.class)
    public void aMissingKeyFailsTheWholeDocument() throws JSONException {
        // The removed text occurs only in the second entry, and the call must throw JSONException
        // rather than answer the first day alone.
        WeatherParser.parseForecast(TWO_DAYS.replace("\"humidity\":85,", ""));
    }
}
