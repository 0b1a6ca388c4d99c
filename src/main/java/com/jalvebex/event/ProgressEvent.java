package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

/**
 * Camera-only payload; any progress detail must come from the camera.
 */
public class ProgressEvent extends CameraEvent {

    public ProgressEvent(PropertyUtil camera) {
        super(camera);
    }
}
