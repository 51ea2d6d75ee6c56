/*
 * Starts AthanActivity with a prayer-name extra and a saved city, then checks the two header
 * texts, the audio stream of its player, and that a tap on the background closes it. The player is
 * a private field read by reflection, so renaming mediaPlayer breaks this test.
 */
package com.galnelia.persiancalendar.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AthanActivityTest {

    @Test
    public void showsThePrayerAndTheCityPlaysOnTheAlarmStreamAndClosesOnATap() throws Exception {
        // The saved city name is what fills the place line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Utils.PREF_CITY_NAME, "تهران").commit();
        // Robolectric plays no sound: each media file stands for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AthanActivity.class)
                .putExtra("prayer_name", "MAGHRIB");
        AthanActivity activity = Robolectric.buildActivity(AthanActivity.class, intent).setup().get();

        assertEquals("اذان مغرب", ((TextView) activity.findViewById(R.id.athan_name)).getText().toString());
        assertEquals("به افق تهران", ((TextView) activity.findViewById(R.id.place)).getText().toString());
        Field player = AthanActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertEquals(AudioManager.STREAM_ALARM, shadowOf((MediaPlayer) player.get(activity)).getTheAudioStreamType());
        activity.findViewById(R.id.background_image).performClick();
        // isFinishing turns true once the activity has called finish, although Robolectric does
        // not destroy it here.
        assertTrue(activity.isFinishing());
    }
}
