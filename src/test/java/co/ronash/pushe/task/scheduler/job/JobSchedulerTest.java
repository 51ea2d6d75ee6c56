package co.ronash.pushe.task.scheduler.job;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import co.ronash.pushe.db.TaskStorage;
import co.ronash.pushe.task.TaskResult;
import co.ronash.pushe.task.TaskRunner;
import co.ronash.pushe.task.options.TaskSpec;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.util.JobApi;
import com.evernote.android.job.v14.PlatformAlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulerTest {

    @Test
    public void androidJobRunsAScheduledTaskAndCancelTaskCancelsOne() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // android-job keeps one JobManager for the process; each test has an application of its own.
        Field instance = JobManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        JobScheduler scheduler = new JobScheduler(context);
        JobManager.instance().forceApi(JobApi.V_14);
        final CountDownLatch ran = new CountDownLatch(1);
        TaskRunner.getInstance(context).register("sync", new TaskRunner.Task() {
            @Override
            public TaskResult run(Context context) {
                ran.countDown();
                return TaskResult.SUCCESS;
            }
        });

        scheduler.scheduleTask(context, "sync", new TaskSpec(0L, 60000L, 0L, false, false, false));
        int jobId = TaskStorage.getInstance(context).getInt("sync", 0);
        assertNotNull(JobManager.instance().getJobRequest(jobId));

        // The alarm android-job set goes off: its receiver starts the service that runs the job.
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start;
        do {
            start = shadowOf(context).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(PlatformAlarmService.class.getName()));
        Robolectric.buildService(PlatformAlarmService.class, start).create().startCommand(0, 1);
        assertTrue(ran.await(10, TimeUnit.SECONDS));

        scheduler.scheduleTask(context, "upload", new TaskSpec(60000L, 120000L, 0L, false, false, true));
        int uploadId = TaskStorage.getInstance(context).getInt("upload", 0);
        assertNotNull(JobManager.instance().getJobRequest(uploadId));
        scheduler.cancelTask(context, "upload");
        assertNull(JobManager.instance().getJobRequest(uploadId));
    }
}
