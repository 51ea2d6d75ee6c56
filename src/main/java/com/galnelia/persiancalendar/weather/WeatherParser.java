/*
 * Turns a forecast JSON document into a list of Day objects, one per element of its "list" array,
 * in the same order. A missing key or a wrong value type makes the org.json getters throw
 * JSONException, which reaches the caller, and no partial list is returned.
 */
package com.galnelia.persiancalendar.weather;

import com.galnelia.persiancalendar.model.Day;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherParser {
    public static ArrayList<Day> parseForecast(String jsonString) throws JSONException {
        JSONObject root = new JSONObject(jsonString);
        JSONArray dayForecasts = root.getJSONArray("list");

        //Iterate all days and fill dayList
        ArrayList<Day> dayList = new ArrayList<>();
        // An empty "list" array yields an empty ArrayList rather than an error.
        for (int i = 0; i < dayForecasts.length(); i++) {
            //Forecast of specific day
            JSONObject dayForecast = dayForecasts.getJSONObject(i);

            //Set time to day's date
            Calendar c = new GregorianCalendar();
            c.add(Calendar.DATE, i);
            long ts = c.getTimeInMillis();

            // Only the first entry of the "weather" array supplies the condition, description and
            // icon.
            JSONObject weather = dayForecast.getJSONArray("weather").getJSONObject(0);
            String condition = weather.getString("main");
            String description = weather.getString("description");
            String icon = weather.getString("icon");
            double humidity = dayForecast.getDouble("humidity");
            double pressure = dayForecast.getDouble("pressure");
            double windSpeed = dayForecast.getDouble("speed");
            // The "max" and "min" values are stored unconverted; the adapter treats them as
            // Fahrenheit when deciding whether to convert for display.
            JSONObject temp = dayForecast.getJSONObject("temp");


            //Initialize day object and add it to list
            Day day = new Day();
            day.setTimeMillis(ts);
            day.setMaxTemp(temp.getDouble("max"));
            day.setMinTemp(temp.getDouble("min"));
            day.setDescription(description);
            day.setCondition(condition);
            day.setIcon(icon);
            day.setHumidity(humidity);
            day.setPressure(pressure);
            day.setWindSpeed(windSpeed);
            dayList.add(day);

        }

        return dayList;
    }
}
