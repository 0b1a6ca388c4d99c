package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

/**
 * Carries no error details; only the camera reference travels with it.
 */
public class ErrorEvent extends CameraEvent {
    public ErrorEvent(PropertyUtil camera) {
        super(camera);
    }
}
