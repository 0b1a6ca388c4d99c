package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

/**
 * Property-only event; subscribers query the property for details.
 */
public class StatusEvent extends CameraEvent {
    public StatusEvent(PropertyUtil property) {
        super(property);
    }
}
