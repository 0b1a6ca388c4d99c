package com.jalvebex.event;

import android.os.SystemClock;

/**
 * Two flags stamped with their creation time.
 */
public class TimestampedFlags {

    private final boolean primary;
    private final boolean secondary;
    private long timestamp;

    public TimestampedFlags(boolean primary, boolean secondary) {
        this.primary = primary;
        this.secondary = secondary;

        // Milliseconds since boot, counting deep sleep; monotonic, not wall-clock time.
        timestamp = SystemClock.elapsedRealtime();
    }

    public boolean getPrimary() {
        return primary;
    }

    public boolean getSecondary() {
        return secondary;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
