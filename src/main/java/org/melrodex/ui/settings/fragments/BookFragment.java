/*
 * Edits the open issue's settings through the fragment_book preference screen.
 */
package org.melrodex.ui.settings.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import org.melrodex.common.settings.SettingsManager;
import org.sylenex.com.library.R;

/**
 * The open issue's settings: its view mode.
 */
public class BookFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before addPreferencesFromResource, so the preferences load from and save to the
		// issue's own file, the one getBookSettings reads.
		getPreferenceManager().setSharedPreferencesName(SettingsManager.getBookSettingsName());
		addPreferencesFromResource(R.xml.fragment_book);
	}
}
