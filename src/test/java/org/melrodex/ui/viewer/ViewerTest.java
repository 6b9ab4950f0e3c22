/*
 * Tests the issue viewer on the sample issue HH0612, which has four pages: turning by touch,
 * keeping the page when the activity is recreated, opening on a search hit, errors for missing
 * issues, bookmarks, landscape page pairs and the book settings screen. tap sends the touches and
 * page reads the shown page label from the toolbar. goToPage takes a 0-based index while the label
 * and MPageNo count from 1, so goToPage(2) shows "Page 3 of 4".
 */
package org.melrodex.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.melrodex.core.HScrollController;
import org.melrodex.core.SinglePageController;
import org.melrodex.ui.settings.FragmentedSettingsActivity;
import org.melrodex.ui.settings.fragments.BookFragment;
import org.melrodex.ui.viewer.views.BookmarkList;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.sylenex.com.library.LibraryTestCase;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;

public class ViewerTest extends LibraryTestCase {

	/**
	 * Sends a down and an up at the same point 10 ms apart, which the viewer takes as a single
	 * tap.
	 */
	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	static String page(ViewerActivity viewer) {
		// The toolbar's first child holds the "Page n of m" label.
		return ((TextView) viewer.toolbar.getChildAt(0)).getText().toString();
	}

	@Test
	public void issueOpensOnItsFirstPageAndTurnsByTouch() {
		ViewerActivity viewer = start(ViewerActivity.class, downloadAndOpen("HH0612", "June 2012"));
		assertEquals("Page 1 of 4", page(viewer));
		assertTrue(ViewerActivityController.controller instanceof SinglePageController);
		int width = viewer.surface.getWidth();
		// A tap near the right edge turns forward and one near the left edge turns back.
		tap(viewer.surface, width - 5, 5);
		assertEquals("Page 2 of 4", page(viewer));
		tap(viewer.surface, 5, 5);
		assertEquals("Page 1 of 4", page(viewer));
		// A back tap on the first page leaves it unchanged.
		tap(viewer.surface, 5, 5);
		assertEquals("Page 1 of 4", page(viewer));
	}

	@Test
	public void turnedScreenKeepsThePage() {
		ActivityController<ViewerActivity> controller = controller(ViewerActivity.class, downloadAndOpen("HH0612", "June 2012"));
		ViewerActivityController.controller.goToPage(2);
		// recreate stands in for a screen turn; index 2 must still show page 3.
		controller.recreate();
		assertEquals("Page 3 of 4", page(controller.get()));
	}

