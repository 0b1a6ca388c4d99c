/*
 * An immutable pair of flags, with the same request-or-report meaning as in LiveViewEvent.
 */
package com.jalvebex.event;

/**
 * Movie view state, as LiveViewEvent is for live view. It shares no superclass with
 * LiveViewEvent, so neither is delivered to the other's subscribers.
 */
public class MovieEvent {

    private final boolean enabled;
    private final boolean request;

    /**
     * Every poster passes false as the third flag, and nothing reads it.
     */
    public MovieEvent(boolean enabled, boolean request, boolean unused) {
        // The third argument is dropped, so events built with true or false there hold the same
        // content.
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
