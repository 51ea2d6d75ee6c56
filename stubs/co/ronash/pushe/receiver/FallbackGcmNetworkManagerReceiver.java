package co.ronash.pushe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.task.scheduler.fallback.FallbackTaskScheduler;

/** Stand-in for the push SDK's alarm receiver: makes FallbackTaskScheduler check its tasks. */
public class FallbackGcmNetworkManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FallbackTaskScheduler.getInstance(context).checkTasks();
    }
}
