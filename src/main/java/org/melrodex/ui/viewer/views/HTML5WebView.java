package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of the HTML and slide show popups. The page reports its video's address and
 * time through the popups' JavaScript interface.
 */
public class HTML5WebView extends WebView {

	public String videoUrl;
	public int currTime;

	public HTML5WebView(Context context) {
		super(context);
	}
}
