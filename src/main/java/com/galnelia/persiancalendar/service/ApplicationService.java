/*
 * Listens for changes of date, time and time zone between onCreate and onDestroy, which register
 * and unregister the same receiver.
 */
package com.galnelia.persiancalendar.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.galnelia.persiancalendar.util.ReminderManager;

/**
 * Runs in the background: on a change of date, time or time zone it tells the app with the local
 * broadcast "day-passed" and sets the athan alarms again.
 */
public class ApplicationService extends Service {

    private final BroadcastReceiver timeChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The local broadcast reaches only receivers in this app's process. It goes out before
            // update(true) cancels every prayer alarm and sets those still ahead of the new time.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("day-passed"));
            ReminderManager.getInstance(context).update(true);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeChanged, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, so the receiver
        // is registered again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(timeChanged);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service is only started.
        return null;
    }
}
