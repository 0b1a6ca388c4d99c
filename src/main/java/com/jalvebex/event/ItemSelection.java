/*
 * Pairs an array of camera images with a current one, both set at construction.
 */
package com.jalvebex.event;

import com.jalvebex.util.CameraImage;

public class ItemSelection {
    public final CameraImage[] items;
    public final CameraImage current;

    public ItemSelection(CameraImage[] items, CameraImage current) {
        this.items = items;
        this.current = current;
    }
}
