/*
 * Wraps a camera image; the only constructor always sets selected to false.
 */
package com.jalvebex.event;

import com.jalvebex.util.CameraImage;

public class ItemHolder {
    public final CameraImage item;
    public final boolean selected;

    public ItemHolder(CameraImage item) {
        this.item = item;
        selected = false;
    }
}
