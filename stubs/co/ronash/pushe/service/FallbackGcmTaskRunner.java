package co.ronash.pushe.service;

import android.app.IntentService;
import android.content.Intent;

import co.ronash.pushe.task.TaskResult;
import co.ronash.pushe.task.TaskRunner;
import co.ronash.pushe.task.scheduler.fallback.FallbackTaskScheduler;
import co.ronash.pushe.task.scheduler.fallback.PendingTask;

/**
 * Stand-in for the push SDK's fallback runner: runs the task named by the "task_tag" extra off the
 * main thread, then requeues it or, when it asks to be rescheduled, retries it.
 */
public class FallbackGcmTaskRunner extends IntentService {

    public FallbackGcmTaskRunner() {
        super("FallbackGcmTaskRunner");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String tag = intent.getStringExtra("task_tag");
        TaskResult result = TaskRunner.getInstance(this).runTask(tag);
        PendingTask task = FallbackTaskScheduler.getInstance(this).getTask(tag);
        if (task == null) {
            return;
        }
        if (result == TaskResult.RESCHEDULE) {
            task.retry();
        } else {
            task.requeue();
        }
    }
}
