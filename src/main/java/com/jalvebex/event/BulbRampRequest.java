/*
 * An immutable carrier for one bulb-ramping request. All eight values are ints that the
 * constructor stores as given, with no range checks.
 */
package com.jalvebex.event;

/**
 * Asks the box to run a bulb-ramping sequence on the tripod head. The fields are handed on in
 * this order to Serial_SendUsbBulbRampMessage. The tripod screen fills them, in order, with the
 * shot count, move direction, move duration (ms), shot delay (s), initial exposure (ms), maximum
 * exposure, EV change and 0.
 */
public class BulbRampRequest {

    /**
     * Being public and final, the fields are read directly, and a request cannot change between
     * being posted and being handled.
     */
    public final int shotCount;
    public final int direction;
    public final int moveDuration;
    public final int shotDelay;
    public final int initialExposure;
    public final int maxExposure;
    public final int evChange;
    public final int holdTime;

    public BulbRampRequest(int shotCount, int direction, int moveDuration, int shotDelay, int initialExposure, int maxExposure, int evChange, int holdTime) {
        this.shotCount = shotCount;
        this.direction = direction;
        this.moveDuration = moveDuration;
        this.shotDelay = shotDelay;
        this.initialExposure = initialExposure;
        this.maxExposure = maxExposure;
        this.evChange = evChange;
        this.holdTime = holdTime;
    }
}
