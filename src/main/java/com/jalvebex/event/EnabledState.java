/*
 * Holds one boolean in a private field, read through a getter only.
 */
package com.jalvebex.event;

public class EnabledState {

    private boolean enabled;

    public EnabledState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
