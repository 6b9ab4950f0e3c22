package org.melrodex.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings of the issue open in the viewer.
 */
public class SettingsManager {

	private static Context context;
	private static String book;

	public static void openBook(Context c, String folderName) {
		// Keeps the application context, so the static field does not hold on to the viewer
		// activity that opened the book.
		context = c.getApplicationContext();
		book = folderName;
	}

	public static void closeBook() {
		book = null;
	}

	// The open issue's settings, null when no issue is open.
	public static SharedPreferences getBookSettings() {
		return book == null ? null : context.getSharedPreferences(getBookSettingsName(), Context.MODE_PRIVATE);
	}

	/**
	 * Each issue folder gets its own preferences file, named "book_" plus the folder name.
	 */
	public static String getBookSettingsName() {
		return "book_" + book;
	}
}
