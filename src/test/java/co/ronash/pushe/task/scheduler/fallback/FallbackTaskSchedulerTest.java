/*
 * Runs FallbackTaskScheduler under Robolectric with a task tagged "sync" that is due at once. The
 * task is saved in TaskDatabase before the scheduler is created, so getInstance loads it, and
 * checkTasks starts FallbackGcmTaskRunner for it. The test starts that service by hand and waits
 * until the registered task has run and been queued again. It then checks the next run time,
 * either by reloading the scheduler or by reading the database. The static instance is cleared
 * before each test, and the registered task reports through the shared answer and runs fields.
 */
package co.ronash.pushe.task.scheduler.fallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.db.TaskDatabase;
import co.ronash.pushe.db.TaskType;
import co.ronash.pushe.service.FallbackGcmTaskRunner;
import co.ronash.pushe.task.TaskResult;
import co.ronash.pushe.task.TaskRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FallbackTaskSchedulerTest {
    private Application context;
    private TaskResult answer;
    private int runs;

    /**
     * Clearing the static instance makes each getInstance build a scheduler that loads its tasks
     * from the database afresh.
     */
    @Before
    public void oneScheduler() {
        context = RuntimeEnvironment.getApplication();
        FallbackTaskScheduler.instance = null;
        // The registered task returns whatever answer holds and counts each run in runs.
        TaskRunner.getInstance(context).register("sync", new TaskRunner.Task() {
            @Override
            public TaskResult run(Context context) {
                runs++;
                return answer;
            }
        });
    }

    /** Saves a due task as the push SDK would, then lets the scheduler load and check it. */
    private FallbackTaskScheduler schedulerWithADueTask() {
        TaskDatabase database = new TaskDatabase(context);
        database.open();
        PendingTask task = new PendingTask();
        task.setTag("sync");
        // An interval of one hour in milliseconds, with a next run time 1 ms in the past, makes
        // the task due at once.
        task.setInterval(3600000);
        task.setNextRunTime(new Date().getTime() - 1);
        // The same priority value is used later to read the task back with getTasks.
        task.setPriority(TaskType.DB_TASK_TYPE_NONE_NETWORK.getValue());
        database.save(task);
        // Created after the save so the new instance loads the task.
        return FallbackTaskScheduler.getInstance(context);
    }

    /** Runs what the scheduler started, as Android would, and waits for the runner's work. */
    private void runStartedTask(FallbackTaskScheduler scheduler) throws InterruptedException {
        // Robolectric records started services instead of running them, so the next one must be
        // the runner, carrying the "sync" tag.
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(FallbackGcmTaskRunner.class.getName(), start.getComponent().getClassName());
        assertEquals("sync", start.getStringExtra("task_tag"));
        // Snapshot of the run count, so the loop can tell when a new run has happened.
        int before = runs;
        // Drives the service through create and one start command with startId 1, as Android
        // would.
        Robolectric.buildService(FallbackGcmTaskRunner.class, start).create().startCommand(0, 1);
        // Polls up to 200 × 25 ms = 5 seconds and returns quietly on timeout, leaving the
        // assertions after it to fail.
        for (int i = 0; i < 200; i++) {
            // The runner puts the task back under the scheduler's lock, so a task counted again
            // while the lock is held here has also been saved.
            synchronized (scheduler) {
                if (runs != before && scheduler.taskCount() > 0) return;
            }
            Thread.sleep(25);
        }
    }

    @Test
    public void aDueTaskIsRunAndRequeuedForItsNextInterval() throws Exception {
        answer = TaskResult.SUCCESS;
        FallbackTaskScheduler scheduler = schedulerWithADueTask();
        // After checkTasks the task is held as running under its tag while the queue is empty.
        scheduler.checkTasks();
        assertNotNull(scheduler.getTask("sync"));
        assertEquals(0, scheduler.taskCount());

        runStartedTask(scheduler);
        assertEquals(1, runs);
        // After a SUCCESS the task is no longer held as running and is back in the queue.
        assertNull(scheduler.getTask("sync"));
        assertEquals(1, scheduler.taskCount());

        // A fresh scheduler reloads from the database. The saved task's next run is an hour away,
        // so checkTasks starts nothing.
        FallbackTaskScheduler.instance = null;
        FallbackTaskScheduler reloaded = FallbackTaskScheduler.getInstance(context);
        assertEquals(1, reloaded.taskCount());
        reloaded.checkTasks();
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void aTaskAskingForRescheduleBacksOff() throws Exception {
        answer = TaskResult.RESCHEDULE;
        FallbackTaskScheduler scheduler = schedulerWithADueTask();
        scheduler.checkTasks();

        // now is taken before the run, so the measured wait includes the run itself; the upper
        // bound allows 2 extra seconds for that.
        long now = new Date().getTime();
        runStartedTask(scheduler);
        FallbackTaskScheduler.instance = null;
        TaskDatabase database = new TaskDatabase(context);
        database.open();
        // Only one task with this priority was saved, so the first one is it.
        PendingTask retried = database.getTasks(TaskType.DB_TASK_TYPE_NONE_NETWORK.getValue()).get(0);
        // One RESCHEDULE answer counts as one attempt.
        assertEquals(1, retried.getAttempts());
        // 2 seconds and 2 to the power of the attempts in seconds: 4 seconds after the first.
        long wait = retried.getNextRunTime() - now;
        assertTrue(String.valueOf(wait), wait >= 4000 && wait < 4000 + 2000);
    }
}
