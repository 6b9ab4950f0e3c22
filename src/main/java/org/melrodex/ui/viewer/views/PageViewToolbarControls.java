/*
 * Builds a light grey bar holding a page label and two image buttons. One button toggles the
 * bookmark list, and the other opens the settings screen, whose book settings the viewer applies
 * when it resumes. The viewer calls showPage on each page change to refresh the label.
 */
package org.melrodex.ui.viewer.views;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.melrodex.ui.settings.FragmentedSettingsActivity;
import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.R;

/**
 * The viewer's toolbar: the page number, the bookmarks control and the book settings control.
 */
public class PageViewToolbarControls extends LinearLayout {

	public static boolean contentFlag;
	private final TextView pageText;

	public PageViewToolbarControls(final ViewerActivity activity) {
		super(activity);
		setBackgroundColor(Color.LTGRAY);
		pageText = new TextView(activity);
		pageText.setTextColor(Color.BLACK);
		// A width of 0 with weight 1 makes the label take whatever room the two buttons leave.
		addView(pageText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		ImageView bookmarks = new ImageView(activity);
		bookmarks.setImageResource(R.drawable.bookmark);
		bookmarks.setContentDescription("Bookmarks");
		bookmarks.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Flips between visible and gone, so each tap opens or closes the list.
				// BookmarkList's static layout must exist by the first tap.
				BookmarkList.searchlayout.setVisibility(
						BookmarkList.searchlayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		addView(bookmarks);

		ImageView settings = new ImageView(activity);
		settings.setImageResource(R.drawable.settings);
		settings.setContentDescription("Settings");
		settings.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, FragmentedSettingsActivity.class));
			}
		});
		addView(settings);
	}

	/**
	 * pageNo counts from 1, as currentPageNo does, for example "Page 3 of 20".
	 */
	public void showPage(int pageNo, int pageCount) {
		pageText.setText("Page " + pageNo + " of " + pageCount);
	}
}
