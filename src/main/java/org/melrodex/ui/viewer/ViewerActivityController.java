package org.melrodex.ui.viewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import org.melrodex.common.settings.SettingsManager;
import org.melrodex.core.AbstractViewController;
import org.melrodex.core.HScrollController;
import org.melrodex.core.SinglePageController;
import org.melrodex.core.models.DocumentModel;
import org.sylenex.com.library.R;

/**
 * The page controller in use and the page it shows.
 */
public class ViewerActivityController {

	public static AbstractViewController controller;
	public static int currentPageNo;

	// The view mode setting picks the controller; without one, an issue whose PageMode is
	// 2 shows two pages side by side in landscape.
	public static AbstractViewController createController(Context context, DocumentModel model) {
		SharedPreferences book = SettingsManager.getBookSettings();
		String mode = book == null ? null : book.getString(context.getString(R.string.pref_book_viewmode_id), null);
		boolean twoPages;
		if (mode != null)
			twoPages = mode.equals(context.getString(R.string.pref_viewmode_horizontal_scroll));
		else
			twoPages = ViewerActivity.pageMode == 2
					&& context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		return twoPages ? new HScrollController(model) : new SinglePageController(model);
	}
}
