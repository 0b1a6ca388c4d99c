package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

/**
 * No fields beyond the camera; the type is the signal.
 */
public class PowerEvent extends CameraEvent {
    public PowerEvent(PropertyUtil camera) {
        super(camera);
    }
}
