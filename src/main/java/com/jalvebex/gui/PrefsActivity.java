package com.jalvebex.gui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.jalvebex.gui.fragments.PrefsFragment;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.Preferences;
import com.dropbox.core.android.Auth;

/**
 * Activity to show the preferences screen. Functionality is in the contained 
 * PrefsFragment.
 *
 */
public class PrefsActivity extends Activity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Resources.Layout.prefslayout);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		PrefsFragment prefsFragment = createFragment();
		ft.replace(Resources.Id.prefslayout, prefsFragment);
		ft.commit();
		// Runs the transaction now, so the fragment is attached before onCreate returns.
		fm.executePendingTransactions();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only when no token is stored yet: a finished Dropbox sign-in is picked up on return to
		// this screen, whose Dropbox entry then names the logout. A null token means none
		// completed.
		if (Preferences.getDropboxToken(this) == null) {
			String accessToken = Auth.getOAuth2Token();
			if (accessToken != null) {
				Preferences.setDropboxToken(this, accessToken);
				((PrefsFragment) getFragmentManager().findFragmentById(Resources.Id.prefslayout)).findPreference(getString(Resources.Strings.PREF_DROPBOX_SETTINGS)).setSummary("Log Out");
			}
		}
	}
	
	/**
	 * Subclasses can override this to supply a different PrefsFragment.
	 */
	protected PrefsFragment createFragment() {
		return new PrefsFragment();
	}

}
