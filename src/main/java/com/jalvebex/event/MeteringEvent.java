/*
 * Adds nothing to CameraEvent, so it carries only the property.
 */
package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

public class MeteringEvent extends CameraEvent {
    public MeteringEvent(PropertyUtil property) {
        super(property);
    }
}
