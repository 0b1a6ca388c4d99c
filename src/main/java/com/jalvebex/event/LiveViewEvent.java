/*
 * An immutable two-flag event. The same class serves as both command and report, and request tells
 * them apart.
 */
package com.jalvebex.event;

/**
 * Live view state. With request true it asks the controller to turn live view on or off; with
 * request false it reports the state reached, posted sticky by LiveViewRunnable.
 */
public class LiveViewEvent {

    private final boolean enabled;
    /**
     * Requests and reports reach the same subscribers because they share one class; this flag is
     * how a subscriber tells them apart.
     */
    private final boolean request;

    public LiveViewEvent(boolean enabled, boolean request) {
        this.enabled = enabled;
        this.request = request;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRequest() {
        return request;
    }
}
