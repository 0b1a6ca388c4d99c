/*
 * Alpha falls off linearly with position: a page 0.25 away is 0.75 opaque, and anything a full
 * page or more away stays at 0.
 */
package com.jalvebex.gui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades pages in and out as they slide: a page is fully opaque when centred and transparent one
 * page away.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
