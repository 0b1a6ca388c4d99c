/*
 * Holds one boolean in a final public field set at construction.
 */
package com.jalvebex.event;

public class EnabledFlag {

    public final boolean enabled;

    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
