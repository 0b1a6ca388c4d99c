/*
 * Adds nothing to CameraEvent, so it carries only the property.
 */
package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

public class ShootingEvent extends CameraEvent {
    public ShootingEvent(PropertyUtil property) {
        super(property);
    }
}
