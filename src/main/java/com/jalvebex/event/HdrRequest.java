package com.jalvebex.event;

/**
 * Asks the box to run an HDR sequence. The fields are handed on in this order to
 * CameraCommands.sendPackStepPropertyWithShots; HdrFragment fills them, in the same order, with
 * the property code, start value, step size, initial delay (s), extra delay (ms), shot count and
 * start offset (0 mid-point, 1 highlights, 2 shadows).
 */
public class HdrRequest {

    public final int propertyCode;
    public final int startValue;
    public final int stepValue;
    public final int stepCount;
    public final int shotsPerStep;
    public final int direction;
    public final byte delay;

    public HdrRequest(int propertyCode, int startValue, int stepValue, int stepCount, int shotsPerStep, int direction, byte delay) {
        this.propertyCode = propertyCode;
        this.startValue = startValue;
        this.stepValue = stepValue;
        this.stepCount = stepCount;
        this.shotsPerStep = shotsPerStep;
        this.direction = direction;
        this.delay = delay;
    }
}
