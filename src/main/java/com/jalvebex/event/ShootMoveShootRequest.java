package com.jalvebex.event;

/**
 * Asks the box to run a shoot-move-shoot sequence on the tripod head. The fields are handed on in
 * this order to Serial_SendRepeatMessage. The tripod screen fills the first five, in order, with
 * the shot count, move direction, move duration (ms), tripod speed and shot delay (s); the box
 * takes the rest as zero.
 */
public class ShootMoveShootRequest {

    public final int motorId;
    public final int direction;
    public final int stepCount;
    public final short stepSize;
    public final int delaySeconds;
    public final int speed = 0;
    public final boolean returnToStart = false;
    public final int acceleration = 0;
    public final int settleTime = 0;
    public final int exposureTime = 0;
    public final int shotCount = 0;
    public final byte interval = 0;

    public ShootMoveShootRequest(int motorId, int direction, int stepCount, short stepSize, int delaySeconds) {
        this.motorId = motorId;
        this.direction = direction;
        this.stepCount = stepCount;
        this.stepSize = stepSize;
        this.delaySeconds = delaySeconds;
    }
}