	@Test
	public void searchHitOpensOnItsPageAndAMissingIssueIsTold() {
		Intent open = downloadAndOpen("HH0612", "June 2012");
		// MPageNo counts from 1, so 3 opens on "Page 3 of 4".
		ViewerActivity viewer = start(ViewerActivity.class, new Intent(open).putExtra("MPageNo", 3));
		assertEquals("Page 3 of 4", page(viewer));

		// An intent whose data points at a file that does not exist must bring the alert instead
		// of a page.
		viewer = start(ViewerActivity.class, new Intent(open).setData(Uri.parse("file:///nowhere/HH0612.pdf")));
		assertTrue(waitForAlert().startsWith("This issue can not be opened."));
		// An issue folder that is not on the device brings an alert whose positive button finishes
		// the viewer.
		viewer = start(ViewerActivity.class, new Intent(open).putExtra("folderName", "HH0311"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(viewer::isFinishing);
	}

	@Test
	public void bookmarksAreAddedListedOpenedAndRemoved() {
		ViewerActivity viewer = start(ViewerActivity.class, downloadAndOpen("HH0612", "June 2012"));
		View bookmarks = viewer.toolbar.getChildAt(1);
		bookmarks.performClick();
		assertEquals(View.VISIBLE, BookmarkList.searchlayout.getVisibility());
		ViewerActivityController.controller.goToPage(1);
		// Two taps on the same page leave one bookmark, so a page is not bookmarked twice.
		BookmarkList.addbookmark.performClick();
		BookmarkList.addbookmark.performClick();
		assertEquals(1, BookmarkList.data.size());
		View row = BookmarkList.adapter.getView(0, null, null);
		// The row names page index 1 as "Page 2" together with the issue title, and also has
		// detail text and a thumbnail.
		assertEquals("Page 2 - June 2012", ((TextView) row.findViewById(R.id.text)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.DetailText)).getText().length() > 0);
		assertTrue(((android.widget.ImageView) row.findViewById(R.id.image)).getDrawable() != null);

		ViewerActivityController.controller.goToPage(3);
		ListView list = (ListView) BookmarkList.searchlayout.findViewById(114);
		// Opening the bookmark from page index 3 goes back to page 2 and hides the list.
		list.performItemClick(null, 0, 0);
		assertEquals("Page 2 of 4", page(viewer));
		assertEquals(View.GONE, BookmarkList.searchlayout.getVisibility());

		// The row's remove button empties both the list data and the Bookmarks table.
		row.findViewById(R.id.bookmark_remove).performClick();
		assertEquals(0, BookmarkList.data.size());
		bookmarks.performClick();
		// The first click opens the list again and the second closes it.
		bookmarks.performClick();
		assertEquals(View.GONE, BookmarkList.searchlayout.getVisibility());
		android.database.Cursor c = SylenexApplication.openDatabase().rawQuery("select * from Bookmarks", null);
		assertEquals(0, c.getCount());
		c.close();
	}

	// In landscape an issue of PageMode 2 shows pages side by side: the first alone, then pairs.
	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsPagePairs() {
		ViewerActivity viewer = start(ViewerActivity.class, downloadAndOpen("HH0612", "June 2012"));
		assertTrue(ViewerActivityController.controller instanceof HScrollController);
		// Forward from the lone first page shows the pair that starts at page 2.
		tap(viewer.surface, viewer.surface.getWidth() - 5, 5);
		assertEquals("Page 2 of 4", page(viewer));
		ViewerActivityController.controller.goToPage(2);
		// Index 2 is page 3, which is the second half of the 2 and 3 pair, so the label stays on
		// page 2.
		assertEquals("Page 2 of 4", page(viewer));
		ViewerActivityController.controller.nextPage();
		assertEquals("Page 4 of 4", page(viewer));
		// a bookmark of page 3 opens its pair, pages 2 and 3
		BookmarkList.data.clear();
		// Sets the page number directly, so the bookmark records page 3.
		ViewerActivityController.currentPageNo = 3;
		BookmarkList.addbookmark.performClick();
		((ListView) BookmarkList.searchlayout.findViewById(114)).performItemClick(null, 0, 0);
		assertEquals("Page 2 of 4", page(viewer));
	}

	@Test
	public void bookSettingsPickTheViewMode() {
		ActivityController<ViewerActivity> controller = controller(ViewerActivity.class, downloadAndOpen("HH0612", "June 2012"));
		ViewerActivity viewer = controller.get();
		// The toolbar's third child opens the settings screen.
		viewer.toolbar.getChildAt(2).performClick();
		Intent settings = shadowOf(viewer).getNextStartedActivity();
		assertEquals(FragmentedSettingsActivity.class.getName(), settings.getComponent().getClassName());
		List<PreferenceActivity.Header> headers = new ArrayList<PreferenceActivity.Header>();
		FragmentedSettingsActivity screen = start(FragmentedSettingsActivity.class, settings);
		screen.onBuildHeaders(headers);
		assertEquals(BookFragment.class.getName(), headers.get(0).fragment);

		screen = start(FragmentedSettingsActivity.class,
				new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, BookFragment.class.getName()));
		BookFragment book = (BookFragment) screen.getFragmentManager().getFragments().get(0);
		((ListPreference) book.findPreference(viewer.getString(R.string.pref_book_viewmode_id)))
				.setValue(viewer.getString(R.string.pref_viewmode_horizontal_scroll));
		// The new view mode is applied when the viewer comes back, through pause and resume.
		controller.pause().resume();
		assertTrue(ViewerActivityController.controller instanceof HScrollController);

		controller.pause().stop().destroy();
		headers.clear();
		screen.onBuildHeaders(headers);
		// Once the viewer is destroyed, the settings screen lists no headers.
		assertEquals(0, headers.size());
	}
}
