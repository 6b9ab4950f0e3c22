/*
 * Builds the help popup as an overlay on the grid activity. A transparent root layout holds an
 * inner panel sized from the activity's static popupWidth and popupHeight. The panel stacks an
 * arrow, a top frame, a WebView showing the bundled help page, and a bottom frame, chained by
 * BELOW rules on view ids 60, 61 and 62. createHelpPopupList attaches the whole tree with
 * addContentView and keeps the root in helpPopupLayout1 so callers can later change its
 * visibility. Each call adds another overlay on top of the earlier ones.
 */
package org.sylenex.com.library.core;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class Help  {

	/**
	 * Root of the most recently built overlay; null until createHelpPopupList has run.
	 */
	public RelativeLayout helpPopupLayout1;
	public SylenexGridActivity mShelvesActivity;
	
	public Help (SylenexGridActivity sh)
	{
		mShelvesActivity = sh;
	}
	public void createHelpPopupList()
	{
		// root container 
		RelativeLayout helpPopupLayout = new RelativeLayout(mShelvesActivity);
    	LayoutParams helpPopupLayout_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	helpPopupLayout.setLayoutParams(helpPopupLayout_params);
    	helpPopupLayout.setPadding(0, 0, 10, 0);
    	helpPopupLayout.setBackgroundColor(Color.TRANSPARENT);
    	
    	// margin for the left including the popup width from main activity
    	int layout_width = 320;
    	// Wide screens put the arrow at 320 - 180 = 140. Below 600 it follows the popup width:
    	// with popupWidth 200, layout_width becomes 230 and marginLeft 255.
    	int marginLeft = layout_width - 180;
    	if(SylenexGridActivity.currentScreenWidth<600)
    	{
            layout_width = 30 + SylenexGridActivity.popupWidth;
            marginLeft = layout_width + 25;
    	}
    	
    	//popup containing the web view 
		RelativeLayout helpPopupLayout2 = new RelativeLayout(mShelvesActivity);
		// The panel width is popupWidth + 100 on every screen; layout_width is only used for the
		// arrow offset. Narrow screens also pin the panel to the right edge of the root.
		LayoutParams helpPopupLayout2_params = new LayoutParams(100+SylenexGridActivity.popupWidth, LayoutParams.WRAP_CONTENT);
		if(SylenexGridActivity.currentScreenWidth<600)
    	{
			helpPopupLayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	}
		helpPopupLayout2.setLayoutParams(helpPopupLayout2_params);
		helpPopupLayout.addView(helpPopupLayout2, helpPopupLayout2_params);
		
		//up arrow 
		LayoutParams arrowUp_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The vertical offset is shared through main.topMargin rather than computed here.
		int marginTop = main.topMargin;
		arrowUp_params.setMargins(marginLeft, marginTop, 0, 0);
		ImageView up = new ImageView(mShelvesActivity);
		up.setLayoutParams(arrowUp_params);
		up.setBackgroundResource(R.drawable.quickaction_arrow_up);
		helpPopupLayout2.addView(up);
		// Ids 60, 61 and 62 are what the BELOW rules further down refer to, so they must stay
		// distinct among the panel's children and match those rules.
		up.setId(60);
		// Setting a listener, even a null one, marks the view clickable, so taps on the arrow are
		// consumed instead of reaching the shelves underneath.
		up.setOnClickListener(null);
		
	    // top frame of the popup 
		ImageView header = new ImageView(mShelvesActivity);
		LayoutParams header_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		header_params.addRule(RelativeLayout.BELOW,60);
		header_params.setMargins(10, 0, 0, 0);
		header.setLayoutParams(header_params);
		header.setBackgroundResource(R.drawable.quickaction_top_frame);
		helpPopupLayout2.addView(header);
		header.setId(61);
		header.setOnClickListener(null);
		
		// The help content is given a fixed height of popupHeight + 50 pixels and scrolls inside
		// the WebView.
		LayoutParams webView_params = new LayoutParams(LayoutParams.WRAP_CONTENT, 50+SylenexGridActivity.popupHeight);
		webView_params.setMargins(10, 0, 0, 0);
		webView_params.addRule(RelativeLayout.BELOW,61);
        WebView webView = new WebView(mShelvesActivity);
        webView.setLayoutParams(webView_params);
        webView.setId(62);
        webView.loadUrl("file:///android_asset/help.html");
        helpPopupLayout2.addView(webView,webView_params);
        
        ImageView footer = new ImageView(mShelvesActivity );
        LayoutParams footer_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footer_params.addRule(RelativeLayout.BELOW, 62);
        footer_params.setMargins(10, 0, 0, 0);
		footer.setLayoutParams(footer_params);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		footer.setOnClickListener(null);
		helpPopupLayout2.addView(footer, footer_params);
		
		
        // The tree is attached only after it is fully assembled, as a new layer above the
        // activity's existing content.
        mShelvesActivity.addContentView(helpPopupLayout, helpPopupLayout_params);
        helpPopupLayout.setVisibility(View.VISIBLE);
        helpPopupLayout1 = helpPopupLayout;
	}
}
