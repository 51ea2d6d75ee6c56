package co.ronash.pushe.task.options;

/** Stand-in for the push SDK's task options, as JobScheduler reads them; times in milliseconds. */
public class TaskSpec {
    private final Long windowStart;
    private final Long windowEnd;
    private final Long interval;
    private final Boolean requiresCharging;
    private final Boolean persisted;
    private final Boolean requiresNetwork;

    public TaskSpec(Long windowStart, Long windowEnd, Long interval, Boolean requiresCharging,
                    Boolean persisted, Boolean requiresNetwork) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
        this.interval = interval;
        this.requiresCharging = requiresCharging;
        this.persisted = persisted;
        this.requiresNetwork = requiresNetwork;
    }

    public Long getWindowStart() {
        return windowStart;
    }

    public Long getWindowEnd() {
        return windowEnd;
    }

    /** 0 or less for a task that runs once. */
    public Long getInterval() {
        return interval;
    }

    public Boolean getRequiresCharging() {
        return requiresCharging;
    }

    public Boolean getPersisted() {
        return persisted;
    }

    public Boolean requiresNetwork() {
        return requiresNetwork;
    }
}
