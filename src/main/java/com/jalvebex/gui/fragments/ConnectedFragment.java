/*
 * Hosts the child fragments of the connected screen and switches which of them are visible. On
 * first view creation it adds the image preview and a hidden live view into one shared container,
 * plus a thumbnail strip and a tabs fragment. On tablets it also adds properties and the tripod
 * pane, with the tripod pane hidden, into a second shared container. Sticky live-view and movie
 * events swap the preview and live view. FlagHolder events swap properties and the tripod pane,
 * and client mode hides the properties and tabs panes on resume.
 */
package com.jalvebex.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.CRApplication;
import com.jalvebex.event.FlagHolder;
import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.MovieEvent;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.DropboxUploader;
import com.jalvebex.util.ImageUtils;
import com.jalvebex.util.Preferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectedFragment extends Fragment {

    public static final String TAG = ConnectedFragment.class.getName();
    private final EventBus bus = EventBus.getDefault();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance survives activity recreation.
        setRetainInstance(true);

        // The Dropbox uploader is set up only outside the share app.
        if (!CRApplication.isShareApp()) {
            DropboxUploader.init(getActivity().getApplicationContext());
        }
    }

    /**
     * These protected factories let a subclass supply its own child fragments; onViewCreated calls
     * each one only when the matching child is missing.
     */
    protected MainTabsFragment createTabsFragment() {
        return new MainTabsFragment();
    }

    protected ThumbnailStripFragment createThumbnailFragment() {
        return new ThumbnailStripFragment();
    }

    protected PropertiesFragment createPropertiesFragment() {
        return new PropertiesFragment();
    }

    protected ImagePreviewFragment createImageFragment() {
        return new ImagePreviewFragment();
    }

    protected LiveViewFragment createLiveViewFragment() {
        return new LiveViewFragment();
    }

    protected AdvancedTripodFragment createAdvancedFragment() {
        return new AdvancedTripodFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(Resources.Layout.connected_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        FragmentManager fm = getChildFragmentManager();

        // A thumbnail strip found by tag means the children were already added, so the whole setup
        // is skipped.
        if (findThumbnailFragment(fm) == null) {

            ThumbnailStripFragment thumbnailFragment = createThumbnailFragment();

            FragmentTransaction transaction = fm.beginTransaction();

            if (findImageFragment(fm) == null) {
                // The image preview and live view share this container; showLiveView keeps exactly
                // one of them shown.
                transaction.add(Resources.Id.linearLayoutImagePreview,
                        createImageFragment(), "CRImageFragment");
            }

            if (findLiveViewFragment(fm) == null) {
                LiveViewFragment liveViewFragment = createLiveViewFragment();
                transaction.add(Resources.Id.linearLayoutImagePreview,
                        liveViewFragment, "LiveViewFragment");
                // Hidden until live view is reported on, as showLiveView does.
                transaction.hide(liveViewFragment);
            }

            MainTabsFragment tabsFragment = findTabsFragment(fm);

            if (tabsFragment == null) {
                tabsFragment = createTabsFragment();
            }

            // Phones get neither the properties nor the tripod pane, so findPropertiesFragment and
            // findAdvancedFragment return null there.
            if (ImageUtils.isTablet(getActivity())) {

                transaction.add(Resources.Id.linearLayoutProperties,
                        createPropertiesFragment(), PropertiesFragment.TAG);

                AdvancedTripodFragment advancedFragment = createAdvancedFragment();
                
                transaction.add(Resources.Id.linearLayoutProperties, advancedFragment, AdvancedTripodFragment.TAG);
                // The tripod pane starts hidden behind properties; a FlagHolder with a true flag
                // swaps them.
                transaction.hide(advancedFragment);
            }

            transaction.add(Resources.Id.linearLayoutThumbnails, thumbnailFragment,
                    "ThumbnailStripFragment");

            transaction.add(Resources.Id.linearLayoutTabs, tabsFragment,
                    MainTabsFragment.TAG);

            transaction.commit();

            // Runs the commit now so the find methods see the children before sticky events
            // arrive.
            fm.executePendingTransactions();
        }

        // Registered once the children are in place: a sticky live view or movie event is
        // delivered at once and shows one of them.
        this.bus.register(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Reapplies client mode on each resume, since the preference may have changed while
        // paused.
        updateVisibility();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onViewCreated, so handlers never run without a view.
        this.bus.unregister(this);

        super.onDestroyView();
    }

    private void showLiveView(boolean showLiveView) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        LiveViewFragment liveViewFragment = findLiveViewFragment(fm);
        ImagePreviewFragment crImageFragment = findImageFragment(fm);

        // Both fragments are looked up by tag and must already be added, which onViewCreated
        // ensures before registering.
        if (showLiveView) {
            transaction.show(liveViewFragment);
            transaction.hide(crImageFragment);
        } else {
            transaction.hide(liveViewFragment);
            transaction.show(crImageFragment);
        }

        transaction.commit();
        fm.executePendingTransactions();
    }

    private AdvancedTripodFragment findAdvancedFragment(FragmentManager fm)
    {
        return (AdvancedTripodFragment) fm.findFragmentByTag(AdvancedTripodFragment.TAG);
    }
    
    private ThumbnailStripFragment findThumbnailFragment(FragmentManager fm) {
        return (ThumbnailStripFragment) fm
                .findFragmentByTag("ThumbnailStripFragment");
    }

    private ImagePreviewFragment findImageFragment(FragmentManager fm) {
        return (ImagePreviewFragment) fm.findFragmentByTag("CRImageFragment");
    }

    private LiveViewFragment findLiveViewFragment(FragmentManager fm) {
        return (LiveViewFragment) fm.findFragmentByTag("LiveViewFragment");
    }

    private PropertiesFragment findPropertiesFragment(FragmentManager fm) {
        return (PropertiesFragment) fm.findFragmentByTag(PropertiesFragment.TAG);
    }

    protected MainTabsFragment findTabsFragment(FragmentManager fm) {
        return (MainTabsFragment) fm.findFragmentByTag(MainTabsFragment.TAG);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LiveViewEvent liveViewEvent) {
        // Only reported states switch the view; requests are skipped.
        if (liveViewEvent.isRequest()) {
            return;
        }

        showLiveView(liveViewEvent.isEnabled());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MovieEvent movieEvent) {
        if (movieEvent.isRequest()) {
            return;
        }

        // Movie recording uses the same live view pane as live view.
        showLiveView(movieEvent.isEnabled());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlagHolder event)
    {
    	// The two panes this swaps exist only on tablets.
    	if (!ImageUtils.isTablet(getActivity()))
    		return;

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (event.flag)
        {
        	transaction.hide(findPropertiesFragment(getChildFragmentManager()));
        	transaction.show(findAdvancedFragment(getChildFragmentManager()));
        }
        else
        {
        	transaction.hide(findAdvancedFragment(getChildFragmentManager()));
        	transaction.show(findPropertiesFragment(getChildFragmentManager()));
        }
        
        // The commit is not executed at once, so the swap is applied on a later main-thread pass.
        transaction.commit();
    }
    
    public void updateVisibility() {
        FragmentManager fm = getChildFragmentManager();
        PropertiesFragment pf = findPropertiesFragment(fm);
        MainTabsFragment mtf = findTabsFragment(fm);

        // Neither pane is present, so there is nothing to show or hide.
        if (mtf == null && pf == null) {
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        // Client mode hides both the tabs and, where present, the properties pane; otherwise both
        // are shown.
        if (Preferences.isClientMode(getActivity())) {
            if (pf != null) {
                transaction.hide(pf);
            }
            transaction.hide(mtf);
        } else {
            if (pf != null) {
                transaction.show(pf);
            }
            transaction.show(mtf);
        }

        transaction.commit();
        fm.executePendingTransactions();
    }
}
