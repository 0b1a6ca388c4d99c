/*
 * An immutable carrier for one HDR request, built once and read through public final fields.
 */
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
    public final int stepSize;
    public final int initialDelay;
    public final int extraDelay;
    public final int shotCount;
    /**
     * Unlike the other fields this is a byte, so callers cast the 0, 1 or 2 they pass.
     */
    public final byte offset;

    /**
     * Stores each argument as given, with no checks.
     */
    public HdrRequest(int propertyCode, int startValue, int stepSize, int initialDelay, int extraDelay, int shotCount, byte offset) {
        this.propertyCode = propertyCode;
        this.startValue = startValue;
        this.stepSize = stepSize;
        this.initialDelay = initialDelay;
        this.extraDelay = extraDelay;
        this.shotCount = shotCount;
        this.offset = offset;
    }
}
