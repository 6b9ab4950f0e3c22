package org.sylenex.com.library.activity;

import android.graphics.Bitmap;

public class ImageUtilities {

	// The cover drawn at the given size.
	public static Bitmap createBookCover(Bitmap bitmap, int width, int height) {
		// Filtering smooths the cover while it is scaled.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
