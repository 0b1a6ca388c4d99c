package com.jalvebex.event;

import com.jalvebex.util.PropertyUtil;

/**
 * Carries the property only; the class itself names the event.
 */
public class ImageSavedEvent extends CameraEvent {
    public ImageSavedEvent(PropertyUtil property) {
        super(property);
    }
}
