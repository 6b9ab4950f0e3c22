/*
 * Shows the post-login screen with a background chosen for the current orientation, then starts a
 * DownloadCoverPages task. The task gets flag "1" when Covers/Flag.txt is missing under the
 * installation path and "0" when it exists, plus that path with a trailing slash.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.io.File;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class FreeSampleActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.sucessful_login);
	    LinearLayout ll=(LinearLayout)findViewById(R.id.Login_sucess);
		int orientation =this.getResources().getConfiguration().orientation;
		CommonFunctions.setBackground(ll,orientation);

	    String syncpath = SylenexApplication.installationPath + "/";
		String updatesFlag = "1";

		// Only the existence of Flag.txt is checked, not its contents.
		if(!(new File(syncpath+"Covers/Flag.txt").exists()))
		{
		updatesFlag = "1";
		
		}
		else
			updatesFlag = "0";
		
	    DownloadCoverPages dcp = new DownloadCoverPages (FreeSampleActivity.this, updatesFlag, syncpath);
		dcp.execute(updatesFlag,syncpath);		
				
	}
}
