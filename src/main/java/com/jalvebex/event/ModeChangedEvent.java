/*
 * Adds nothing to CameraEvent, so it carries only the property.
 */
package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

public class ModeChangedEvent extends CameraEvent {
    public ModeChangedEvent(PropertyUtil property) {
        super(property);
    }
}
