package com.galnelia.persiancalendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.util.Utils;
import com.galnelia.persiancalendar.weather.WeatherParserTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import server.WebServer;

@RunWith(RobolectricTestRunner.class)
public class Main_weathTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void startTheStandIn() throws Exception {
        server = WebServer.start(folder.getRoot(), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Utils.PREF_LATITUDE, "35.69").putString(Utils.PREF_LONGITUDE, "51.39").commit();
    }

    @After
    public void stopTheStandIn() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Lets the fetch finish off the main thread and its result reach the screen. */
    private static Main_weath settle(Main_weath activity) throws InterruptedException {
        for (int i = 0; i < 100 && activity.findViewById(R.id.weather_list).getVisibility() == View.VISIBLE
                && ((RecyclerView) activity.findViewById(R.id.weather_list)).getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String message(Main_weath activity) {
        return ((TextView) activity.findViewById(R.id.weather_message)).getText().toString();
    }

    @Test
    public void showsTheServedDaysAndADaysDetailsOnATap() throws Exception {
        File forecast = new File(folder.getRoot(), "data/2.5/forecast/daily");
        forecast.getParentFile().mkdirs();
        Files.write(forecast.toPath(), WeatherParserTest.TWO_DAYS.getBytes("UTF-8"));

        ActivityController<Main_weath> controller = Robolectric.buildActivity(Main_weath.class).setup();
        Main_weath activity = settle(controller.get());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.weather_list);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View secondCard = list.getChildAt(1);
        assertEquals("10°", ((TextView) secondCard.findViewById(R.id.tempMax)).getText().toString());

        secondCard.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String details = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(details, details.contains("85") && details.contains("1003") && details.contains("7.3"));

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Main_weath again = Robolectric.buildActivity(Main_weath.class).setup(state).get();
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.weather_list)).getAdapter().getItemCount());
    }

    @Test
    public void aMissingForecastOrNoNetworkShowsAMessage() throws Exception {
        Main_weath activity = settle(Robolectric.setupActivity(Main_weath.class));
        assertEquals(activity.getString(R.string.weather_failed), message(activity));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = Robolectric.setupActivity(Main_weath.class);
        assertEquals(activity.getString(R.string.weather_no_network), message(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.weather_list).getVisibility());
    }
}
