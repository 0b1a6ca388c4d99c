/*
 * Carries one camera image in a final field set at construction.
 */
package com.jalvebex.event;

import com.jalvebex.util.CameraImage;

public class ItemEvent {

    final public CameraImage item;

    public ItemEvent(CameraImage item) {
        this.item = item;
    }
}
