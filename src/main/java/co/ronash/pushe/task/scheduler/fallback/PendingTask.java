/*
 * Mutable record of one deferred task: tag, database id, network flag, next run time in epoch
 * milliseconds, attempt count and interval. requeue, requeueIfActive and retry take it out of the
 * scheduler's pending collection and put it back among the waiting tasks through
 * FallbackTaskScheduler.instance, which must already exist.
 */
package co.ronash.pushe.task.scheduler.fallback;

import java.util.Date;

public class PendingTask {
    private String tag;
    private long id;
    private boolean network;
    private boolean active = true;
    private long nextRunTime;
    private int attempts;
    private int priority;
    private long interval;

    public PendingTask(){
    }

    /**
     * An inactive task is removed from pending with its row deleted and is not re-added, so it is
     * left in no collection. Unlike retry, the alarm is not re-armed here.
     */
    public void requeue() {
        FallbackTaskScheduler.instance.removeTask(this);
        if (active) {
            computeNextRunTime();
            FallbackTaskScheduler.instance.addTask(this, true);
        }
    }

    public void requeueIfActive() {
        FallbackTaskScheduler.instance.removeTask(this);
        if (active) {
            computeNextRunTime();
            FallbackTaskScheduler.instance.addTask(this, true);
        }
    }

    public void deactivate(boolean keepData) {
        active = false;
    }

    public void setPriority(int priority){
        this.priority = priority;
    }

    public void setInterval(@SuppressWarnings("SameParameterValue") long interval) {
        this.interval = interval;
    }

    /**
     * Re-adds the task even when inactive, and calls scheduleAlarm, which arms the alarm again if
     * checkTasks had cancelled it.
     */
    public void retry(){
        FallbackTaskScheduler.instance.removeTask(this);
        incrementAttempts();
        computeNextRunTime();
        FallbackTaskScheduler.instance.addTask(this, true);
        FallbackTaskScheduler.instance.scheduleAlarm();
    }

    public void setId(@SuppressWarnings("SameParameterValue") long id){
        this.id = id;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public void setNetwork(boolean network){
        this.network = network;
    }
    public void setNextRunTime(long nextRunTime){
        this.nextRunTime = nextRunTime;
    }
    public void setAttempts(int attempts){
        this.attempts = attempts;
    }

    public String getTag() {
        return tag;
    }
    public long getId(){return id;}
    public boolean isNetwork() {
        return network;
    }
    public long getNextRunTime() {
        return nextRunTime;
    }
    public int getAttempts() {
        return attempts;
    }
    public long getInterval() {
        return interval;
    }
    public int getPriority() {
        return priority;
    }

    public boolean isActive(){
        return active;
    }

    /**
     * The first attempt waits the interval; after failures the wait is 2000 + 2^attempts * 1000
     * ms, e.g. 4000 ms at one attempt and 10000 ms at three, up to 1,026,000 ms at the cap of ten.
     */
    public void computeNextRunTime(){
        if (attempts == 0) {
            nextRunTime = (new Date()).getTime() + interval;
        }
        else{
            nextRunTime = (new Date()).getTime() + 2000 + (int)Math.pow(2, attempts) * 1000;
        }
    }

    public void incrementAttempts(){
        if (attempts < 10)
            this.attempts++;
    }
}
