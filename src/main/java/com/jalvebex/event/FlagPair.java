package com.jalvebex.event;

/**
 * Two independent flags, fixed when the object is created.
 */
public class FlagPair {

    public final boolean first;
    public final boolean second;

    public FlagPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
