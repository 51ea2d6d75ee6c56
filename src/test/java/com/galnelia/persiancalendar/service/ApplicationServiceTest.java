package com.galnelia.persiancalendar.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationServiceTest {

    @Test
    public void aChangeOfDateTellsTheAppADayPassed() {
        Application context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver count into it, since a plain local int
        // cannot be changed from inside it.
        final int[] received = new int[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("day-passed"));
        // The service must be created and started before the system date change is sent, and the
        // test expects exactly one local day-passed broadcast to come out of it.
        Robolectric.buildService(ApplicationService.class).create().startCommand(0, 1);

        context.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // Broadcasts are delivered on the main looper, so idling it runs both receivers before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received[0]);
    }
}
