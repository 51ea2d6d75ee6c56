package co.ronash.pushe.task;

/** Stand-in for the push SDK's outcome of one run of a task. */
public enum TaskResult {
    SUCCESS, FAIL, RESCHEDULE
}
