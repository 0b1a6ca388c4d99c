package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

/**
 * Carries only the property; subscribers tell events apart by class.
 */
public class ExposureChangedEvent extends CameraEvent {
    public ExposureChangedEvent(PropertyUtil property) {
        super(property);
    }
}
