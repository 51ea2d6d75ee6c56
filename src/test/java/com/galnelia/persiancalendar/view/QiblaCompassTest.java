/*
 * Checks the qibla compass under Robolectric: the qibla helper builds a bare QiblaCompassView,
 * gives it a latitude and longitude and reads the computed direction, while showCompass hosts a
 * real CompassFragment in a plain activity. The sensor test saves a place in default preferences
 * and registers a fake orientation sensor before it shows the fragment. It then pushes events
 * through the shadow sensor manager and reads the dial's bearing. The screen field keeps the
 * activity controller, so a test can later drive the activity through its lifecycle.
 */
package com.galnelia.persiancalendar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.util.Utils;
import com.galnelia.persiancalendar.view.fragments.CompassFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import android.support.v7.app.AppCompatActivity;

@RunWith(RobolectricTestRunner.class)
public class QiblaCompassTest {

    /**
     * Computes the direction without any layout; calculateQiblaDirection is called only after both
     * setters, so both coordinates are in place.
     */
    private static double qibla(double latitude, double longitude) {
        QiblaCompassView view = new QiblaCompassView(RuntimeEnvironment.getApplication(), null);
        view.setLatitude(latitude);
        view.setLongitude(longitude);
        view.calculateQiblaDirection();
        return view.qiblaDirection;
    }

    private ActivityController<AppCompatActivity> screen;

    /**
     * commitNow runs the transaction at once, so the fragment's view and compassView exist when
     * this returns. Preferences and sensors that the fragment reads when it starts must be set up
     * before this call.
     */
    private CompassFragment showCompass() {
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = screen.get();
        CompassFragment fragment = new CompassFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void qiblaIsTheGreatCircleBearingToTheKaaba() {
        assertEquals(218.4, qibla(35.69, 51.39), 0.05);
        assertEquals(119.0, qibla(51.51, -0.13), 0.05);
    }

    @Test
    public void withoutAnOrientationSensorTheCompassSaysSo() {
        CompassFragment fragment = showCompass();
        assertEquals(fragment.getString(R.string.compass_not_found), ShadowToast.getTextOfLatestToast());
        // No orientation sensor is registered in this test, so the fragment shows the not-found
        // toast and leaves the direction as NaN.
        assertTrue(Double.isNaN(fragment.compassView.qiblaDirection));
    }

    @Test
    public void theDialFollowsTheSensorAndShowsTheQiblaOfTheSavedPlace() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Utils.PREF_LATITUDE, "35.69").putString(Utils.PREF_LONGITUDE, "51.39").commit();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensorManager);
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));

        CompassFragment fragment = showCompass();
        assertEquals(218.4, fragment.compassView.qiblaDirection, 0.05);

        SensorEvent event = SensorEventBuilder.newBuilder(
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] {100, 0, 0}).build();
        shadow.sendSensorEventToListeners(event);
        // The expected bearings match a dial that moves 15% of the way toward each reading: 0 +
        // 0.15 × 100 = 15, then 15 + 0.15 × (100 − 15) = 27.75.
        assertEquals(15, fragment.compassView.bearing, 0.01);
        shadow.sendSensorEventToListeners(event);
        assertEquals(27.75, fragment.compassView.bearing, 0.01);
        event.values[0] = 355;
        shadow.sendSensorEventToListeners(event);
        // The jump to 355 is expected to land exactly, with no partial step from 27.75.
        assertEquals(355, fragment.compassView.bearing, 0.01);

        // Back in the app after leaving it, the dial follows the sensor again.
        screen.pause().stop().restart().start().resume();
        event.values[0] = 5;
        shadow.sendSensorEventToListeners(event);
        assertEquals(5, fragment.compassView.bearing, 0.01);
    }
}
