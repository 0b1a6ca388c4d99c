package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

/**
 * Property-only payload; any progress detail must come from the property.
 */
public class ProgressEvent extends CameraEvent {

    public ProgressEvent(PropertyUtil property) {
        super(property);
    }
}
