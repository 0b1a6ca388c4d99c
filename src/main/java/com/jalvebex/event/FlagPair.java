package com.jalvebex.event;

/**
 * The bulb flags, fixed when the object is created.
 */
public class FlagPair {

    public final boolean bulbAvailable;
    public final boolean bulbMode;

    public FlagPair(boolean bulbAvailable, boolean bulbMode) {
        this.bulbAvailable = bulbAvailable;
        this.bulbMode = bulbMode;
    }
}
