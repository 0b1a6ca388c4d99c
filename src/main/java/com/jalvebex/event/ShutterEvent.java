package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

/**
 * No extra fields; the property reference is the only payload.
 */
public class ShutterEvent extends CameraEvent {
    public ShutterEvent(PropertyUtil property) {
        super(property);
    }
}
