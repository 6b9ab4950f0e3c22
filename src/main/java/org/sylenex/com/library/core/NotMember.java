/*
 * Shows a page whose background follows the current orientation, with a back image that finishes
 * the activity and a WebView that loads a fixed web address.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.R;

public class NotMember extends Activity  
{
	
	 WebView web;
	 ImageView back_btn;
	 Activity activity;
	int orientation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.digital_member);
		orientation =this.getResources().getConfiguration().orientation;
		RelativeLayout ll = (RelativeLayout)findViewById(R.id.digi_mem_layout);
		CommonFunctions.setBackground(ll,orientation);
	    
	    // Kept in a field so the anonymous click listener can finish this activity.
	    activity = this;
	    
	    back_btn = (ImageView)findViewById(R.id.digi_mem);
	    back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	    
	    // The WebView comes from the digital_member layout, so it exists only after setContentView
	    // has run.
	    web = (WebView)findViewById(R.id.digi_web);
        web.loadUrl("http://www.google.com");

        
	}

}
