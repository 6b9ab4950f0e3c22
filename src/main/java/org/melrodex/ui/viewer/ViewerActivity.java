package org.melrodex.ui.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import java.io.File;

import org.melrodex.common.settings.SettingsManager;
import org.melrodex.core.models.DocumentModel;
import org.melrodex.ui.viewer.viewers.SurfaceView;
import org.melrodex.ui.viewer.views.BookmarkList;
import org.melrodex.ui.viewer.views.HtmlPopup;
import org.melrodex.ui.viewer.views.PageViewToolbarControls;
import org.sylenex.com.library.SylenexApplication;

/**
 * Shows a downloaded issue, started with a file:// uri of its PDF and the extras folderName and,
 * from a search, MPageNo and searchKey.
 */
public class ViewerActivity extends Activity {

	public static ViewerActivity instance;
	public static String pdfFolderName;
	public static int pageMode, pageZero;
	public static int popupWidth, popupHeight;
	public static HtmlPopup htmlPopup;
	/**
	 * HScrollController.align keeps the page once when this is false, then sets it back to true.
	 */
	public static boolean directPageFlag = true;
	public static boolean orientationFlag = true;

	DocumentModel model;
	SurfaceView surface;
	PageViewToolbarControls toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, because the controllers call ViewerActivity.instance.showPage.
		instance = this;
		pdfFolderName = getIntent().getStringExtra("folderName");
		int pageCount = loadIssue();
		// No model is made here, so onResume and onDestroy skip their work.
		if (pageCount <= 0) {
			// The dialog cannot be cancelled, so Ok, which finishes the activity, is the only way
			// out.
			new AlertDialog.Builder(this)
					.setMessage("This issue can not be opened. Please delete it and download it again.")
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					}).show();
			return;
		}
		// Must be opened before onResume builds the controller, which reads this issue's settings.
		SettingsManager.openBook(this, pdfFolderName);
		model = new DocumentModel(getIntent().getData().getPath(), pageCount);

		Display display = getWindowManager().getDefaultDisplay();
		popupWidth = display.getWidth() < 600 ? 250 : 350;
		popupHeight = display.getHeight() / 2;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		toolbar = new PageViewToolbarControls(this);
		root.addView(toolbar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		surface = new SurfaceView(this, model);
		// A height of 0 with weight 1 gives the page view all the height the toolbar leaves.
		root.addView(surface, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		htmlPopup = new HtmlPopup(this);
		// The bookmark list is laid over the content rather than inside the column.
		addContentView(new BookmarkList(this, this), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// A search result opens on its page; page numbers start at 1. A turned screen keeps its page.
		if (savedInstanceState == null)
			ViewerActivityController.currentPageNo = getIntent().getIntExtra("MPageNo", 1);
	}

	// The page count of the issue, or 0 when its PDF or its issue info is missing or unreadable.
	private int loadIssue() {
		// A missing uri or an unreadable file gives 0 without touching the database.
		if (getIntent().getData() == null || !new File(getIntent().getData().getPath()).canRead())
			return 0;
		SQLiteDatabase db = SylenexApplication.openDatabase();
		try {
			Cursor c = db.rawQuery("select PageMode, Page0, NumberOfPages from PdfIssueInfo where IssueFolderPath=?",
					new String[] { pdfFolderName });
			int pageCount = 0;
			// With no row, pageCount stays 0. pageMode and pageZero are static, so they keep the
			// values of the last issue read.
			if (c.moveToFirst()) {
				pageMode = c.getInt(0);
				pageZero = c.getInt(1);
				pageCount = c.getInt(2);
			}
			c.close();
			return pageCount;
		} catch (Exception e) {
			// Any failure while querying also counts as unreadable and leads to the dialog.
			return 0;
		} finally {
			// The database is closed on every path, including a failed query.
			SylenexApplication.closeDatabase(db);
		}
	}

	// The controller is picked again on each return, after the book settings may have changed.
	@Override
	protected void onResume() {
		super.onResume();
		// The model is null after a failed load, and there is nothing to show.
		if (model != null) {
			ViewerActivityController.controller = ViewerActivityController.createController(this, model);
			// currentPageNo starts at 1. For example, MPageNo 5 opens index 4.
			ViewerActivityController.controller.goToPage(ViewerActivityController.currentPageNo - 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the book only if onCreate got as far as openBook.
		if (model != null)
			SettingsManager.closeBook();
	}

	// Shows the page that the controller went to.
	public void showPage() {
		toolbar.showPage(ViewerActivityController.currentPageNo, model.getPageCount());
		surface.invalidate();
	}
}
