package org.sylenex.com.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import java.io.File;

import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.core.DeleteList;
import org.sylenex.com.library.core.DownloadListActivity;
import org.sylenex.com.library.core.Help;
import org.sylenex.com.library.core.HelpList;
import org.sylenex.com.library.core.MenuList;
import org.sylenex.com.library.core.OuterSearchList;
import org.sylenex.com.library.core.YearList;
import org.sylenex.com.library.core.main;

/**
 * The shelf: a grid of the library's issue covers, with the menu popup on the action bar and the
 * popups it opens (year sort, help, delete, downloads and search). A flag set to false marks its
 * popup as open.
 */
public class SylenexGridActivity extends Activity {

	public static SylenexGridActivity mShelvesActivity;
	public static GridView grid;
	public static int popupWidth, popupHeight, noOfCol, noOfRows, currentScreenWidth, android_version;
	public static String currentYearSelected = "All";
	public static boolean menuflag = true, yearflag = true, helpflag = true, helpPopupflag = true,
			deleteflag = true, showflag = true, searchflag = true;
	public static HelpList helpList;
	public static YearList yearList;
	public static DeleteList deleteList;
	public static DownloadListActivity downloadList;
	public static OuterSearchList searchList;
	MenuList menuList;
	Help helpPopup;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private boolean mPendingCoversUpdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setupViews, because hideAllLists reads the popups through it.
		mShelvesActivity = this;
		android_version = Build.VERSION.SDK_INT;
		setContentView(R.layout.bookshelf_layout);
		grid = (GridView) findViewById(R.id.ImageGrid);

		// As many covers as DownloadCoverPages.addBlankRecords pads the shelf with.
		Display display = getWindowManager().getDefaultDisplay();
		float width = display.getWidth();
		float height = display.getHeight();
		if (android_version > Build.VERSION_CODES.HONEYCOMB)
			height += 48;
		currentScreenWidth = display.getWidth();
		// Columns come from the longer side and rows from the shorter, so both counts stay the
		// same when the screen is turned.
		noOfCol = Math.round(Math.max(width, height) / main.divFactor);
		noOfRows = Math.round(Math.min(width, height) / (main.coverHeight + main.labelWidth + main.topPadding));
		popupWidth = currentScreenWidth < 600 ? 200 : 320;
		popupHeight = display.getHeight() / 2;
		grid.setNumColumns(noOfCol);

