/*
 * Static helpers used when displaying forecasts: a temperature unit conversion, a lookup from icon
 * code to drawable resource, and a lookup from condition name to display text. Both lookups return
 * a default when the input matches no case. Both switch on a String, so a null argument throws
 * NullPointerException.
 */
package com.galnelia.persiancalendar.weather;

import com.galnelia.persiancalendar.R;

public final class WeatherUtils {


    /**
     * Applies (F - 32) * 5 / 9 in double arithmetic, so 212 gives 180 * 5 / 9 = 100 and 32 gives
     * 0; callers round the result for display.
     */
    public static double fahrenheitToCelsius(double fahrenheit) {
        return ((fahrenheit - 32) * 5 / 9);
    }


    /**
     * The day and night variant of each code (ending in d or n) map to the same drawable, and
     * codes 02 and 04 share one image. Any code not listed keeps the ic_clear default set before
     * the switch.
     */
    public static int getWeatherIcon(String actualId) {
        int weatherArtResourceId = R.drawable.ic_clear;

        switch (actualId) {
            case "01d":
            case "01n":
                weatherArtResourceId = R.drawable.ic_clear;
                break;

            case "02d":
            case "02n":
                weatherArtResourceId = R.drawable.ic_light_clouds;
                break;

            case "03d":
            case "03n":
                weatherArtResourceId = R.drawable.ic_cloudy;
                break;

            case "04d":
            case "04n":
                weatherArtResourceId = R.drawable.ic_light_clouds;
                break;

            case "09d":
            case "09n":
                weatherArtResourceId = R.drawable.ic_rain;
                break;

            case "10d":
            case "10n":
                weatherArtResourceId = R.drawable.ic_light_rain;
                break;

            case "11d":
            case "11n":
                weatherArtResourceId = R.drawable.ic_storm;
                break;

            case "13d":
            case "13n":
                weatherArtResourceId = R.drawable.ic_snow;
                break;

            case "50d":
            case "50n":
                weatherArtResourceId = R.drawable.ic_fog;
                break;
        }
        return weatherArtResourceId;
    }

    /**
     * Matching is exact and case-sensitive, so "Rain" matches but "rain" falls through. Unmatched
     * names return the default text assigned before the switch.
     */
    public static String getConditionText(String main) {
        String text = "\u0622\u0641\u062a\u0627\u0628\u06cc";


        switch (main) {
            case "Atmosphere":
                text = "\u063a\u0628\u0627\u0631 \u0622\u0644\u0648\u062f \u0648 \u0646\u0627\u0645\u0646\u0627\u0633\u0628";
                break;
            case "Snow":
                text = "\u0628\u0627\u0631\u0634 \u0628\u0631\u0641";
                break;
            case "Thunderstorm":
                text = "\u062a\u0648\u0641\u0627\u0646 \u0631\u0639\u062f \u0648 \u0628\u0631\u0642";
                break;
            case "Rain":
                text = "\u0628\u0627\u0631\u0634 \u0628\u0627\u0631\u0627\u0646";
                break;
            case "Drizzle":
                text = " \u0628\u0627\u0631\u0627\u0646 \u0631\u06cc\u0632 \u0648 \u0646\u0645\u0646\u0645";
                break;
            case "broken clouds":
                text = "\u0627\u0628\u0631 \u0647\u0627\u06cc \u062a\u06cc\u0631\u0647";
                break;
            case "scattered clouds":
                text = "\u0627\u0628\u0631\u0647\u0627\u06cc \u067e\u0631\u0627\u06a9\u0646\u062f\u0647";
                break;
            case "Clear":
                text = "\u0622\u0633\u0645\u0627\u0646 \u0635\u0627\u0641";
                break;
            case "Clouds":
                text = "\u0627\u0628\u0631\u06cc ";
                break;
            case "Additional":
                text = "\u0647\u0648\u0627\u06cc \u0646\u0633\u06cc\u0645\u06cc \u0648 \u0622\u0631\u0627\u0645  ";
                break;
            case "Extreme":
                text = "\u0648\u0636\u0639\u06cc\u062a \u063a\u06cc\u0631 \u0645\u0639\u0645\u0648\u0644 ";
                break;


        }
        return text;
    }
}
