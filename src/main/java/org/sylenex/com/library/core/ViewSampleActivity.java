package org.sylenex.com.library.core;

import android.os.Bundle;

import org.sylenex.com.library.SylenexApplication;

/**
 * View Sample: the sample library, downloaded with the sample account, then the shelf.
 */
public class ViewSampleActivity extends FreeSampleActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		SylenexApplication.isSample = true;
		SylenexApplication.isSampleVisited = true;
		// Set before super.onCreate, so they already hold while FreeSampleActivity's onCreate
		// runs.
		super.onCreate(savedInstanceState);
	}
}
