/*
 * Wraps a bitmap as a Drawable that draws it unscaled at the top left of its bounds and reports
 * the bitmap's size as its own.
 */
package org.sylenex.com.library.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws one bitmap at its bounds' top left corner.
 */
public class FastBitmapDrawable extends Drawable {
	private final Bitmap mBitmap;

	public FastBitmapDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, getBounds().left, getBounds().top, null);
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent, so views don't treat it as covering what lies beneath.
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Alpha and colour filters have no effect, since draw passes no paint.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
