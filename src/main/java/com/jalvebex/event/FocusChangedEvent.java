package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

/**
 * Holds just the camera; EventBus routes this by its class type.
 */
public class FocusChangedEvent extends CameraEvent {
    public FocusChangedEvent(PropertyUtil camera) {
        super(camera);
    }
}
