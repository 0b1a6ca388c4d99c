/*
 * Builds one camera image per id, in id order, then reverses the list.
 */
package com.jalvebex.event;

import android.content.Context;

import com.jalvebex.util.CameraImage;

import java.util.ArrayList;
import java.util.Collections;

public class ThumbnailList {

    public ArrayList<CameraImage> items;

    public ThumbnailList(int[] ids, Context context) {
        items = new ArrayList<>(ids.length);

        for (int id : ids) {
            items.add(new CameraImage(id, context, false, false, true, true));
        }
        // For example, ids [1, 2, 3] end up in the order 3, 2, 1.
        Collections.reverse(items);
    }
}