		// Covers are decoded again once a fling has settled.
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the end of a fling triggers this. A drag that ends does not.
				if (mScrollState == SCROLL_STATE_FLING && scrollState != SCROLL_STATE_FLING) {
					mPendingCoversUpdate = true;
					// Posted, so invalidateViews runs after this scroll callback has returned.
					grid.post(new Runnable() {
						public void run() {
							mPendingCoversUpdate = false;
							grid.invalidateViews();
						}
					});
				}
				// Saved after the check, so the check compares the old state with the new one.
				mScrollState = scrollState;
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		setupViews();
		if (SylenexApplication.showHelpScreen)
			startActivity(new Intent(this, LibraryHelp.class));
	}

	// Shows the help page after the help screen that HelpList's "Help" opened.
	@Override
	protected void onResume() {
		super.onResume();
		// helpPopupflag is false while the help popup is open.
		if (!helpPopupflag)
			helpPopup.helpPopupLayout1.setVisibility(View.VISIBLE);
	}

	// Refreshes the covers; the popups are built, hidden, once per shelf.
	public void setupViews() {
		grid.setAdapter(new BooksAdapter(this));
		// The menu is built last, so a non-null menu means every popup exists. Then only the years
		// are reloaded.
		if (menuList != null) {
			yearList.loadYears();
			return;
		}
		// A sample library offers Login, while other libraries offer Change Password.
		helpList = new HelpList(this, SylenexApplication.isSample ? new String[] { "Help", "Login" }
				: new String[] { "Help", "Change Password" });
		helpList.createHelpList();
		yearList = new YearList(this);
		yearList.createYearList();
		deleteList = new DeleteList(this);
		deleteList.createDeleteList();
		downloadList = new DownloadListActivity(this);
		downloadList.createDownloadList();
		searchList = new OuterSearchList(this);
		searchList.createSearchList();
		helpPopup = new Help(this);
		helpPopup.createHelpPopupList();
		menuList = new MenuList(this, new String[] { "Sort", "Sync", "Help", "Delete", "Download", "Search" });
		menuList.createMenuList();
		// All popups start hidden, with every flag reset.
		hideAllLists();
	}

	public static void hideAllLists() {
		// Needs mShelvesActivity to be set, because the menu and help popup belong to the
		// instance.
		mShelvesActivity.menuList.menulayout1.setVisibility(View.GONE);
		yearList.yearlayout1.setVisibility(View.GONE);
		helpList.helplayout1.setVisibility(View.GONE);
		deleteList.deletelayout1.setVisibility(View.GONE);
		// kept laid out, so that its rows' progress bars exist for DownloadPdf
		downloadList.downloadlayout1.setVisibility(View.INVISIBLE);
		searchList.searchlayout1.setVisibility(View.GONE);
		mShelvesActivity.helpPopup.helpPopupLayout1.setVisibility(View.GONE);
		// All flags true means no popup is open.
		menuflag = yearflag = helpflag = helpPopupflag = deleteflag = showflag = searchflag = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Always kept on the action bar rather than in the overflow menu.
		menu.add("Menu").setIcon(R.drawable.menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	// The action bar control opens the menu popup, or closes whatever popup is open.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu opens only when no popup is open. Otherwise the tap closes them all.
		if (menuflag && yearflag && helpflag && helpPopupflag && deleteflag && showflag && searchflag) {
			menuList.menulayout1.setVisibility(View.VISIBLE);
			menuflag = false;
		} else
			hideAllLists();
		return true;
	}

	// A downloaded issue opens in the viewer; any other is queued for download.
	public void onView(String issueFolderPath, String coverImage, String title) {
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor c = db.rawQuery("select Isdownloaded from IssueInfo where IssueFolderPath=?",
				new String[] { issueFolderPath });
		// A missing row counts as not downloaded, and only Isdownloaded 1 counts as downloaded.
		boolean downloaded = c.moveToFirst() && c.getInt(0) == 1;
		c.close();
		SylenexApplication.closeDatabase(db);
		if (downloaded) {
			// A missing issue folder leaves fileName empty; the viewer tells the issue can not be opened.
			String fileName = "";
			File folder = new File(SylenexApplication.installationPath + "/Pages/" + issueFolderPath);
			// Any name containing ".pdf" matches, and the last match in the listing wins.
			if (folder.isDirectory())
				for (File f : folder.listFiles())
					if (f.getName().contains(".pdf"))
						fileName = f.getAbsolutePath();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + fileName));
			intent.setClass(this, ViewerActivity.class);
			// ViewerActivity reads this as pdfFolderName for its database lookups.
			intent.putExtra("folderName", issueFolderPath);
			startActivity(intent);
		} else {
			QueueHolder q = new QueueHolder();
			q.mIssueFolderName = issueFolderPath;
			q.mIssueThumbId = coverImage;
			q.mIssueTitle = title;
			DownloadListActivity.down.downloadCount++;
			downloadList.addItemToList(q);
		}
	}

	public int getScrollState() {
		return mScrollState;
	}

	/**
	 * True from the end of a fling until the posted redraw runs.
	 */
	public boolean isPendingCoversUpdate() {
		return mPendingCoversUpdate;
	}

	/**
	 * One issue in the download queue and the state of its download.
	 */
	public static class QueueHolder {
		public String mIssueFolderName;
		public String mIssueThumbId;
		public String mIssueTitle;
		public boolean mIsActive, mComplete, mError, mInternetError, mMemoryError, mServerError,
				mZipError, mParseError;
	}
}
