package com.jalvebex.event;

public class TimeRange {

    public final boolean enabled;
    public final long start;
    public final long end;

    /**
     * Stored unchecked, so start may exceed end.
     */
    public TimeRange(boolean enabled, long start, long end) {
        this.enabled = enabled;
        this.start = start;
        this.end = end;
    }
}
