package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of the embedded frame popup.
 */
public class HTML5WebViewForIFrame extends WebView {

	public HTML5WebViewForIFrame(Context context) {
		super(context);
	}
}
