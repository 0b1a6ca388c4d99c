package com.jalvebex.event;

/**
 * Asks the box to run a bulb-ramping sequence on the tripod head. The fields are handed on in
 * this order to Serial_SendUsbBulbRampMessage. The tripod screen fills them, in order, with the
 * shot count, move direction, move duration (ms), shot delay (s), initial exposure (ms), maximum
 * exposure, EV change and 0.
 */
public class BulbRampRequest {

    public final int startExposure;
    public final int endExposure;
    public final int rampDuration;
    public final int interval;
    public final int shotCount;
    public final int mode;
    public final int delay;
    public final int holdTime;

    public BulbRampRequest(int startExposure, int endExposure, int rampDuration, int interval, int shotCount, int mode, int delay, int holdTime) {
        this.startExposure = startExposure;
        this.endExposure = endExposure;
        this.rampDuration = rampDuration;
        this.interval = interval;
        this.shotCount = shotCount;
        this.mode = mode;
        this.delay = delay;
        this.holdTime = holdTime;
    }
}
