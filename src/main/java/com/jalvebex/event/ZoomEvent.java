package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

/**
 * Carries the camera alone; meaning comes from the class name.
 */
public class ZoomEvent extends CameraEvent {
    public ZoomEvent(PropertyUtil camera) {
        super(camera);
    }
}
