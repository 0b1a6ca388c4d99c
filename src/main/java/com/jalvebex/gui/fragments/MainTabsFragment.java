/*
 * Builds the main tab bar and shows or hides its last two tabs, Tripod and Stack, from connection
 * events. onCreateView adds the tabs with those two last, shrinks every tab and hides both; the
 * sticky ConnectionHolder subscriber, registered in onResume after the view exists, then sets
 * their visibility. On phones a hidden AdvancedTripodFragment shares the tab content area, and
 * FlagHolder events swap it with the Tripod fragment.
 */
package com.jalvebex.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.bridge.Tripod;
import com.jalvebex.event.ConnectionHolder;
import com.jalvebex.event.FlagHolder;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.ImageUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainTabsFragment extends Fragment {
	public static String TAG = MainTabsFragment.class.getName();
	/**
	 * Both subscribers index its tab widget from the end, so Tripod and Stack must stay the last
	 * two tabs added.
	 */
	private FragmentTabHost tabHost;

	// EventBus
	@Override
	public void onResume() {
		super.onResume();
		// Registering replays the last sticky ConnectionHolder at once, so the tabs follow the
		// current connection on every resume.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * When connected, a StackShot found by the probe shows the Stack tab and leaves Tripod as it
	 * was; otherwise Stack is hidden and Tripod is shown only if Tripod.initTripod() returns true.
	 * Any other state clears the cached probe, so the next CONNECTED event probes the StackShot
	 * again.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEvent(ConnectionHolder data) {
		switch (data.getConnection()) {
			case CONNECTED:
				if (StackShotFragment.isStackShotConnected()) {
					tabHost.getTabWidget().getChildAt(
							tabHost.getTabWidget().getChildCount() - 1)
							.setVisibility(View.VISIBLE);
				} else {
					tabHost.getTabWidget()
							.getChildAt(tabHost.getTabWidget().getChildCount() - 1)
							.setVisibility(View.GONE);
					if (Tripod.initTripod()) {
						tabHost.getTabWidget()
								.getChildAt(tabHost.getTabWidget().getChildCount() - 2)
								.setVisibility(View.VISIBLE);
					} else {
						tabHost.getTabWidget()
								.getChildAt(tabHost.getTabWidget().getChildCount() - 2)
								.setVisibility(View.GONE);
					}
				}
				break;
			default:
				StackShotFragment.resetConnection();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(Resources.Layout.tabs_fragment, container, false);

		FragmentManager fragmentManager = getChildFragmentManager();
		tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		tabHost
				.setup(getActivity(), fragmentManager, Resources.Id.realtabcontent);

		// Tablets get no Camera tab, so tab indices differ by device and later code counts from
		// the end.
		if (!ImageUtils.isTablet(getActivity())) {
			tabHost.addTab(tabHost.newTabSpec("camera").setIndicator("Camera"),
			               PropertiesFragment.class, savedInstanceState);
		}

		tabHost.addTab(tabHost.newTabSpec(DataTabFragment.TAG).setIndicator("Data"),
		               DataTabFragment.class, savedInstanceState);
		tabHost
				.addTab(tabHost.newTabSpec(FocusTabFragment.TAG).setIndicator("Focus"),
				        FocusTabFragment.class, savedInstanceState);
		tabHost.addTab(tabHost.newTabSpec(TimerFragment.TAG).setIndicator("Timer"),
		               TimerFragment.class, savedInstanceState);
		tabHost.addTab(tabHost.newTabSpec(HdrFragment.TAG).setIndicator("HDR"),
		               HdrFragment.class, savedInstanceState);
		tabHost
				.addTab(tabHost.newTabSpec(TripodFragment.TAG).setIndicator("Tripod"),
				        TripodFragment.class, savedInstanceState);
		tabHost.addTab(tabHost.newTabSpec(StackShotFragment.TAG)
				.setIndicator("Stack"), StackShotFragment.class, savedInstanceState);

		// A view made again finds the Advanced Tripod fragment still in the child manager.
		if (!ImageUtils.isTablet(getActivity()) && fragmentManager.findFragmentByTag(AdvancedTripodFragment.TAG) == null) {
			// Add the Advanced Tripod fragment hidden, next to the tab content
			FragmentTransaction ft = fragmentManager.beginTransaction();
			Fragment atFragment = new AdvancedTripodFragment();
			// Added into the tab content container, so showing it covers the same area as the
			// Tripod tab.
			ft.add(Resources.Id.realtabcontent, atFragment, AdvancedTripodFragment.TAG);
			ft.hide(atFragment);
			ft.commit();
		}

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); ++i) {
			// The scaled height is truncated back to int: 96 becomes 72, 101 becomes 75.
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height *= 0.75;
			tabHost.getTabWidget().getChildAt(i).setPadding(0, 0, 0, 0);
		}

		// Both start hidden until the connection event arrives in onResume.
		tabHost.getTabWidget().getChildAt(tabHost.getTabWidget().getChildCount() - 1)
				.setVisibility(View.GONE);
		tabHost.getTabWidget().getChildAt(tabHost.getTabWidget().getChildCount() - 2)
				.setVisibility(View.GONE);
		return view;
	}

	/**
	 * Not sticky, so a flag posted while the fragment is paused is missed. Tablets return early
	 * because the Advanced Tripod fragment is only added on phones.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(FlagHolder data) {

		if (ImageUtils.isTablet(getActivity())) {
			return;
		}

		// Switch between the Tripod and the Advanced Tripod fragment
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment tripodLayout = fragmentManager.findFragmentByTag(TripodFragment.TAG);
		Fragment atFragment = fragmentManager.findFragmentByTag(AdvancedTripodFragment.TAG);

		if (data.flag) {
			// Advanced Tripod
			ft.show(atFragment);
			ft.hide(tripodLayout);
		} else {
			// Tripod
			ft.show(tripodLayout);
			ft.hide(atFragment);
		}
		ft.commit();
	}
}
