package com.jalvebex.event;

import android.os.SystemClock;

/**
 * Movie recording state, or a request to change it, stamped with its creation time.
 */
public class TimestampedFlags {

    private final boolean recording;
    private final boolean request;
    private long timestamp;

    public TimestampedFlags(boolean recording, boolean request) {
        this.recording = recording;
        this.request = request;

        // Milliseconds since boot, counting deep sleep; monotonic, not wall-clock time.
        timestamp = SystemClock.elapsedRealtime();
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isRequest() {
        return request;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
