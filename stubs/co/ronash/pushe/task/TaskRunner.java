package co.ronash.pushe.task;

import android.content.Context;

import co.ronash.pushe.log.PusheLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the push SDK's task runner: runs the task registered for a tag, FAIL for an unknown tag. */
public class TaskRunner {
    /** The work of one task. */
    public interface Task {
        TaskResult run(Context context);
    }

    private static TaskRunner instance;
    private final Context context;
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    private TaskRunner(Context context) {
        this.context = context;
    }

    public static synchronized TaskRunner getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new TaskRunner(application);
        }
        return instance;
    }

    public void register(String tag, Task task) {
        tasks.put(tag, task);
    }

    public TaskResult runTask(String tag) {
        Task task = tasks.get(tag);
        if (task == null) {
            PusheLog.log("No task for " + tag);
            return TaskResult.FAIL;
        }
        return task.run(context);
    }
}
