/*
 * A popup view that lists the bookmarks for the document open in the viewer. The constructor
 * builds a right-aligned stack of up arrow, top frame, a white bar with an add-bookmark button,
 * the list and a bottom frame, chained by ids 111 to 114, and the popup starts hidden.
 * searchRecords reloads the shared data vector from a join over the issue, page and bookmark
 * tables for ViewerActivity.pdfFolderName, and addBookmark inserts the current page if it is
 * missing and then reloads. Tapping a row hides the popup and moves the controller to that page.
 * data and adapter are static, so BookmarkAdapter reaches them directly, and each new instance
 * replaces them.
 */
package org.melrodex.ui.viewer.views;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Vector;

import org.melrodex.core.models.DocumentModel;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.core.main;

public class BookmarkList extends LinearLayout implements AdapterView.OnItemClickListener {
	public static boolean download = true;
	public static int downloads = 0;
	public ViewerActivity viewer;
	/**
	 * Static and shared with BookmarkAdapter.deleteBookmark; each new BookmarkList replaces it.
	 */
	public static BookmarkAdapter adapter;
	public static Vector<SearchHolder> data;
	TextView noResult;
	ListView searchList;
	public static Context cont;
	private DocumentModel documentModel;
	public static ImageView addbookmark;
	String foldername;
	CommonFunctions commonFunctions;

	public static RelativeLayout searchlayout;
	RelativeLayout.LayoutParams searchlayout_params;
	String prevSearchText;

	/**
	 * data must be created before createSearchList, because the adapter is built on it and the
	 * first searchRecords call fills it.
	 */
	public BookmarkList(Context context, ViewerActivity activity) {
		super(context);
		viewer = activity;
		data = new Vector<SearchHolder>();
		cont = context;
		commonFunctions = new CommonFunctions(viewer);
		searchlayout = new RelativeLayout(viewer);
		searchlayout_params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		searchlayout.setLayoutParams(searchlayout_params);
		searchlayout.setPadding(0, 0, 10, 0);

		searchlayout.setBackgroundColor(Color.TRANSPARENT);

		createSearchList();

	}

	public void createSearchList() {
		// The inner container is popupWidth wide and aligned to the right edge of the outer
		// layout.
		RelativeLayout searchlayout2 = new RelativeLayout(viewer);
		RelativeLayout.LayoutParams searchlayout2_params = new RelativeLayout.LayoutParams(
				ViewerActivity.popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		searchlayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		searchlayout2.setLayoutParams(searchlayout2_params);
		searchlayout.addView(searchlayout2, searchlayout2_params);

		/******************* UP ARROW **************************/

		RelativeLayout.LayoutParams arrowUp_params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The up arrow sits near the popup's right edge; devices with a diagonal under 7 use a
		// fixed 45 offset instead of main.bookmarkListMarginDiff.
		int marginLeft = ViewerActivity.popupWidth - main.bookmarkListMarginDiff;
		int marginTop = main.topMargin;
		if (commonFunctions.calculateTabletDiagonal() < 7) {
			marginLeft = ViewerActivity.popupWidth - 45;
		}

		arrowUp_params.setMargins(marginLeft, marginTop, 0, 0);

		// arrowup

		ImageView up = new ImageView(viewer);
		up.setLayoutParams(arrowUp_params);
		up.setBackgroundResource(R.drawable.quickaction_arrow_up);
		searchlayout2.addView(up, arrowUp_params);
		// The ids 111 to 114 form a chain: each later view is placed BELOW the previous id, so
		// changing one id breaks the layout of the views after it.
		up.setId(111);
		up.setOnClickListener(null);

		// top frame
				ImageView header = new ImageView(viewer);
				RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				header_params.addRule(RelativeLayout.BELOW, 111);
				header_params.setMargins(0, 0, 0, 0);
				header.setLayoutParams(header_params);
				header.setBackgroundResource(R.drawable.quickaction_top_frame);

				searchlayout2.addView(header, header_params);
				header.setId(112);
				header.setOnClickListener(null);
		
		/****** add bookmark layout *********/
		
		RelativeLayout ll = new RelativeLayout(viewer);
		RelativeLayout.LayoutParams ll_params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		ll_params.addRule(RelativeLayout.BELOW, 112);
		ll.setLayoutParams(ll_params);
		 ll.setBackgroundColor(Color.WHITE);
		
		
		//create new entry
		
			
	        
	    RelativeLayout.LayoutParams addbookmark_params = new RelativeLayout.LayoutParams(
	        	LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        
	    addbookmark = new ImageView(viewer);
	    addbookmark_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addbookmark.setBackgroundResource(R.drawable.add_bookmark);
		addbookmark.setLayoutParams(addbookmark_params);
		ll.addView(addbookmark);
	    // Bookmarks ViewerActivityController.currentPageNo of ViewerActivity.pdfFolderName, both
	    // read at the moment of the tap.
	    addbookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addBookmark(ViewerActivity.pdfFolderName,
						ViewerActivityController.currentPageNo);

			}
		});
		
