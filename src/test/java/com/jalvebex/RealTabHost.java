/*
 * Empty shadows, one nested, that Robolectric applies only when a test's configuration lists them.
 */
package com.jalvebex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and never builds their indicators, which
 * the tabs screen reads. These shadows replace it and let the framework's TabHost run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
