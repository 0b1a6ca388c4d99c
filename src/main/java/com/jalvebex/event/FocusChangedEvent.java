package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

/**
 * Holds just the property; EventBus routes this by its class type.
 */
public class FocusChangedEvent extends CameraEvent {
    public FocusChangedEvent(PropertyUtil property) {
        super(property);
    }
}
