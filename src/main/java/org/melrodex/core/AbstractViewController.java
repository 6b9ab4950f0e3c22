package org.melrodex.core;

import android.graphics.RectF;

import org.melrodex.core.models.DocumentModel;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;

/**
 * Lays the pages out on the page view and turns them. Page indexes start at 0; the page
 * number shown (ViewerActivityController.currentPageNo) starts at 1.
 */
public abstract class AbstractViewController {

	public static float zoomf = 1.0f;
	public static int LinkTypeRef;

	protected final DocumentModel model;
	protected int firstPage;

	public AbstractViewController(DocumentModel model) {
		this.model = model;
	}

	public void goToPage(int page) {
		goToPage(page, 0, 0);
	}

	// Pages are always shown whole, so the offsets within the page are not used.
	public void goToPage(int page, float offsetX, float offsetY) {
		firstPage = align(Math.max(0, Math.min(page, model.getPageCount() - 1)));
		ViewerActivityController.currentPageNo = firstPage + 1;
		ViewerActivity.instance.showPage();
	}

	protected int align(int page) {
		return page;
	}

	public int getFirstPage() {
		return firstPage;
	}

	public void nextPage() {
		if (firstPage + getPagesShown() < model.getPageCount())
			goToPage(firstPage + getPagesShown());
	}

	public void prevPage() {
		goToPage(firstPage - getPagesShown());
	}

	// How many pages are shown from the first one.
	public abstract int getPagesShown();

	// Where the shown page at slot (0, or 1 for the right page) is drawn in a view of that size.
	public abstract RectF getPageRect(int slot, int viewWidth, int viewHeight);
}
