package co.ronash.pushe;

import android.content.Context;

import co.ronash.pushe.log.PusheLog;
import co.ronash.pushe.task.scheduler.fallback.FallbackTaskScheduler;
import co.ronash.pushe.task.scheduler.job.JobScheduler;

/**
 * Stand-in for the push service's entry point (the push SDK is not served): it sets the app's task
 * schedulers going, JobScheduler registered with android-job and FallbackTaskScheduler loaded and
 * checked, and nothing more. No push service is reached.
 */
public final class Pushe {

    private Pushe() {
    }

    public static void initialize(Context context, boolean prompt) {
        PusheLog.setContext(context);
        new JobScheduler(context);
        FallbackTaskScheduler.getInstance(context).checkTasks();
    }
}
