/*
 * Adds nothing to CameraEvent, so it carries only the property.
 */
package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

public class ResetEvent extends CameraEvent {
    public ResetEvent(PropertyUtil property) {
        super(property);
    }
}
