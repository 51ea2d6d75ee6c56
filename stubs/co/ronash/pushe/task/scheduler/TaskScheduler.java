package co.ronash.pushe.task.scheduler;

import android.content.Context;

import co.ronash.pushe.task.options.TaskSpec;

/** Stand-in for the push SDK's scheduler interface, which JobScheduler implements. */
public interface TaskScheduler {
    void scheduleTask(Context context, String tag, TaskSpec taskSpec);

    void cancelTask(Context context, String tag);
}
