package com.jalvebex.gui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.gui.fragments.ImagePreviewFragment;
import com.jalvebex.gui.fragments.LiveViewFragment;
import com.jalvebex.ptp.Resources;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts either LiveViewFragment or ImagePreviewFragment in the frame and swaps them on
 * LiveViewEvent.
 */
public class FullScreenActivity extends CRFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resources.Layout.full_screen_layout);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Saved state is preferred over the intent extras. If neither exists, no fragment is
        // added.
        Bundle b = savedInstanceState;
        if (b == null) {
            b = getIntent().getExtras();
        }
        if (b != null) {
            // Either flag selects live view.
            if (b.getBoolean("LiveViewEnabled") || b.getBoolean("MovieModeEnabled")) {
                fragmentTransaction.add(Resources.Id.frameLayoutFullScreen, new LiveViewFragment(),
                        LiveViewFragment.class.getSimpleName());
            } else {
                fragmentTransaction.add(Resources.Id.frameLayoutFullScreen, new ImagePreviewFragment(),
                        ImagePreviewFragment.class.getSimpleName());
            }
        }
        EventBus.getDefault().register(this);
        fragmentTransaction.commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveViewEvent liveViewEvent) {
        // Suppressed events leave the current fragment in place.
        if (liveViewEvent.isRequest()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!liveViewEvent.isEnabled()) {
            // Fragments are tagged with their class's simple name, which is what lets
            // findFragmentByTag locate the one to remove.
            fragmentTransaction.remove(fragmentManager.findFragmentByTag(LiveViewFragment.class
                    .getSimpleName()));
            fragmentTransaction.add(Resources.Id.frameLayoutFullScreen, new ImagePreviewFragment(),
                    ImagePreviewFragment.class.getSimpleName());
        } else {
            fragmentTransaction.remove(fragmentManager.findFragmentByTag(ImagePreviewFragment.class
                    .getSimpleName()));
            fragmentTransaction.add(Resources.Id.frameLayoutFullScreen, new LiveViewFragment(),
                    LiveViewFragment.class.getSimpleName());
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
