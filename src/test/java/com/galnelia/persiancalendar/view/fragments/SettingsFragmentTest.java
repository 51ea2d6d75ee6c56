/*
 * Robolectric tests that drive the settings screen and check what other code then reads from it.
 * One sets the calendar-type and language list preferences and expects AthanHelper to answer them
 * after reloadPreferences. The other clicks UseMyLocation and expects a permission request with
 * code 23. It then grants fine location, supplies a GPS fix and sends the
 * location-permission-result broadcast, and expects Utils to answer that fix as the coordinate.
 */
package com.galnelia.persiancalendar.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.ListPreference;

import com.galnelia.persiancalendar.util.AthanHelper;
import com.galnelia.persiancalendar.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void savedCalendarTypeAndLanguageAreWhatAthanHelperAnswers() {
        SettingsFragment fragment = CalendarFragmentsTest.show(new SettingsFragment());
        AthanHelper helper = AthanHelper.getInstance(fragment.getContext());
        assertEquals("SHAMSI", helper.getCalendarType());

        ((ListPreference) fragment.findPreference(Utils.PREF_CALENDAR_TYPE)).setValue("ISLAMIC");
        ((ListPreference) fragment.findPreference(AthanHelper.PREF_LANGUAGE)).setValue("en");
        // The helper was fetched before the two setValue calls, so it is reloaded before the reads
        // that expect ISLAMIC and en.
        helper.reloadPreferences();
        assertEquals("ISLAMIC", helper.getCalendarType());
        assertEquals("en", helper.getLocale());
    }

    @Test
    public void useMyLocationAsksWithCode23AndSavesTheLastKnownLocation() {
        SettingsFragment fragment = CalendarFragmentsTest.show(new SettingsFragment());
        fragment.findPreference("UseMyLocation").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(fragment.getActivity()).getLastRequestedPermission();
        assertEquals(23, request.requestCode);

        // The grant comes only after the request is recorded, as a user's answer would, so the
        // save path below runs with fine location held.
        shadowOf(fragment.getActivity().getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) fragment.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(29.61);
        location.setLongitude(52.53);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);
        // LocalBroadcastManager.sendBroadcast only queues delivery on the main thread, so the
        // looper is idled to run the receiver before the asserts.
        LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(new Intent("location-permission-result"));
        shadowOf(Looper.getMainLooper()).idle();

        // The 1e-9 tolerance still demands that the saved latitude and longitude match the
        // simulated 29.61 and 52.53.
        assertEquals(29.61, Utils.getInstance(fragment.getContext()).getCoordinate().getLatitude(), 1e-9);
        assertEquals(52.53, Utils.getInstance(fragment.getContext()).getCoordinate().getLongitude(), 1e-9);
    }
}
