package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

/**
 * Carries the property alone; meaning comes from the class name.
 */
public class ZoomEvent extends CameraEvent {
    public ZoomEvent(PropertyUtil property) {
        super(property);
    }
}
