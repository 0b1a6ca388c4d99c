/*
 * Holds an x, y coordinate pair with a validity flag, all final.
 */
package com.jalvebex.event;

public class LocationFix {

    public final double x;
    public final double y;
    public final boolean valid;

    public LocationFix(double x, double y, boolean valid) {
        this.x = x;
        this.y = y;
        this.valid = valid;
    }
}
