package com.jalvebex.event;

import com.jalvebex.util.CameraImage;

import java.util.ArrayList;

public class ItemListConfig {

    /**
     * Holds the caller's list directly, so later changes to it show here.
     */
    public final ArrayList<CameraImage> items;

    public final boolean flagOne;
    public final boolean flagTwo;
    public final boolean flagThree;

    /**
     * Defaults: flagOne false, flagTwo true, flagThree false.
     */
    public ItemListConfig(ArrayList<CameraImage> items) {
        this(items, false, true, false);
    }

    public ItemListConfig(ArrayList<CameraImage> items, boolean flagOne, boolean flagTwo, boolean flagThree) {
        this.items = items;

        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
    }
}
