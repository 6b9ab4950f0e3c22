package org.melrodex.core;

import android.graphics.RectF;

import org.melrodex.core.models.DocumentModel;
import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.melrodex.ui.viewer.ViewerActivity;

/**
 * Two pages side by side. With Page0 the pages pair as (0,1), (2,3)...; without it the first
 * page stands alone and the others pair as (1,2), (3,4)...
 */
public class HScrollController extends AbstractViewController {

	// The left offset of the page pair on screen.
	public static float link_ldiff;

	public HScrollController(DocumentModel model) {
		super(model);
	}

	// A page is shown in its pair, unless the caller has already named the pair's first page.
	@Override
	protected int align(int page) {
		// When directPageFlag is false, this one call keeps the page as given and sets the flag
		// back, so later calls align again.
		if (!ViewerActivity.directPageFlag) {
			ViewerActivity.directPageFlag = true;
			return page;
		}
		// With Page0, even pages lead: page 5 becomes 4, for the pair (4,5).
		if (ViewerActivity.pageZero == 1)
			return page - page % 2;
		// Without Page0, odd pages lead: page 4 becomes 3, page 3 stays 3, and page 0 stays alone.
		return page == 0 ? 0 : page - 1 + page % 2;
	}

	@Override
	public int getPagesShown() {
		// Page 0 stands alone only when there is no Page0.
		return firstPage == 0 && ViewerActivity.pageZero != 1 ? 1 : 2;
	}

	@Override
	public RectF getPageRect(int slot, int viewWidth, int viewHeight) {
		// Fits two pages side by side by taking the smaller of the two-page width ratio and the
		// height ratio.
		float scale = Math.min(viewWidth / (2 * MuPdfPage.WIDTH), viewHeight / MuPdfPage.HEIGHT);
		// Writes the drawn page size into MuPdfPage's statics, so they hold whatever the last
		// getPageRect call worked out.
		MuPdfPage.viewWidth = (int) (MuPdfPage.WIDTH * scale);
		MuPdfPage.viewHeight = (int) (MuPdfPage.HEIGHT * scale);
		// Centres the pair. A 1280 px view with 600 px pages gives 40.
		link_ldiff = (viewWidth - 2 * MuPdfPage.viewWidth) / 2f;
		// Slot 1 starts where slot 0 ends. In the example above that is 640.
		float left = link_ldiff + slot * MuPdfPage.viewWidth;
		return new RectF(left, 0, left + MuPdfPage.viewWidth, MuPdfPage.viewHeight);
	}
}
