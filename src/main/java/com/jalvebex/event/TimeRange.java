package com.jalvebex.event;

public class TimeRange {

    public final boolean enabled;
    public final long initialDelay;
    public final long duration;

    /**
     * Stored unchecked: the initial delay in seconds and the exposure in milliseconds.
     */
    public TimeRange(boolean enabled, long initialDelay, long duration) {
        this.enabled = enabled;
        this.initialDelay = initialDelay;
        this.duration = duration;
    }
}
