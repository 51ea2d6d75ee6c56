package com.galnelia.persiancalendar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.galnelia.persiancalendar.model.Prayer;
import com.galnelia.persiancalendar.view.activity.AthanActivity;
import com.geo.location.Coordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderManagerTest {
    private static final Coordinate TEHRAN = new Coordinate(35.6892, 51.3890);

    @Test
    public void prayerTimesComeInOrderWithDhuhrAtTheSolarNoon() {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));
        day.set(2016, Calendar.DECEMBER, 21, 9, 0);
        Map<Prayer, Calendar> times = ReminderManager.prayerTimes(TEHRAN, day);

        // Each prayer must come strictly later than the one before it, so the order of
        // Prayer.values() is taken as the order of the day.
        long previous = 0;
        for (Prayer prayer : Prayer.values()) {
            long time = times.get(prayer).getTimeInMillis();
            assertTrue(prayer.name(), time > previous);
            previous = time;
        }
        // The sun crossed Tehran's meridian at 12:02.7 local time that day.
        Calendar dhuhr = times.get(Prayer.DHUHR);
        // Time of day in minutes, with seconds as a fraction: 12:02:42 gives 722.7.
        double minutes = dhuhr.get(Calendar.HOUR_OF_DAY) * 60 + dhuhr.get(Calendar.MINUTE) + dhuhr.get(Calendar.SECOND) / 60.0;
        // Two minutes either side of 722.7 are accepted.
        assertEquals(12 * 60 + 2.7, minutes, 2);
        // Fajr and Isha must fall on the asked day and not spill into a neighbouring one through
        // the time zone.
        assertEquals(21, times.get(Prayer.FAJR).get(Calendar.DAY_OF_MONTH));
        assertEquals(21, times.get(Prayer.ISHA).get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void updateSetsAnAlarmForEachPrayerStillAheadAndNoneWithoutAPlace() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // With no saved place, no alarm is set.
        ReminderManager.getInstance(context).update(true);
        assertEquals(0, alarms.getScheduledAlarms().size());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Utils.PREF_LATITUDE, "35.6892").putString(Utils.PREF_LONGITUDE, "51.3890").commit();
        ReminderManager.getInstance(context).update(true);
        List<String> expected = new ArrayList<>();
        // The expected prayers are worked out from the clock at run time, so how many are still
        // ahead depends on when the test runs.
        for (Map.Entry<Prayer, Calendar> time : ReminderManager.prayerTimes(TEHRAN, Calendar.getInstance()).entrySet()) {
            if (time.getValue().getTimeInMillis() > System.currentTimeMillis()) {
                expected.add(time.getKey().name());
            }
        }
        List<String> set = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AthanActivity.class.getName(), intent.getComponent().getClassName());
            set.add(intent.getStringExtra("prayer_name"));
        }
        // Equal sizes plus containment mean one alarm per prayer still ahead, with no extras.
        assertEquals(expected.size(), set.size());
        assertTrue(set.containsAll(expected));

        // Removing only the latitude already counts as having no place, and the update then clears
        // every alarm set before.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(Utils.PREF_LATITUDE).commit();
        ReminderManager.getInstance(context).update(true);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
