/*
 * Schedules tasks through JobManager and, as the registered JobCreator, turns every job tag back
 * into a TaskJob. A TaskSpec with an interval of zero or less becomes a one-off job inside its
 * execution window; a positive interval becomes a periodic job lengthened by random jitter. The
 * job id is stored under the tag in TaskStorage so cancelTask can find it later.
 */
package co.ronash.pushe.task.scheduler.job;

import android.content.Context;

import co.ronash.pushe.db.TaskStorage;
import co.ronash.pushe.log.PusheLog;
import co.ronash.pushe.task.options.TaskSpec;
import co.ronash.pushe.task.scheduler.TaskScheduler;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

public class JobScheduler implements TaskScheduler, JobCreator {

    public JobScheduler(Context context){
        JobManager.create(context).addJobCreator(this);
        // JobManager.instance() relies on create having run on the line before.
        JobManager.instance().getConfig().setVerbose(false);
    }

    /**
     * The window start is shifted by one, e.g. a start of 0 and an end of 60000 give a window of 1
     * to 60000.
     */
    private JobRequest buildJob(
            String tag,
            TaskSpec taskSpec
    ){
        JobRequest.Builder builder = new JobRequest.Builder(tag);

        applyTaskParams(builder, taskSpec);

        //noinspection ConstantConditions
        builder.setExecutionWindow(taskSpec.getWindowStart() + 1 , taskSpec.getWindowEnd());

        return builder.build();
    }

    private void applyTaskParams(
            JobRequest.Builder builder,
            TaskSpec taskSpec
    ){
        builder.setRequiresCharging(taskSpec.getRequiresCharging());
        builder.setPersisted(taskSpec.getPersisted());
        //noinspection ConstantConditions
        if (taskSpec.requiresNetwork()) {
            builder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
        } else {
            builder.setRequiredNetworkType(JobRequest.NetworkType.ANY);
        }
    }

    private JobRequest buildJitteredJob(
            String tag,
            TaskSpec taskSpec
    ){
        long interval = taskSpec.getInterval();
        // Jitter runs from 0 to just under a quarter of the interval and is drawn once per
        // scheduling call: 3,600,000 gives 0 to 899,999 extra, so a period of 3.6 to about 4.5
        // million. interval / 4 is whole-number division, e.g. 10 / 4 = 2.
        long jitter = (int) (interval / 4 * Math.random());
        JobRequest.Builder builder = new JobRequest.Builder(tag);

        applyTaskParams(builder, taskSpec);
        builder.setPeriodic(interval + jitter);

        return builder.build();
    }


    @Override
    public Job create(String tag) {
        return new TaskJob(tag);
    }

    /**
     * An absent tag or a stored id of zero or less cancels nothing.
     */
    @Override
    public void cancelTask(Context context, String tag) {
        TaskStorage taskStorage = TaskStorage.getInstance(context);
        if (taskStorage.contains(tag)){
            int job_id = taskStorage.getInt(tag, 0);
            if (job_id > 0) {
                JobManager.create(context).cancel(job_id);
                PusheLog.log("Cancel job :" + job_id);
            }
        }
    }

    @Override
    public void scheduleTask(Context context, String tag, TaskSpec taskSpec) {
        assert taskSpec.getInterval() != null;
        JobRequest job;

        if (taskSpec.getInterval() <= 0){
            job = buildJob(tag, taskSpec);
        } else {
            job = buildJitteredJob(tag, taskSpec);
        }

        int job_id = job.schedule();

        // Replaces any earlier id stored for the tag, so cancelTask acts on the most recent job.
        TaskStorage.getInstance(context).putInt(tag, job_id);

    }
}
