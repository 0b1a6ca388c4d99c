/*
 * Fills the full-screen frame with either the live view fragment or the image preview fragment,
 * and swaps them as LiveViewEvent messages arrive. onCreate adds the first one based on the intent
 * extras and registers on the event bus. onEvent replaces one fragment with the other, and
 * onDestroy unregisters.
 */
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

public class FullScreenActivity extends CRFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resources.Layout.full_screen_layout);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // After a recreation the fragment manager brings back the fragment that was shown, so only
        // a new screen adds one, chosen by the intent extras. Without extras, none is added.
        Bundle b = null;
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
        }
        if (b != null) {
            // Live view and movie mode both use LiveViewFragment; any other extras get
            // ImagePreviewFragment.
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
        // Request events are skipped; only events that report a state can switch the fragment.
        if (liveViewEvent.isRequest()) {
            return;
        }
        // Each fragment is added under its simple class name, which is the tag these lookups use.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A state that is already shown changes nothing.
        if (fragmentManager.findFragmentByTag((liveViewEvent.isEnabled() ? LiveViewFragment.class : ImagePreviewFragment.class).getSimpleName()) != null)
            return;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!liveViewEvent.isEnabled()) {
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
        // Done at once, so the next event finds the fragment that is shown.
        fragmentManager.executePendingTransactions();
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
