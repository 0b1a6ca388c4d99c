package com.jalvebex.event;

/**
 * Two coordinates without a validity flag, unlike LocationFix.
 */
public class LocationPoint {

    public final double latitude;
    public final double longitude;

    public LocationPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
