/*
 * Adds nothing to CameraEvent, so it carries only the property.
 */
package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

public class ImageReadyEvent extends CameraEvent {
    public ImageReadyEvent(PropertyUtil property) {
        super(property);
    }
}
