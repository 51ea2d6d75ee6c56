/*
 * Runs the task named by the job's tag through TaskRunner after giving the logging classes the
 * job's context, and turns the TaskResult into a job Result.
 */
package co.ronash.pushe.task.scheduler.job;

import co.ronash.pushe.log.LogWriter;
import co.ronash.pushe.log.PusheLog;
import co.ronash.pushe.task.TaskResult;
import co.ronash.pushe.task.TaskRunner;

import com.evernote.android.job.Job;

class TaskJob extends Job {
    private String taskTag;

    public TaskJob(String tag) {
        taskTag = tag;
    }

    @Override
    protected Result onRunJob(Params params) {
        PusheLog.setContext(getContext());
        LogWriter.init(getContext());

        TaskResult result = TaskRunner.getInstance(getContext()).runTask(taskTag);

        // A value outside the three cases falls through to FAILURE below; a null result throws
        // NullPointerException at the switch.
        switch (result) {
            case SUCCESS:
                return Result.SUCCESS;
            case FAIL:
                return Result.FAILURE;
            case RESCHEDULE:
                return Result.RESCHEDULE;
        }
        return Result.FAILURE;
    }

}
