package com.jalvebex.event;

/**
 * valid is stored separately; coordinates are kept whatever its value.
 */
public class LocationFix {

    public final double latitude;
    public final double longitude;
    public final boolean valid;

    public LocationFix(double latitude, double longitude, boolean valid) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.valid = valid;
    }
}
