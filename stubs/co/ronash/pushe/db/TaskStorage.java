package co.ronash.pushe.db;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the push SDK's small store: ints by tag, kept in SharedPreferences. */
public class TaskStorage {
    private static TaskStorage instance;
    private final Context context;
    private final SharedPreferences preferences;

    private TaskStorage(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("pushe_task_storage", Context.MODE_PRIVATE);
    }

    public static synchronized TaskStorage getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new TaskStorage(application);
        }
        return instance;
    }

    public boolean contains(String tag) {
        return preferences.contains(tag);
    }

    public int getInt(String tag, int defaultValue) {
        return preferences.getInt(tag, defaultValue);
    }

    public void putInt(String tag, int value) {
        preferences.edit().putInt(tag, value).apply();
    }
}
