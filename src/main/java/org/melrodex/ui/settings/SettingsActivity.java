package org.melrodex.ui.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import org.melrodex.ui.settings.fragments.BookFragment;

/**
 * The settings screen: headers, each opening its fragment.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs the subclass hook only after super.onCreate has built the headers.
		onCreate();
	}

	// For the subclass's own set up, after the headers are built.
	protected void onCreate() {
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only BookFragment may be opened from a header. Any other fragment name is refused.
		return BookFragment.class.getName().equals(fragmentName);
	}
}
