package org.melrodex.droids.mupdf.codec;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Stand-in for the MuPDF page renderer, a native library that isn't rebuilt here. It draws each
 * page as a plain sheet with its number, so that the viewer's own code runs.
 */
public class MuPdfPage {

	// The page area on screen, set by the page controller that lays the pages out.
	public static int viewWidth;
	public static int viewHeight;

	// The size of a page, in the units of the link rectangles (985 wide).
	public static final float WIDTH = 985;
	public static final float HEIGHT = 1280;

	private final int index;

	public MuPdfPage(int index) {
		this.index = index;
	}

	public void render(Canvas canvas, RectF rect) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		canvas.drawRect(rect, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawRect(rect, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setTextSize(rect.width() / 8);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.valueOf(index + 1), rect.centerX(), rect.centerY(), paint);
	}
}
