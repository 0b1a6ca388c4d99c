/*
 * Holds one boolean in a final public field set at construction.
 */
package com.jalvebex.event;

public class BoolFlag {
    public final boolean value;

    public BoolFlag(boolean value) {
        this.value = value;
    }
}
