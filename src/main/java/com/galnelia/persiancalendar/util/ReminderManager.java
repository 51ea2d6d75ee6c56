package com.galnelia.persiancalendar.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galnelia.persiancalendar.model.Prayer;
import com.galnelia.persiancalendar.view.activity.AthanActivity;
import com.geo.location.Coordinate;

import java.util.Calendar;
import java.util.EnumMap;
import java.util.Map;

/**
 * Sets an alarm that opens AthanActivity at each of today's prayers still ahead, at the saved
 * location. Times follow the Tehran method: Fajr with the sun 17.7 degrees below the horizon,
 * Maghrib at 4.5 and Isha at 14 degrees after sunset, Asr at a shadow of one length, Dhuhr at
 * the solar noon.
 */
public class ReminderManager {
    /**
     * One instance per application context, as in AthanHelper.
     */
    private static ReminderManager instance;
    private final Context context;

    private ReminderManager(Context context) {
        this.context = context;
    }

    public static ReminderManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new ReminderManager(application);
        }
        return instance;
    }

    /** With cancelAll the alarms already set are cancelled first, including those not set again. */
    public void update(boolean cancelAll) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (cancelAll) {
            for (Prayer prayer : Prayer.values()) {
                // An alarm is matched by request code and intent target, not extras, so this
                // cancels the one athanIntent set for that prayer.
                alarmManager.cancel(athanIntent(prayer));
            }
        }
        Coordinate coordinate = Utils.getInstance(context).getCoordinate();
        if (coordinate == null) {
            // Without a location no alarm is set. With cancelAll, the old ones stay cancelled.
            return;
        }
        long now = System.currentTimeMillis();
        // Only today's times are set. Later days come from the next update call, such as the one
        // on a date change.
        for (Map.Entry<Prayer, Calendar> time : prayerTimes(coordinate, Calendar.getInstance()).entrySet()) {
            long at = time.getValue().getTimeInMillis();
            // Past times are skipped, because an RTC alarm set in the past fires at once.
            if (at > now) {
                // From API 19, set may be delayed to batch alarms, so setExact keeps the athan on
                // time.
                if (Build.VERSION.SDK_INT >= 19) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, at, athanIntent(time.getKey()));
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, at, athanIntent(time.getKey()));
                }
            }
        }
    }

    private PendingIntent athanIntent(Prayer prayer) {
        Intent intent = new Intent(context, AthanActivity.class)
                .putExtra("prayer_name", prayer.name())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The ordinal as request code gives each prayer its own alarm. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one.
        return PendingIntent.getActivity(context, prayer.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** The five prayer times of the given day at a place, in the day's time zone. */
    public static Map<Prayer, Calendar> prayerTimes(Coordinate coordinate, Calendar day) {
        // Calendar.MONTH counts from 0.
        int year = day.get(Calendar.YEAR), month = day.get(Calendar.MONTH) + 1;
        // January and February count as months 13 and 14 of the year before.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int century = year / 100;
        // For example, 2000/1/1 at longitude 0 gives 2451544.5, the Julian day of that midnight
        // UT. Subtracting longitude / 360 shifts it by the place's solar time.
        double julianDay = Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1))
                + day.get(Calendar.DAY_OF_MONTH) + 2 - century + century / 4 - 1524.5
                - coordinate.getLongitude() / (15 * 24);
        double latitude = coordinate.getLatitude();

        Map<Prayer, Double> hours = new EnumMap<>(Prayer.class);
        // The hour arguments 5, 12, 13 and 18 only choose when the sun's position is sampled.
        hours.put(Prayer.FAJR, sunAngleTime(julianDay, latitude, 17.7, 5, true));
        hours.put(Prayer.DHUHR, midDay(julianDay, 12));
        double declination = sunPosition(julianDay + 13 / 24.0)[0];
        // A shadow of one length puts the sun at the altitude whose cotangent is 1 + tan|latitude
        // - declination|. It is negated because sunAngleTime takes angles below the horizon. When
        // latitude equals declination this gives -45.
        double asrAngle = -Math.toDegrees(Math.atan(1 / (1 + Math.tan(Math.toRadians(Math.abs(latitude - declination))))));
        hours.put(Prayer.ASR, sunAngleTime(julianDay, latitude, asrAngle, 13, false));
        hours.put(Prayer.MAGHRIB, sunAngleTime(julianDay, latitude, 4.5, 18, false));
        hours.put(Prayer.ISHA, sunAngleTime(julianDay, latitude, 14, 18, false));

        Calendar midnight = (Calendar) day.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // The zone offset in hours, daylight saving included, as it stands at midnight.
        double zone = (midnight.get(Calendar.ZONE_OFFSET) + midnight.get(Calendar.DST_OFFSET)) / 3600000.0;
        Map<Prayer, Calendar> times = new EnumMap<>(Prayer.class);
        for (Map.Entry<Prayer, Double> hour : hours.entrySet()) {
            Calendar time = (Calendar) midnight.clone();
            // The hours are computed for longitude 0. Adding the zone and subtracting longitude /
            // 15 gives the local clock time. At longitude 45 in zone +3 the two cancel.
            double local = hour.getValue() + zone - coordinate.getLongitude() / 15;
            // The time is rounded to the second and added to midnight.
            time.add(Calendar.SECOND, (int) Math.round(local * 3600));
            times.put(hour.getKey(), time);
        }
        return times;
    }

    /** Declination of the sun in degrees and the equation of time in hours, at a Julian day. */
    private static double[] sunPosition(double julianDay) {
        // Days since JD 2451545.0, noon of 1 January 2000.
        double days = julianDay - 2451545.0;
        double anomaly = Math.toRadians(357.529 + 0.98560028 * days);
        double meanLongitude = 280.459 + 0.98564736 * days;
        double longitude = Math.toRadians(meanLongitude + 1.915 * Math.sin(anomaly) + 0.020 * Math.sin(2 * anomaly));
        double obliquity = Math.toRadians(23.439 - 0.00000036 * days);
        // The right ascension is in hours. atan2 keeps its quadrant.
        double rightAscension = Math.toDegrees(Math.atan2(Math.cos(obliquity) * Math.sin(longitude), Math.cos(longitude))) / 15;
        double equation = meanLongitude / 15 - rightAscension;
        // Brings the equation into -12 to 12 hours. For example, 23.9 becomes -0.1.
        equation -= 24 * Math.round(equation / 24);
        return new double[] {Math.toDegrees(Math.asin(Math.sin(obliquity) * Math.sin(longitude))), equation};
    }

    /** The solar noon, in hours of the day at longitude 0, near the given hour. */
    private static double midDay(double julianDay, double hour) {
        // hour / 24 turns the estimated hour into a fraction of the day.
        return 12 - sunPosition(julianDay + hour / 24)[1];
    }

    /** When the sun stands at the given angle below the horizon, before noon or after it. */
    private static double sunAngleTime(double julianDay, double latitude, double angle, double hour, boolean beforeNoon) {
        double declination = Math.toRadians(sunPosition(julianDay + hour / 24)[0]);
        double phi = Math.toRadians(latitude);
        // The hour angle, in hours, when the sun is at angle degrees below the horizon. Where the
        // sun never gets there, the acos argument leaves -1 to 1 and the result is NaN.
        double span = Math.toDegrees(Math.acos((-Math.sin(Math.toRadians(angle)) - Math.sin(declination) * Math.sin(phi))
                / (Math.cos(declination) * Math.cos(phi)))) / 15;
        // The span is subtracted for Fajr and added for the afternoon and evening prayers.
        return midDay(julianDay, hour) + (beforeNoon ? -span : span);
    }
}