		ll.setId(113);
		searchlayout2.addView(ll, ll_params);
		
		
		// The list height is fixed to ViewerActivity.popupHeight, whatever the number of rows.
		RelativeLayout.LayoutParams  search_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				ViewerActivity.popupHeight);

		searchList = new ListView(viewer);
		search_params.addRule(RelativeLayout.BELOW, 113);
		searchList.setLayoutParams(search_params);
		adapter = new BookmarkAdapter(viewer, data);
		searchList.setAdapter(adapter);
		searchList.setCacheColorHint(Color.WHITE);
		searchList.setBackgroundColor(Color.WHITE);

		searchlayout2.addView(searchList);
		
		
		searchList.setId(114);

		// bottom frame
		ImageView footer = new ImageView(viewer);

		RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		footer_params.addRule(RelativeLayout.BELOW, 114);
		footer_params.setMargins(0, 0, 0, 0);
		footer.setLayoutParams(footer_params);
		footer.setOnClickListener(null);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		searchlayout2.addView(footer, footer_params);

		Log.i("before", "Invisible");

		// The popup is added hidden and takes no space until it is made visible.
		searchlayout.setVisibility(View.GONE);
		Log.i("after", "Invisible");
		searchList.setOnItemClickListener(this);

		addView(searchlayout);

		searchRecords();
	}

	public void addItemToList(SearchHolder data) {

	}



	/**
	 * Reads every bookmarked page for the path and checks for a match in Java; it inserts only
	 * when none is found, so tapping twice on the same page adds just one row. The list is then
	 * reloaded.
	 */
	private void addBookmark(String path, int pageno) {
		boolean bookmarked = false;
		SQLiteDatabase db = null;
		db  = SylenexApplication.openDatabase();
		Cursor cursor = db.rawQuery("select PageNo from Bookmarks where IssueFolderPath = ?",
				new String[] { String.valueOf(path) });

		while (cursor.moveToNext()) {
			if (pageno == cursor.getInt(0)) {
				bookmarked = true;
				break;
			}

		}

		if (!bookmarked) {
			ContentValues values = new ContentValues();
			values.put(EventDataSQLHelper.PATH, path);
			values.put(EventDataSQLHelper.PAGE_NO, pageno);

			db.insert(EventDataSQLHelper.TABLE, null, values);
		}
		// The cursor is closed after any insert and before the database is closed.
		cursor.close();

		SylenexApplication.closeDatabase(db);
		searchRecords();
	}


	/**
	 * Shows a progress dialog, empties the list and refreshes it, then runs the query on the
	 * calling thread, so the dialog is shown and dismissed within this one call.
	 */
	public void searchRecords() {

		final ProgressDialog progress = ProgressDialog.show(viewer,
				"", "Searching. Please wait...");
		progress.show();

		data.removeAllElements();
		adapter.notifyDataSetChanged();

		SQLiteDatabase db = SylenexApplication.openDatabase();
		// A bookmark is listed only if its folder and page also have rows in IssueInfo, IssueCopy
		// and PageTitle. The column order fixes the indexes read below: 0 page, 1 folder, 2 issue
		// title, 3 file name prefix, 4 page copy, 5 page title.
		String rawSearchQuery = "SELECT Bookmarks.PageNo,IssueInfo.IssueFolderPath,IssueTitle,FileNameStr,PageCopy,PageTitle.Title FROM IssueInfo INNER JOIN IssueCopy ON IssueCopy.IssueFolderPath =IssueInfo.IssueFolderPath INNER JOIN PageTitle ON PageTitle.IssueFolderPath = IssueCopy.IssueFolderPath AND PageTitle.PageNo = IssueCopy.PageNo INNER JOIN Bookmarks ON Bookmarks.IssueFolderPath =IssueCopy.IssueFolderPath AND Bookmarks.PageNo = IssueCopy.PageNo WHERE Bookmarks.IssueFolderPath=?";

		Cursor cr = db.rawQuery(rawSearchQuery, new String[] { String.valueOf(ViewerActivity.pdfFolderName) });

		// Before Honeycomb the activity manages the cursor's lifecycle; later it is closed here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// code for pre honeycomb version
			viewer.startManagingCursor(cr);
		}

		int count = 0;
		while (cr.moveToNext()) {
			SearchHolder sh = new SearchHolder();
			sh.mPageNo = cr.getInt(0);
			sh.mIssueFolderName = cr.getString(1);
			sh.mIssueTitle = cr.getString(2);
			sh.mFileNameStr = cr.getString(3);
			sh.mPageText = cr.getString(4);
			sh.mPageTitle = cr.getString(5);
			data.add(sh);
			count++;
			// The adapter is notified after every added row, not once at the end.
			adapter.notifyDataSetChanged();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			cr.close();
		SylenexApplication.closeDatabase(db);

		progress.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stored page numbers start at 1 and goToPage takes an index from 0. In landscape two-page
		// mode, page 1 goes to index 0, an even page p goes to p-1 and an odd page p goes to p-2,
		// so pages 4 and 5 both go to index 3, the same spread.
		SearchHolder rd = data.get(position);
		int pageNo = rd.mPageNo;
		searchlayout.setVisibility(View.GONE);
		// Any open HTML popup is closed and its media paused before the jump.
		if (ViewerActivity.htmlPopup != null
				&& HtmlPopup.helpPopupLayout != null) {
			ViewerActivity.htmlPopup.close_layout();
			ViewerActivity.htmlPopup.pauseMediaPlayer();
		}
		if (ViewerActivity.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// two-page mode
			if (ViewerActivity.pageMode == 2) {
				ViewerActivity.directPageFlag = false;
				if (pageNo == 1)
					ViewerActivityController.controller.goToPage(pageNo - 1, 0.0f,
							0.0f);
				else {
					if (pageNo % 2 == 0) {
						ViewerActivityController.controller.goToPage(
								pageNo - 1, 0.0f, 0.0f);

					} else
						ViewerActivityController.controller.goToPage(
								pageNo - 2, 0.0f, 0.0f);

				}
			} else
				ViewerActivityController.controller.goToPage(pageNo - 1, 0.0f,
						0.0f);
		} else
			ViewerActivityController.controller.goToPage(pageNo - 1, 0.0f, 0.0f);
		adapter.notifyDataSetChanged();

	}

	/**
	 * One joined result row. It is a non-static inner class, so each instance belongs to a
	 * BookmarkList.
	 */
	public class SearchHolder {
		public int mPageNo;
		public String mIssueFolderName;
		public String mIssueTitle;
		public String mFileNameStr;
		public String mPageText;
		public String mPageTitle;

	}

}
