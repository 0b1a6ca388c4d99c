/*
 * Pairs a camera image with an activity in two final fields, both set once by the constructor.
 */
package com.jalvebex.event;

import android.app.Activity;

import com.jalvebex.util.CameraImage;

public class ActivityItem {
    public final CameraImage item;
    public final Activity activity;

    public ActivityItem(CameraImage item, Activity activity) {
        this.item = item;
        this.activity = activity;
    }
}
