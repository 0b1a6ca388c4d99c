/*
 * Bundles an image list with three display flags, all fixed at construction; the one-argument form
 * delegates to the full constructor.
 */
package com.jalvebex.event;

import com.jalvebex.util.CameraImage;

import java.util.ArrayList;

public class ItemListConfig {

    public final ArrayList<CameraImage> items;

    public final boolean gridLinesHidden;
    public final boolean filenameOverlayEnabled;
    public final boolean scaleTextEnabled;

    /**
     * Defaults: gridLinesHidden false, filenameOverlayEnabled true, scaleTextEnabled false.
     */
    public ItemListConfig(ArrayList<CameraImage> items) {
        this(items, false, true, false);
    }

    public ItemListConfig(ArrayList<CameraImage> items, boolean gridLinesHidden, boolean filenameOverlayEnabled, boolean scaleTextEnabled) {
        // Stored by reference, not copied: the final field fixes the reference only, so later
        // changes to the list by any holder show through.
        this.items = items;

        this.gridLinesHidden = gridLinesHidden;
        this.filenameOverlayEnabled = filenameOverlayEnabled;
        this.scaleTextEnabled = scaleTextEnabled;
    }
}
