/*
 * Shows a full-screen help image chosen by orientation. It closes on the close button, on a tap
 * anywhere on the layout, on the back key, or on any configuration change. The first three also
 * clear SylenexApplication.showHelpScreen, while a configuration change finishes without touching
 * it. The static helpActivity points at the latest created instance, and every close path finishes
 * through it.
 */
package org.sylenex.com.library.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class LibraryHelp extends Activity 
{
	public static LibraryHelp helpActivity;
	int orientation;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_help);
		helpActivity = this;
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.library_help);
		orientation = getResources().getConfiguration().orientation;
		// orientation must be read before this call, because setBackground picks the portrait
		// image and otherwise falls back to the landscape one.
		setBackground(layout);
		Button close = (Button)findViewById(R.id.closeBtn);
		
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SylenexApplication.showHelpScreen = false;
				helpActivity.finish();
			}
		});
		
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SylenexApplication.showHelpScreen = false;
				helpActivity.finish();
			}
		});
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		Log.i("onConfigurationChanged", "finish");
		// Because the activity finishes here rather than redrawing, a rotation drops the help
		// screen instead of switching to the other orientation's image.
		helpActivity.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Log.i("back", "pressed");
			SylenexApplication.showHelpScreen = false;
			helpActivity.finish();
		}
		// The back event is still passed to super after finishing.
		return super.onKeyDown(keyCode, event);	
	}
	public void setBackground(RelativeLayout layout)
	{
		if(orientation == Configuration.ORIENTATION_PORTRAIT)
			layout.setBackgroundResource(R.drawable.help_library_port);
		else
			layout.setBackgroundResource(R.drawable.help_library_land);
	}
	
}
