package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

/**
 * Carries only the camera; subscribers tell events apart by class.
 */
public class ExposureChangedEvent extends CameraEvent {
    public ExposureChangedEvent(PropertyUtil camera) {
        super(camera);
    }
}
