/*
 * Tests the shelf screen, a grid of issue covers with popup lists for Sort, Download, Search,
 * Delete, Sync and Help, by driving one activity through a Robolectric controller. Helpers walk
 * view trees to find a popup's ListView or a TextView by its text prefix, read issue titles from
 * the grid adapter's cursor, tap covers to queue downloads and wait for them, and count database
 * rows. The tests read and write static fields of SylenexGridActivity, DownloadListActivity and
 * OuterSearchList, so each check sees whatever the previous step left there. The setup opens the
 * shelf first, and menu must open the menu popup before it picks a row.
 */
package org.sylenex.com.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.melrodex.ui.viewer.ViewerActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPowerManager;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.LibraryTestCase;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.core.ChangePassword;
import org.sylenex.com.library.core.DownloadListActivity;
import org.sylenex.com.library.core.OuterSearchList;
import org.sylenex.com.library.core.validateUser;

public class ShelfTest extends LibraryTestCase {

	/**
	 * Kept so a test can pause and resume the shelf; shelf is the activity this controller built.
	 */
	private ActivityController<SylenexGridActivity> controller;
	private SylenexGridActivity shelf;

	@Before
	public void openTheShelf() {
		controller = openShelf();
		shelf = controller.get();
		shadowOf(shelf).getNextStartedActivity(); // the help screen of a first shelf
	}

	// The menu popup's entry, then the row of the popup it opens.
	private void menu(String label) {
		// Menu item 0 opens the menu popup, and the row is picked only after that click.
		shadowOf(shelf).clickMenuItem(0);
		choose(shelf.menuList.menulayout1, label);
	}

