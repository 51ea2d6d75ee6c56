/*
 * Loads the preference screen and handles the "UseMyLocation" entry. If location permission is
 * already held, the location is saved at once; otherwise the activity is asked to request it. The
 * answer comes back as the local broadcast "location-permission-result", which the fragment
 * listens for between onCreate and onDestroy and which retries the save. Saving picks the newest
 * last-known fix among the enabled providers. It writes latitude and longitude as text through the
 * EditTextPreferences, whose keys are the ones Utils.getCoordinate reads.
 */
package com.galnelia.persiancalendar.view.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.util.Utils;

/**
 * The settings: calendar type, language, theme, the place (its name and coordinates, or the
 * device's last known location) and the athan volume.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /** MainActivity sends this once the user has answered the location permission request. */
    private final BroadcastReceiver permissionResult = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            saveLastKnownLocation();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life and paired with the unregister in onDestroy, so
        // a late broadcast never reaches a destroyed fragment.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(permissionResult, new IntentFilter("location-permission-result"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(permissionResult);
        super.onDestroy();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
        // findPreference returns null when R.xml.preferences lacks this key, and the call would
        // then throw NullPointerException.
        findPreference("UseMyLocation").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (hasLocationPermission()) {
                    saveLastKnownLocation();
                } else {
                    // Asked through the activity, whose onRequestPermissionsResult handles code 23.
                    ActivityCompat.requestPermissions(getActivity(), new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 23);
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    private boolean hasLocationPermission() {
        // Either permission alone is enough, so a coarse-only grant still lets the location be
        // read.
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Saves the newest location any enabled provider knows as the latitude and longitude. */
    @SuppressWarnings("MissingPermission")
    private void saveLastKnownLocation() {
        // The broadcast arrives whether or not the request was granted, so a denied answer stops
        // here without a message.
        if (!hasLocationPermission()) {
            return;
        }
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // Only enabled providers are asked. Providers with no fix are skipped, and the fix with
        // the latest time wins.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        // Without any fix a message is shown and the saved coordinates stay unchanged.
        if (newest == null) {
            Utils.getInstance(getContext()).showMessage(getString(R.string.location_unknown));
            return;
        }
        ((EditTextPreference) findPreference(Utils.PREF_LATITUDE)).setText(String.valueOf(newest.getLatitude()));
        ((EditTextPreference) findPreference(Utils.PREF_LONGITUDE)).setText(String.valueOf(newest.getLongitude()));
    }
}
