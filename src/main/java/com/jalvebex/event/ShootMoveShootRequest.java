/*
 * An immutable carrier for one shoot-move-shoot request. Five values come from the constructor and
 * seven are fixed, so every request supplies the full argument list in declaration order.
 */
package com.jalvebex.event;

/**
 * Asks the box to run a shoot-move-shoot sequence on the tripod head. The fields are handed on in
 * this order to Serial_SendRepeatMessage. The tripod screen fills the first five, in order, with
 * the shot count, move direction, move duration (ms), tripod speed and shot delay (s); the box
 * takes the rest as zero.
 */
public class ShootMoveShootRequest {

    public final int shotCount;
    public final int direction;
    public final int moveDuration;
    /**
     * Stored as a short, unlike the int counts and times around it.
     */
    public final short tripodSpeed;
    public final int shotDelaySeconds;
    /**
     * These are initialised where they are declared, so every instance holds the same zero or
     * false, and the constructor cannot set them.
     */
    public final int speed = 0;
    public final boolean returnToStart = false;
    public final int acceleration = 0;
    public final int settleTime = 0;
    public final int exposureTime = 0;
    public final int repeatCount = 0;
    public final byte interval = 0;

    public ShootMoveShootRequest(int shotCount, int direction, int moveDuration, short tripodSpeed, int shotDelaySeconds) {
        this.shotCount = shotCount;
        this.direction = direction;
        this.moveDuration = moveDuration;
        this.tripodSpeed = tripodSpeed;
        this.shotDelaySeconds = shotDelaySeconds;
    }
}
