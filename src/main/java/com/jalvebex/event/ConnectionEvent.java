/*
 * Adds nothing to CameraEvent, so it carries only the property.
 */
package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

public class ConnectionEvent extends CameraEvent {
    public ConnectionEvent(PropertyUtil property) {
        super(property);
    }
}
