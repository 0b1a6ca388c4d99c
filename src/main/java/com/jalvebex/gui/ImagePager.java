/*
 * A ViewPager with one change: touch interception survives the IllegalArgumentException the pager
 * can throw on an inconsistent multi-touch stream.
 */
package com.jalvebex.gui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pages through images. A zoomed page can hand the pager a touch stream that it cannot follow;
 * such a gesture is left to the page instead of ending the activity.
 */
public class ImagePager extends ViewPager {

    public ImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager does not intercept, so the event goes on to the
            // page.
            return false;
        }
    }
}
