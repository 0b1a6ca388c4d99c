package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

/**
 * No fields beyond the property; the type is the signal.
 */
public class PowerEvent extends CameraEvent {
    public PowerEvent(PropertyUtil property) {
        super(property);
    }
}
