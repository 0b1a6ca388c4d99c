package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

/**
 * Carries no error details; only the property reference travels with it.
 */
public class ErrorEvent extends CameraEvent {
    public ErrorEvent(PropertyUtil property) {
        super(property);
    }
}
