/*
 * Tag-keyed set of tasks mirrored in the scheduler's TaskDatabase: add changes only memory, remove
 * also deletes the database row, and refreshAll saves every task. A second task with the same tag
 * replaces the first.
 */
package co.ronash.pushe.task.scheduler.fallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class TaskCollection implements Iterable<PendingTask> {
    final FallbackTaskScheduler scheduler;
    private Map<String, PendingTask> tasksByTag;

    /**
     * Loads through add, so building a collection saves nothing; a null list gives an empty
     * collection.
     */
    public TaskCollection(FallbackTaskScheduler fallbackTaskScheduler, List<PendingTask> tasks) {
        this.scheduler = fallbackTaskScheduler;
        this.tasksByTag = new HashMap<>();
        if (tasks != null){
            for (int i = 0; i < tasks.size(); i++){
                add(tasks.get(i));
            }
        }
    }

    public PendingTask findTask(String tag) {
        return tasksByTag.get(tag);
    }

    /**
     * The id returned by each save is stored on the task, and remove later deletes by that id.
     */
    public void refreshAll(){
        for (PendingTask task:
                tasksByTag.values()) {
            task.setId(scheduler.taskDatabase.save(task));
        }
    }

    public void add(PendingTask task){
        tasksByTag.put(task.getTag(), task);
    }

    public int size(){
        return tasksByTag.size();
    }

    public void remove(PendingTask task){
        tasksByTag.remove(task.getTag());
        scheduler.taskDatabase.delete(task.getId());
    }

    @Override
    public Iterator<PendingTask> iterator() {
        return tasksByTag.values().iterator();
    }
}
