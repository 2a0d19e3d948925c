/*
 * Holds one event's occurrence count, its first and last fire times in epoch milliseconds and a
 * disabled flag; EventEngine changes it while holding its lock.
 */
package de.elvivio.events;

public class EventState {

    private static final long ONE_DAY_MS = 24L * 60L * 60L * 1000L;
    private long firstOccurrence;
    private long lastOccurrence;
    private int count;
    private boolean disabled;

    public long firstOccurrence() {
        return firstOccurrence;
    }

    public long lastOccurrence() {
        return lastOccurrence;
    }

    /**
     * Reports 0 while disabled; neverOccurred and firstOccurred read the stored count directly.
     */
    public int count() {
        return disabled ? 0 : count;
    }

    synchronized void disable(boolean disabled) {
        this.disabled = disabled;
    }

    void update() {
        update(1);
    }

    synchronized void update(int numberOfTimes) {
        count += numberOfTimes;
        // Every update moves the last time. The first time is set only while it is still 0, which
        // is on the first update.
        final long now = lastOccurrence = System.currentTimeMillis();
        if (firstOccurrence == 0) {
            firstOccurrence = now;
        }
    }

    public boolean occurredInLastDay() {
        // True when the last update was under 24 hours ago. A never-updated state has a last time
        // of 0, so it gives false.
        return (System.currentTimeMillis() - lastOccurrence) < ONE_DAY_MS;
    }

    public boolean neverOccurred() {
        return count == 0;
    }

    public boolean firstOccurred() {
        return count == 1;
    }

    String toLogString() {
        return "EventState{"
                + "first=" + this.firstOccurrence
                + ", last=" + this.lastOccurrence
                + ", count=" + this.count
                + '}';
    }
}
