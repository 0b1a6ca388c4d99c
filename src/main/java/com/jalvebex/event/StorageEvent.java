/*
 * Adds nothing to CameraEvent, so it carries only the property.
 */
package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

public class StorageEvent extends CameraEvent {
    public StorageEvent(PropertyUtil property) {
        super(property);
    }
}
