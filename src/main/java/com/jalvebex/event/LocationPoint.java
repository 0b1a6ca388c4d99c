/*
 * Holds an x, y coordinate pair in two final fields.
 */
package com.jalvebex.event;

public class LocationPoint {

    public final double x;
    public final double y;

    public LocationPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
