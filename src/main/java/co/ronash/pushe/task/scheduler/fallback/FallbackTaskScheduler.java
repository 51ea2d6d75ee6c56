/*
 * Keeps deferred tasks in three tag-keyed collections backed by TaskDatabase: network tasks,
 * no-network tasks, and pending tasks already handed to FallbackGcmTaskRunner. checkTasks moves
 * due tasks into pending and starts the runner for each, taking network tasks only when
 * connectivity is reported. It keeps a repeating fifteen-minute alarm armed while unstarted tasks
 * remain. PendingTask calls back through the static instance, so getInstance must have run first.
 */
package co.ronash.pushe.task.scheduler.fallback;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.ronash.pushe.db.TaskDatabase;
import co.ronash.pushe.db.TaskType;
import co.ronash.pushe.util.PermissionChecker;
import co.ronash.pushe.receiver.FallbackGcmNetworkManagerReceiver;
import co.ronash.pushe.service.FallbackGcmTaskRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FallbackTaskScheduler {

    private Context context;
    /**
     * Volatile for the double-checked locking in getInstance; package-visible because PendingTask
     * calls through it directly.
     */
    static volatile FallbackTaskScheduler instance;

    private TaskCollection networkTasks;
    private TaskCollection noNetworkTasks;
    private TaskCollection pendingTasks;
    TaskDatabase taskDatabase;

    private AlarmManager alarmManager;
    /**
     * Non-null exactly while this object has the alarm armed; scheduleAlarm and cancelAlarm test
     * it as their flag.
     */
    private PendingIntent alarmIntent;

    /**
     * Starts at zero, so the first checkTasks call is never throttled.
     */
    private long lastCheckTime;

    private FallbackTaskScheduler(Context context){
        this.context = context;
        loadTasks();
    }

    /**
     * Only the context passed on the first call is kept; later calls return the existing object
     * and ignore their argument.
     */
    public static FallbackTaskScheduler getInstance(Context context){
        if (instance == null){
            synchronized (FallbackTaskScheduler.class){
                if (instance == null){
                    instance = new FallbackTaskScheduler(context);
                }
            }
        }
        return instance;
    }

    private synchronized void addPendingTask(PendingTask task){
        task.setPriority(TaskType.DB_TASK_TYPE_PENDING.getValue());
        pendingTasks.add(task);
        pendingTasks.refreshAll();
    }

    final synchronized void addTask(PendingTask task, boolean updateDatabase){
        if (task.isNetwork()) {
            task.setPriority(TaskType.DB_TASK_TYPE_NETWORK.getValue());
            networkTasks.add(task);
            if (updateDatabase)
                networkTasks.refreshAll();
        }else {
            task.setPriority(TaskType.DB_TASK_TYPE_NONE_NETWORK.getValue());
            noNetworkTasks.add(task);
            if (updateDatabase)
                noNetworkTasks.refreshAll();
        }
    }

    /**
     * Collects due tasks first and moves them in a second loop, because deleteTask removes from
     * the HashMap being iterated. A task is due when nextRunTime is at or before now, e.g. a
     * nextRunTime of 5000 against a now of 5000. The tasks left behind are not re-saved here; the
     * caller's refreshAll does that.
     */
    private synchronized void dispatchDueTasks(TaskCollection taskCollection){
        long until = new Date().getTime();
        List<PendingTask> dueTasks = new ArrayList<>();
        for (PendingTask task:
                taskCollection) {
            if (task.getNextRunTime() <= until){
                dueTasks.add(task);
            }
        }
        for (PendingTask task:
                dueTasks) {
            deleteTask(task, false);
            // Must come before startService: the runner is given only the tag, and getTask finds a
            // tag only in pendingTasks.
            addPendingTask(task);
            Intent runIntent = new Intent(context, FallbackGcmTaskRunner.class);
            runIntent.setAction("co.ronash.pushe.ACTION_TASK_READY");
            runIntent.putExtra("task_tag", task.getTag());
            context.startService(runIntent);
        }
    }

    final synchronized void removeTask(PendingTask task){
        pendingTasks.remove(task);
        pendingTasks.refreshAll();
    }

    /**
     * TaskCollection.remove deletes the task's row whatever the flag is; updateDatabase only
     * decides whether the remaining tasks are saved again.
     */
    private synchronized void deleteTask(PendingTask task, boolean updateDatabase){
        if (task.isNetwork()) {
            networkTasks.remove(task);
            if (updateDatabase)
                networkTasks.refreshAll();
        } else {
            noNetworkTasks.remove(task);
            if (updateDatabase)
                noNetworkTasks.refreshAll();
        }
    }

    /**
     * A network that is still connecting counts as available here.
     */
    private boolean isNetworkAvailable() {
        boolean canRead = true;
        if (!PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)){
            canRead = false;
        }
        if (canRead) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        } else {
            // No access to device connectivity, assuming there is a connection
            return true;
        }
    }

    /**
     * Does nothing while alarmIntent is set, so repeated calls keep a single alarm;
     * ELAPSED_REALTIME does not wake a sleeping device.
     */
    final void scheduleAlarm(){
        if (alarmIntent == null) {
            if (alarmManager == null)
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, FallbackGcmNetworkManagerReceiver.class);
            alarmIntent.setAction("co.ronash.pushe.CHECK_TASKS");
            this.alarmIntent = PendingIntent.getBroadcast(context, 51729,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                    this.alarmIntent);
        }
    }

    private void cancelAlarm(){
        if (alarmIntent!= null){
            if (alarmManager == null)
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
            alarmIntent = null;
        }
    }

    public synchronized PendingTask getTask(String tag){
        return pendingTasks.findTask(tag);
    }

    /**
     * Replaces all three collections with what the database holds, dropping in-memory tasks that
     * were never saved.
     */
    public void loadTasks(){
        if (taskDatabase == null)
            taskDatabase = new TaskDatabase(context);
        taskDatabase.open();
        networkTasks = new TaskCollection(this, taskDatabase.getTasks(TaskType.DB_TASK_TYPE_NETWORK.getValue()));
        noNetworkTasks = new TaskCollection(this, taskDatabase.getTasks(TaskType.DB_TASK_TYPE_NONE_NETWORK.getValue()));
        pendingTasks = new TaskCollection(this, taskDatabase.getTasks(TaskType.DB_TASK_TYPE_PENDING.getValue()));
    }

    public synchronized void checkTasks(){
        long now = new Date().getTime();
        // Throttle: after a run at 1000 ms, a call at 1300 ms returns at once, while one at 1500
        // ms runs.
        if (now - lastCheckTime < 500)
            return;
        lastCheckTime = now;
        dispatchDueTasks(noNetworkTasks);
        noNetworkTasks.refreshAll();
        // Without connectivity, network tasks stay where they are and are looked at again on a
        // later check.
        if (isNetworkAvailable()) {
            dispatchDueTasks(networkTasks);
            networkTasks.refreshAll();
        }
        // Pending tasks are not counted, so the alarm is cancelled once every task has been handed
        // to the runner.
        if (taskCount() > 0)
            scheduleAlarm();
        else
            cancelAlarm();
    }

    public int taskCount(){
        return networkTasks.size() + noNetworkTasks.size();
    }

}
