/*
 * Carries one camera image in a final field set at construction.
 */
package com.jalvebex.event;

import com.jalvebex.util.CameraImage;

public class ItemSelectedEvent {

    public final CameraImage item;

    public ItemSelectedEvent(CameraImage item) {
        this.item = item;
    }
}
