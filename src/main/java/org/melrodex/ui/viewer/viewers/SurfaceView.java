package org.melrodex.ui.viewer.viewers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.melrodex.core.AbstractViewController;
import org.melrodex.core.SinglePageController;
import org.melrodex.core.models.DocumentModel;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.melrodex.ui.viewer.views.HtmlSlideShow;
import org.melrodex.ui.viewer.views.IframePopup;
import org.sylenex.com.library.SylenexApplication;

/**
 * The page view: draws the pages the controller shows, turns them on a tap at either side or a
 * swipe, and opens the popup of a link that is tapped.
 */
public class SurfaceView extends View {

	// The top of the page view within the screen's content.
	public static int statusBarHeight;
	/**
	 * Set together with AbstractViewController.LinkTypeRef to the LinkType of the last link
	 * opened.
	 */
	public static int LinkTypeRef;

	// The LinkType of a link picks its popup: these two, else an HTML page popup.
	public static final int LINK_SLIDESHOW = 2;
	public static final int LINK_IFRAME = 3;
	// The width of the page that the links' rectangles are given on.
	private static final float LINK_PAGE_WIDTH = 985;

	private final DocumentModel model;
	private final GestureDetector gestures;

	public SurfaceView(ViewerActivity activity, DocumentModel model) {
		super(activity);
		this.model = model;
		gestures = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector receive the rest of the gesture.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				tap(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A leftward fling turns forward. Any other fling, a vertical one included, turns
				// back.
				if (velocityX < 0)
					ViewerActivityController.controller.nextPage();
				else
					ViewerActivityController.controller.prevPage();
				return true;
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Recorded on each layout. openLink adds it to a link's top for the slide show and frame
		// popups.
		statusBarHeight = top;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		AbstractViewController c = ViewerActivityController.controller;
		// Stops at the page count, so a last pair with only one page draws one slot. For example,
		// with 9 pages, Page0 set and first page 8, only slot 0 is drawn.
		for (int slot = 0; slot < c.getPagesShown() && c.getFirstPage() + slot < model.getPageCount(); slot++)
			model.getPage(c.getFirstPage() + slot).render(canvas, c.getPageRect(slot, getWidth(), getHeight()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	// A link under the tap opens its popup; otherwise a tap at the right or left third turns the page.
	public void tap(float x, float y) {
		AbstractViewController c = ViewerActivityController.controller;
		for (int slot = 0; slot < c.getPagesShown() && c.getFirstPage() + slot < model.getPageCount(); slot++) {
			RectF page = c.getPageRect(slot, getWidth(), getHeight());
			// LinkInfo page numbers start at 1. side is 1 for the left slot and 2 for the right.
			// The first slot that has a link under the tap wins.
			if (page.contains(x, y) && openLink(c.getFirstPage() + slot + 1, slot + 1, page, x, y))
				return;
		}
		// Integer thirds: a 900 px view turns forward past 600 and back below 300. The middle
		// third does nothing.
		if (x > getWidth() * 2 / 3)
			c.nextPage();
		else if (x < getWidth() / 3)
			c.prevPage();
	}

	private boolean openLink(int pageNo, int side, RectF page, float x, float y) {
		// Link rectangles are given on a 985-wide page. A page drawn 591 px wide gives a scale of
		// 0.6, so X=100 lands 60 px from the page's left.
		float scale = page.width() / LINK_PAGE_WIDTH;
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor cr = db.rawQuery("select LinkType, LinkUrl, X, Y, Width, Height from LinkInfo where IssueFolderPath=? and PageNo=?",
				new String[] { ViewerActivity.pdfFolderName, String.valueOf(pageNo) });
		RectF link = null;
		// Stops on the first matching row, leaving the cursor there so that LinkType and LinkUrl
		// are read from that link.
		while (link == null && cr.moveToNext()) {
			RectF r = new RectF(page.left + cr.getFloat(2) * scale, page.top + cr.getFloat(3) * scale,
					page.left + (cr.getFloat(2) + cr.getFloat(4)) * scale, page.top + (cr.getFloat(3) + cr.getFloat(5)) * scale);
			if (r.contains(x, y))
				link = r;
		}
		if (link != null) {
			LinkTypeRef = AbstractViewController.LinkTypeRef = cr.getInt(0);
			// The popup content is found under installationPath/Pages/<folder>/ by the link's
			// LinkUrl.
			String file = SylenexApplication.installationPath + "/Pages/" + ViewerActivity.pdfFolderName + "/" + cr.getString(1);
			int left = (int) (link.left - SinglePageController.width_delta);
			int top = (int) link.top + statusBarHeight;
			if (LinkTypeRef == LINK_SLIDESHOW)
				new HtmlSlideShow(ViewerActivity.instance).createHtmlPopup(left, top, (int) link.width(), (int) link.height(), side, "file://" + file);
			else if (LinkTypeRef == LINK_IFRAME)
				new IframePopup(ViewerActivity.instance).createHtmlPopup(left, top, (int) link.width(), (int) link.height(), side, file);
			else
				ViewerActivity.htmlPopup.createHtmlPopup((int) link.left, (int) link.top, (int) link.width(), (int) link.height(), side, file);
		}
		// The cursor and database are closed whether or not a link matched.
		cr.close();
		SylenexApplication.closeDatabase(db);
		// True tells tap not to turn the page.
		return link != null;
	}
}
