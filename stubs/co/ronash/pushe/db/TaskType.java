package co.ronash.pushe.db;

/** Stand-in for the push SDK's task kinds, as stored in TaskDatabase's type column. */
public enum TaskType {
    DB_TASK_TYPE_NETWORK(1),
    DB_TASK_TYPE_NONE_NETWORK(2),
    DB_TASK_TYPE_PENDING(3);

    private final int value;

    TaskType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
