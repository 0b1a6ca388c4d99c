/*
 * Carries one camera image in a final field set at construction.
 */
package com.jalvebex.event;

import com.jalvebex.util.CameraImage;

public class ItemChangeEvent {

    final public CameraImage item;

    public ItemChangeEvent(CameraImage item) {
        this.item = item;
    }
}
