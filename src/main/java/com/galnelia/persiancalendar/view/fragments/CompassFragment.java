/*
 * Shows a compass driven by the device orientation sensor and, when a saved coordinate exists, the
 * Qibla direction for it. onCreateView builds the view, sets the title, sizes the compass and
 * computes the Qibla bearing once. It then registers a listener that smooths each azimuth reading
 * before redrawing. onPause and onResume remove and re-add that listener.
 */
package com.galnelia.persiancalendar.view.fragments;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.util.Utils;
import com.galnelia.persiancalendar.view.QiblaCompassView;
import com.geo.location.Coordinate;

public class CompassFragment extends Fragment {

    public QiblaCompassView compassView;
    private SensorManager sensorManager;
    private Sensor sensor;
    private SensorEventListener sensorListener;


    /**
     * The listener is registered only when an orientation sensor was found, so it is unregistered
     * and registered again under the same condition.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (sensor != null)  sensorManager.unregisterListener(sensorListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sensor != null)  sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compass, container, false);

        final Utils helper = Utils.getInstance(getContext());
        Coordinate coordinate = helper.getCoordinate();

        if (coordinate == null){
            helper.setActivityTitleAndSubtitle(getActivity(), getString(R.string.compass), "");
        } else {
            helper.setActivityTitleAndSubtitle(getActivity(), getString(R.string.qibla_compass), helper.getLocationName(true));
        }

        sensorListener = new SensorEventListener() {
            // Holds the last smoothed azimuth, starting at 0, so the first readings climb from 0
            // toward the real heading.
            private float lastBearing = 0;
            private float smooth(float newValue, float oldValue) {
                // Close to the 0/360 degree boundary the raw value is used without smoothing
                if (Math.abs(180 - newValue) > 170) {
                    return newValue;
                }
                // Exponential smoothing that moves 15% of the way on each reading: old 100 and new
                // 120 give 100 + 0.15 × 20 = 103.
                return oldValue + 0.15f * (newValue - oldValue);
            }
            @Override
            public void onSensorChanged(SensorEvent event) {
                // For the orientation sensor, values[0] is the azimuth in degrees.
                lastBearing = smooth(event.values[0], lastBearing);
                compassView.setBearing(lastBearing);
                compassView.invalidate();
            }
            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {}
        };

        compassView = (QiblaCompassView) view.findViewById(R.id.compass_view);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels, height = metrics.heightPixels;
        // Passes three quarters of the screen height using integer math: a 1600-pixel height gives
        // 1600 - 400 = 1200.
        compassView.setScreenResolution(width, height - height * 2 / 8);

        // Without a coordinate the Qibla direction is never computed, and the title above shows
        // the plain compass name.
        if (coordinate != null) {
            compassView.setLongitude(coordinate.getLongitude());
            compassView.setLatitude(coordinate.getLatitude());
            compassView.calculateQiblaDirection();
            compassView.invalidate();
        }

        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ORIENTATION reports azimuth, pitch and roll in degrees; getDefaultSensor returns
        // null when the device has no such sensor.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null)
        {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            // The view is still returned, and the compass gets no live bearing updates.
            helper.showMessage(getString(R.string.compass_not_found));
        } return view;
    }
}
