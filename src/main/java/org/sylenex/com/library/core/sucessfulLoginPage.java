package org.sylenex.com.library.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

/**
 * Shown after a login: downloads the user's library, then opens the shelf.
 */
public class sucessfulLoginPage extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sucessful_login);
		LinearLayout ll = (LinearLayout) findViewById(R.id.Login_sucess);
		// The background is chosen for the orientation the screen has now.
		CommonFunctions.setBackground(ll, getResources().getConfiguration().orientation);

		// the user's own library, no longer the sample's
		SylenexApplication.isSample = false;
		// The extra is given to the task twice: once to its constructor and again as execute's
		// first argument.
		String newInstallation = getIntent().getStringExtra("newInstallation");
		// The trailing slash lets file names be appended straight onto the path, as SyncCovers
		// does with its own path.
		String path = SylenexApplication.installationPath + "/";
		new DownloadCoverPages(this, newInstallation, path).execute(newInstallation, path);
	}
}
