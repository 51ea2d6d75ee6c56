package com.galnelia.persiancalendar.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.galnelia.persiancalendar.R;

import com.galnelia.persiancalendar.model.Day;
import com.galnelia.persiancalendar.weather.WeatherParser;
import com.galnelia.persiancalendar.weather.WeatherParserTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DayAdapterTest {

    @Test
    public void labelsTodayTomorrowThenWeekdaysWithRoundedCelsius() throws Exception {
        ArrayList<Day> days = WeatherParser.parseForecast(WeatherParserTest.TWO_DAYS);
        days.addAll(WeatherParser.parseForecast(WeatherParserTest.TWO_DAYS.replace("\"max\":77", "\"max\":35")));
        DayAdapter adapter = new DayAdapter(RuntimeEnvironment.getApplication(), days, null);
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

        String[] labels = new String[3];
        String[] temperatures = new String[3];
        for (int position = 0; position < 3; position++) {
            DayAdapter.DayViewHolder holder =
                    adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            labels[position] = holder.dayOfWeek.getText().toString();
            temperatures[position] = holder.tempMax.getText() + "/" + holder.tempMin.getText();
        }

        assertEquals("امروز", labels[0]);
        assertEquals("فردا", labels[1]);
        // The third day is today plus two, as the parser dates it.
        assertEquals(days.get(2).getCalendar().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,
                Locale.getDefault()), labels[2]);
        assertEquals("25°/15°", temperatures[0]);
        assertEquals("10°/1°", temperatures[1]);
        assertEquals("2°/15°", temperatures[2]);
    }

    @Test
    public void theImperialUnitKeepsFahrenheit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_units_key), "imperial").commit();
        DayAdapter adapter = new DayAdapter(context, WeatherParser.parseForecast(WeatherParserTest.TWO_DAYS), null);
        DayAdapter.DayViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(new ContextThemeWrapper(context, R.style.AppTheme)), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals("77°/59°", holder.tempMax.getText() + "/" + holder.tempMin.getText());
    }
}
