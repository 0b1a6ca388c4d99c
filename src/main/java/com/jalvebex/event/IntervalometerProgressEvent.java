/*
 * An immutable snapshot of a running sequence, set once and read through getters. Because it is
 * posted sticky, the latest snapshot stays available to a screen that subscribes later.
 */
package com.jalvebex.event;

/**
 * Progress of a sequence the box runs: code 64 for a time lapse, 80 for HDR. Posted sticky, from
 * the box's progress messages and once when a time lapse starts.
 */
public class IntervalometerProgressEvent {

    /**
     * Held as a byte, whereas IntervalometerFinishedEvent holds its code as an int; both compare
     * equal to 64 or 80 after promotion.
     */
    private final byte code;
    private final int shotsTaken;
    private final int totalShots;
    private final int shotInterval;
    private final int timeToNextShot;

    /**
     * Used when a time lapse starts and no countdown exists yet, so timeToNextShot is 0.
     */
    public IntervalometerProgressEvent(byte code, int shotsTaken, int totalShots, int shotInterval) {
        this(code, shotsTaken, totalShots, shotInterval, 0);
    }

    public IntervalometerProgressEvent(byte code, int shotsTaken, int totalShots, int shotInterval, int timeToNextShot) {
        this.code = code;
        this.shotsTaken = shotsTaken;
        this.totalShots = totalShots;
        this.shotInterval = shotInterval;
        this.timeToNextShot = timeToNextShot;
    }

    public byte getCode() {
        return code;
    }

    public int getShotsTaken() {
        return shotsTaken;
    }

    public int getTotalShots() {
        return totalShots;
    }

    /** Seconds between shots. */
    public int getShotInterval() {
        return shotInterval;
    }

    /** Seconds until the next shot. */
    public int getTimeToNextShot() {
        return timeToNextShot;
    }
}
