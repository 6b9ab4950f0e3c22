package org.melrodex.core;

import android.graphics.RectF;

import org.melrodex.core.models.DocumentModel;
import org.melrodex.droids.mupdf.codec.MuPdfPage;

/**
 * One page at a time, fitted to the view and centred across it.
 */
public class SinglePageController extends AbstractViewController {

	// The left offset of the page on screen.
	public static float width_delta;

	public SinglePageController(DocumentModel model) {
		super(model);
	}

	@Override
	public int getPagesShown() {
		return 1;
	}

	@Override
	public RectF getPageRect(int slot, int viewWidth, int viewHeight) {
		// Fits the whole page by taking the smaller of the width and height ratios.
		float scale = Math.min(viewWidth / MuPdfPage.WIDTH, viewHeight / MuPdfPage.HEIGHT);
		MuPdfPage.viewWidth = (int) (MuPdfPage.WIDTH * scale);
		MuPdfPage.viewHeight = (int) (MuPdfPage.HEIGHT * scale);
		// Centres the page. An 800 px view with a 600 px page gives 100. SurfaceView.openLink
		// subtracts this from a link's left for the slide show and frame popups.
		width_delta = (viewWidth - MuPdfPage.viewWidth) / 2f;
		return new RectF(width_delta, 0, width_delta + MuPdfPage.viewWidth, MuPdfPage.viewHeight);
	}
}
