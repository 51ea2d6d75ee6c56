package co.ronash.pushe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.ronash.pushe.task.scheduler.fallback.PendingTask;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the push SDK's task store: the fallback scheduler's PendingTasks in SQLite, by type. */
public class TaskDatabase extends SQLiteOpenHelper {
    private SQLiteDatabase database;

    public TaskDatabase(Context context) {
        super(context, "pushe_tasks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tasks (id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, type INTEGER,"
                + " network INTEGER, next_run_time INTEGER, attempts INTEGER, interval INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void open() {
        database = getWritableDatabase();
    }

    public synchronized List<PendingTask> getTasks(int type) {
        List<PendingTask> tasks = new ArrayList<>();
        try (Cursor cursor = database.query("tasks", null, "type = ?",
                new String[] {String.valueOf(type)}, null, null, "id")) {
            while (cursor.moveToNext()) {
                PendingTask task = new PendingTask();
                task.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                task.setTag(cursor.getString(cursor.getColumnIndexOrThrow("tag")));
                task.setPriority(type);
                task.setNetwork(cursor.getInt(cursor.getColumnIndexOrThrow("network")) != 0);
                task.setNextRunTime(cursor.getLong(cursor.getColumnIndexOrThrow("next_run_time")));
                task.setAttempts(cursor.getInt(cursor.getColumnIndexOrThrow("attempts")));
                task.setInterval(cursor.getLong(cursor.getColumnIndexOrThrow("interval")));
                tasks.add(task);
            }
        }
        return tasks;
    }

    /** Writes the task over its row, or as a new row when it has none; answers the row id. */
    public synchronized long save(PendingTask task) {
        ContentValues values = new ContentValues();
        values.put("tag", task.getTag());
        values.put("type", task.getPriority());
        values.put("network", task.isNetwork() ? 1 : 0);
        values.put("next_run_time", task.getNextRunTime());
        values.put("attempts", task.getAttempts());
        values.put("interval", task.getInterval());
        if (task.getId() > 0 && database.update("tasks", values, "id = ?",
                new String[] {String.valueOf(task.getId())}) == 1) {
            return task.getId();
        }
        return database.insert("tasks", null, values);
    }

    public synchronized void delete(long id) {
        database.delete("tasks", "id = ?", new String[] {String.valueOf(id)});
    }
}