	/**
	 * Depth-first search that returns the first ListView in the tree, the view itself included, or
	 * null when there is none.
	 */
	private static ListView list(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = list(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Items are compared with equals, so the adapter's items must be the label strings themselves;
	 * the first match is clicked by position with a null view and id 0, and a missing label fails
	 * the test.
	 */
	private static void choose(View popup, String label) {
		// A popup with no ListView gives null here, and the loop below then throws
		// NullPointerException.
		ListView l = list(popup);
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (label.equals(l.getAdapter().getItem(i))) {
				l.performItemClick(null, i, 0);
				return;
			}
		fail("no row " + label);
	}

	/**
	 * The same depth-first walk as list, but it matches the first TextView whose text starts with
	 * prefix; callers check the result for null or read its visibility.
	 */
	private static TextView text(View view, String prefix) {
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = text(((ViewGroup) view).getChildAt(i), prefix);
				if (found != null)
					return found;
			}
		return null;
	}

	private static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < SylenexGridActivity.grid.getAdapter().getCount(); i++) {
			// Column 1 of each cursor row is the issue title; rows titled "Empty" are the blank
			// covers that pad the grid and are skipped.
			String title = ((Cursor) SylenexGridActivity.grid.getAdapter().getItem(i)).getString(1);
			if (!title.equals("Empty"))
				titles.add(title);
		}
		// The padded count must fill whole grid rows: with 4 columns, 12 cells pass and 10 fail.
		assertEquals(0, SylenexGridActivity.grid.getAdapter().getCount() % SylenexGridActivity.noOfCol);
		return titles;
	}

	private static View cover(String folder) {
		// The grid lays out its children asynchronously, so the lookup waits until at least one
		// exists.
		waitFor(() -> SylenexGridActivity.grid.getChildCount() > 0);
		for (int i = 0; i < SylenexGridActivity.grid.getChildCount(); i++) {
			View v = SylenexGridActivity.grid.getChildAt(i);
			// Only laid-out children are searched, so a cover that is off screen ends in the
			// AssertionError below.
			if (folder.equals(((BookViewHolder) v.getTag()).folderPath))
				return v;
		}
		throw new AssertionError("no cover " + folder);
	}

	private static int count(String query) {
		// A fresh handle is opened for each query, and both the cursor and the database are closed
		// before the row count is returned.
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor c = db.rawQuery(query, null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	// Taps on the covers, one after the other, queue their issues; they download in turn, and
	// the last one's onPostExecute (which refreshes the lists) has run once none is pending.
	private static void download(String... folders) {
		// The expected size of data once every tap has queued its row: with 0 existing rows and
		// two folders this is 2, and the wait then checks data.get(1).
		int rows = DownloadListActivity.data.size() + folders.length;
		for (String folder : folders)
			cover(folder).findViewById(R.id.coverIcon).performClick();
		// The && short-circuits, so data.get(rows - 1) is read only after the size check has
		// passed.
		waitFor(() -> DownloadListActivity.data.size() == rows && DownloadListActivity.data.get(rows - 1).mComplete
				&& DownloadListActivity.down.downloadCount == 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the lists lay out their new rows
	}

	// A row's flag, once the download that set it has ended: its onPostExecute, which reads the
	// row, releases the wake lock.
	private static void waitForRow(BooleanSupplier flag) {
		// getLatestWakeLock is the most recently created wake lock, which is the newest
		// download's.
		waitFor(() -> flag.getAsBoolean() && !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	// A download row's text, each of whose lines fits its column.
	private static String row(int i) {
		// Row i is the i-th laid-out child of the list, so that row must be on screen; each line
		// is measured in pixels with the text view's own paint.
		TextView text = (TextView) DownloadListActivity.mainList.getChildAt(i).findViewById(R.id.text);
		for (String line : text.getText().toString().split("\n"))
			assertTrue(line, text.getPaint().measureText(line) <= text.getWidth());
		return text.getText().toString();
	}

	// The publisher releases the later issue (stubs/data/catalogue.txt tells how).
	private void release() throws Exception {
		// Copies the later issue folders and covers into the served data and appends the later
		// catalogue lines, so the next Sync finds HH0413.
		copy(new File(data, "later/issues").toPath(), new File(data, "issues").toPath());
		copy(new File(data, "later/covers").toPath(), new File(data, "covers").toPath());
		java.nio.file.Files.write(new File(data, "catalogue.txt").toPath(),
				java.nio.file.Files.readAllLines(new File(data, "later/catalogue.txt").toPath()),
				java.nio.file.StandardOpenOption.APPEND);
	}

	@Test
	public void shelfShowsCoversNewestFirstAndSortsByYear() throws Exception {
		// Titles come back newest first, with the blank padding covers left out.
		assertEquals(List.of("January 2013", "June 2012", "March 2011"), titles());
		View cover = cover("HH0113");
		assertEquals("January 2013", ((TextView) cover.findViewById(R.id.Coverlabel)).getText().toString());
		assertEquals("Pages 4", ((TextView) cover.findViewById(R.id.pages)).getText().toString());
		assertEquals(View.VISIBLE, cover.findViewById(R.id.download_icon).getVisibility());
		// the grid's filter keeps the books whose title holds the text
		BooksAdapter adapter = (BooksAdapter) SylenexGridActivity.grid.getAdapter();
		// Calls the adapter's filter query directly, without going through a Filter.
		Cursor june = adapter.runQuery("June");
		assertEquals(1, june.getCount());
		june.moveToFirst();
		assertEquals("June 2012", june.getString(1));
		// a blank cover's view, reused for a book, shows its pages and download icon
		View reused = adapter.getView(0, adapter.getView(3, null, SylenexGridActivity.grid), SylenexGridActivity.grid);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.pages).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.download_icon).getVisibility());
		// a cover file that is not a picture shows none (as on a device, it decodes to null)
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Position 0 is HH0113, the newest issue, so the view built next reads this empty
		// thumbnail.
		Files.write(new File(SylenexApplication.installationPath + "/Covers/Thumb_HH0113.jpg").toPath(), new byte[0]);
		ImageView broken = (ImageView) adapter.getView(0, null, SylenexGridActivity.grid).findViewById(R.id.coverIcon);
		assertNull(((BitmapDrawable) broken.getDrawable()).getBitmap());

		// Sort opens the year list; choosing 2012 narrows the grid, and "All" brings back all
		// three issues.
		menu("Sort");
		assertEquals(View.VISIBLE, SylenexGridActivity.yearList.yearlayout1.getVisibility());
		choose(SylenexGridActivity.yearList.yearlayout1, "2012");
		assertEquals(List.of("June 2012"), titles());
		menu("Sort");
		choose(SylenexGridActivity.yearList.yearlayout1, "All");
		assertEquals(3, titles().size());
	}

	@Test
	public void tappedCoversAreDownloadedInTurnAndOpen() {
		// The taps queue in this order, so row 0 is June 2012 and row 1 is January 2013.
		download("HH0612", "HH0113");
		String issue = SylenexApplication.installationPath + "/Pages/HH0612/";
		assertTrue(new File(issue + "HH0612.pdf").exists());
		assertTrue(new File(issue + "thumb/HH06120002.jpg").exists());
		// A finished download marks the issue and writes its page, title, link and PDF rows: 4
		// page copies and 4 titles for a 4-page issue, 3 links and one PdfIssueInfo row with
		// PageMode 2.
		assertEquals(1, count("select * from IssueInfo where IssueFolderPath='HH0612' and Isdownloaded=1"));
		assertEquals(4, count("select * from IssueCopy where IssueFolderPath='HH0612'"));
		assertEquals(4, count("select * from PageTitle where IssueFolderPath='HH0612'"));
		assertEquals(3, count("select * from LinkInfo where IssueFolderPath='HH0612'"));
		assertEquals(1, count("select * from PdfIssueInfo where IssueFolderPath='HH0612' and PageMode=2"));

		menu("Download");
		assertEquals(View.VISIBLE, SylenexGridActivity.downloadList.downloadlayout1.getVisibility());
		assertEquals("June 2012\nDownload Complete.", row(0));
		assertEquals("January 2013\nDownload Complete.", row(1));
		// Read on a finished row starts ViewerActivity with the PDF's file URI and drops that row
		// from data, which leaves only January's row.
		DownloadListActivity.mainList.getChildAt(0).findViewById(R.id.view).performClick();
		Intent viewer = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("file://" + issue + "HH0612.pdf", viewer.getData().toString());
		assertEquals(1, DownloadListActivity.data.size());
		// a downloaded issue's view, reused for one not downloaded, shows its download icon
		BooksAdapter adapter = (BooksAdapter) SylenexGridActivity.grid.getAdapter();
		// Position 1 (June 2012, downloaded) supplies the convertView for position 2 (March 2011,
		// not downloaded).
		View reused = adapter.getView(2, adapter.getView(1, null, SylenexGridActivity.grid), SylenexGridActivity.grid);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.download_icon).getVisibility());

		// a downloaded cover opens the viewer
		cover("HH0612").findViewById(R.id.coverIcon).performClick();
		viewer = shadowOf(shelf).getNextStartedActivity();
		assertEquals("HH0612", viewer.getStringExtra("folderName"));
		assertEquals("file://" + issue + "HH0612.pdf", viewer.getData().toString());
	}

	@Test
	public void downloadErrorsShowInTheirRow() throws Exception {
		// With the issue's folder moved away on the stub publisher, the download ends in a server
		// error.
		new File(data, "issues/HH0311").renameTo(new File(data, "gone"));
		cover("HH0311").findViewById(R.id.coverIcon).performClick();
		waitForRow(() -> DownloadListActivity.data.get(0).mServerError);
		TextView row = (TextView) DownloadListActivity.mainList.getAdapter().getView(0, null, null).findViewById(R.id.text);
		assertTrue(row.getText().toString().contains("Server not responding"));
		// Tapping an error row removes its entry.
		DownloadListActivity.mainList.performItemClick(null, 0, 0);
		assertEquals(0, DownloadListActivity.data.size());
		// the publisher has no content for the issue yet
		new File(data, "issues/HH0311").mkdir();
		cover("HH0311").findViewById(R.id.coverIcon).performClick();
		waitForRow(() -> DownloadListActivity.data.get(0).mServerError);
		DownloadListActivity.mainList.performItemClick(null, 0, 0);
		assertEquals(0, DownloadListActivity.data.size());

		// The port is kept so the restarted server answers at the same address the app already
		// uses.
		int port = server.port();
		server.stop();
		cover("HH0113").findViewById(R.id.coverIcon).performClick();
		waitForRow(() -> DownloadListActivity.data.get(0).mInternetError);
		row = (TextView) DownloadListActivity.mainList.getAdapter().getView(0, null, null).findViewById(R.id.text);
		assertTrue(row.getText().toString().contains("Internet connection lost."));
		server = org.sylenex.stubs.PublisherServer.start(port, data);
		// With the server back, tapping the Internet-error row retries it, and the retry
		// completes.
		DownloadListActivity.mainList.performItemClick(null, 0, 0);
		waitForRow(() -> DownloadListActivity.data.get(0).mComplete);

		// an error row after a finished one: a row view recycled from the finished one offers no
		// Read or Remove, and a tap drops the entry
		cover("HH0311").findViewById(R.id.coverIcon).performClick();
		waitForRow(() -> DownloadListActivity.data.get(1).mServerError);
		ListView rows = DownloadListActivity.mainList;
		// The finished row's view is passed in as convertView for the error row.
		View recycled = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
		assertEquals(View.INVISIBLE, recycled.findViewById(R.id.view).getVisibility());
		assertEquals(View.INVISIBLE, recycled.findViewById(R.id.remove).getVisibility());
		rows.performItemClick(null, 1, 0);
		// Only the finished row stays in data.
		assertEquals(1, DownloadListActivity.data.size());
	}

	@Test
	public void searchFindsDownloadedPages() {
		download("HH0612");
		menu("Search");
		OuterSearchList.searchEdit.setText("hearing aids");
		OuterSearchList.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Search results are shown in the first ListView inside the search popup.
		ListView results = list(SylenexGridActivity.searchList.searchlayout1);
		assertEquals(1, results.getAdapter().getCount());
		View row = results.getAdapter().getView(0, null, results);
		assertEquals("Page 2 - June 2012", ((TextView) row.findViewById(R.id.text)).getText().toString());
		// The detail text under a result holds no more than 50 characters.
		assertTrue(((TextView) row.findViewById(R.id.DetailText)).getText().length() <= 50);

		results.performItemClick(null, 0, 0);
		Intent viewer = shadowOf(shelf).getNextStartedActivity();
		// The viewer intent carries the hit's page number, the search key and the issue folder.
		assertEquals(2, viewer.getIntExtra("MPageNo", 0));
		assertEquals("hearing aids", viewer.getStringExtra("searchKey"));
		assertEquals("HH0612", viewer.getStringExtra("folderName"));

		OuterSearchList.searchEdit.setText("zebra");
		// Enter sent as a key event searches just as the IME search action does.
		OuterSearchList.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(0, results.getAdapter().getCount());
		assertEquals(View.VISIBLE, text(SylenexGridActivity.searchList.searchlayout1, "No result found for \"zebra\".").getVisibility());
		OuterSearchList.searchEdit.setText("hearing");
		OuterSearchList.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search for "hearing" followed by an empty search leaves the list empty; searching
		// "hearing" again shows the hit again.
		OuterSearchList.searchEdit.setText("");
		OuterSearchList.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(0, results.getAdapter().getCount());
		OuterSearchList.searchEdit.setText("hearing");
		OuterSearchList.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, results.getAdapter().getCount());

		// an issue whose folder is gone goes to the viewer with no file, and the viewer tells so
		CommonFunctions.deleteDir(new File(SylenexApplication.installationPath + "/Pages/HH0612"));
		results.performItemClick(null, 0, 0);
		// With the issue's folder deleted, the intent's data is just the file scheme with no path.
		assertEquals("file://", shadowOf(shelf).getNextStartedActivity().getData().toString());
		cover("HH0612").findViewById(R.id.coverIcon).performClick();
		assertEquals("file://", shadowOf(shelf).getNextStartedActivity().getData().toString());
	}

	@Test
	public void deleteRemovesADownloadedIssue() {
		menu("Delete");
		// Before any download, the Delete popup shows only its placeholder text.
		assertTrue(text(SylenexGridActivity.deleteList.deletelayout1, "No Downloaded Items.") != null);
		download("HH0612");
		// The finished download refreshes the Delete popup, which now shows its list header.
		assertTrue(text(SylenexGridActivity.deleteList.deletelayout1, "Download issue list") != null);
		// A search is run first so the test can later check that the delete also empties the
		// search results.
		menu("Search");
		OuterSearchList.searchEdit.setText("hearing");
		OuterSearchList.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		menu("Delete");
		ListView downloaded = list(SylenexGridActivity.deleteList.deletelayout1);
		assertEquals(1, downloaded.getAdapter().getCount());
		downloaded.performItemClick(null, 0, 0);
		// Deletion runs only after the dialog's positive button, and the folder is removed
		// asynchronously, so the test waits for it to go.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !new File(SylenexApplication.installationPath + "/Pages/HH0612").exists());

		// HH0612 was the only download, so no IssueCopy rows remain, while the issue itself stays
		// in IssueInfo, flagged as not downloaded.
		assertEquals(0, count("select * from IssueCopy"));
		assertEquals(1, count("select * from IssueInfo where IssueFolderPath='HH0612' and Isdownloaded=0"));
		assertEquals(0, downloaded.getAdapter().getCount());
		assertEquals(0, list(SylenexGridActivity.searchList.searchlayout1).getAdapter().getCount());
		assertEquals(View.VISIBLE, cover("HH0612").findViewById(R.id.download_icon).getVisibility());
	}

	// More issues are queued than the download list shows rows: each one still downloads.
	@Test
	public void queuedIssuesPastTheShownRowsDownload() throws Exception {
		release();
		menu("Sync");
		// The Sync dialog is consumed so it doesn't block the cover taps that follow.
		waitForAlert();
		download("HH0413", "HH0113", "HH0612", "HH0311");
		assertTrue(DownloadListActivity.mainList.getChildCount() < 4);
		assertEquals(4, count("select * from IssueInfo where Isdownloaded=1"));
	}

	@Test
	public void syncAddsNewReleases() throws Exception {
		// After release and Sync the publisher offers four issues, and the new cover's thumbnail
		// is saved.
		release();
		menu("Sync");
		assertEquals("New issues are added to the library.", waitForAlert());
		assertEquals(List.of("April 2013", "January 2013", "June 2012", "March 2011"), titles());
		assertTrue(new File(SylenexApplication.installationPath + "/Covers/Thumb_HH0413.jpg").exists());
		menu("Sync");
		// A second Sync with nothing new reports so, and with the server stopped it reports a
		// server error.
		assertEquals("No new issues.", waitForAlert());
		server.stop();
		menu("Sync");
		assertTrue(waitForAlert().startsWith("Server not responding"));
	}

	@Test
	public void helpListOpensHelpAndChangePassword() {
		menu("Help");
		// Change Password in the help popup starts ChangePassword.
		choose(SylenexGridActivity.helpList.helplayout1, "Change Password");
		assertEquals(ChangePassword.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());

		menu("Help");
		choose(SylenexGridActivity.helpList.helplayout1, "Help");
		Intent help = shadowOf(shelf).getNextStartedActivity();
		assertEquals(LibraryHelp.class.getName(), help.getComponent().getClassName());
		// Each close finishes the screen, so a fresh LibraryHelp is started from the same intent
		// for each of the three ways out: the close button, a tap on the help view, and Back.
		LibraryHelp screen = start(LibraryHelp.class, help);
		screen.findViewById(R.id.closeBtn).performClick();
		assertTrue(screen.isFinishing());
		screen = start(LibraryHelp.class, help);
		screen.findViewById(R.id.library_help).performClick();
		assertTrue(screen.isFinishing());
		screen = start(LibraryHelp.class, help);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());

		// back on the shelf, the help page shows
		controller.pause().resume();
		assertEquals(View.VISIBLE, shelf.helpPopup.helpPopupLayout1.getVisibility());
		// The WebView inside the help popup has loaded the help page from the app's assets.
		WebView page = (WebView) shelf.helpPopup.helpPopupLayout1.findViewById(62);
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
		// The menu key hides the help popup.
		shadowOf(shelf).clickMenuItem(0);
		assertEquals(View.GONE, shelf.helpPopup.helpPopupLayout1.getVisibility());
	}

	@Test
	public void sampleHelpListOffersLogin() {
		// isSample is set before the shelf is built, and shelf is replaced by the new activity so
		// that shadowOf(shelf) reads it; in a sample, the help list offers Login, which starts
		// validateUser and finishes the shelf.
		SylenexApplication.isSample = true;
		shelf = start(SylenexGridActivity.class, new Intent());
		menu("Help");
		choose(SylenexGridActivity.helpList.helplayout1, "Login");
		assertEquals(validateUser.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shelf.isFinishing());
	}
}
