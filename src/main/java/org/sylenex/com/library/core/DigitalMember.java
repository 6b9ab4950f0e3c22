/*
 * Shows a web page in a WebView, chosen by SylenexApplication.pub_id and the "req" extra, with an
 * image that finishes the activity.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class DigitalMember extends Activity{
	WebView web;
	ImageView back_btn;
	Activity activity;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.digital_member);
		activity = this;
		
		back_btn = (ImageView)findViewById(R.id.digi_mem);
		back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
			activity.finish();} });
		
		
		web = (WebView)findViewById(R.id.digi_web);
		
		// Requires extras with a "req" string; it is only appended to the URL in the else branch.
		String reqtype = getIntent().getExtras().getString("req");
		String url = "";
		
		// pub_id is compared as a string; every other value takes the second URL.
		if (SylenexApplication.pub_id.equals("116")){
			url = "http://www.publisher.example/iPad/buy/?publication_id=116";
		}else{
			url = "http://www.publisher.example/droid/buy?pubid=128&osid=2&req="+reqtype;
		}
		
		Log.i("url::: ", ":: "+url);
		web.loadUrl(url);
		web.setWebViewClient(new HelloWebViewClient());
	}
	
	public class HelloWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	}
}
