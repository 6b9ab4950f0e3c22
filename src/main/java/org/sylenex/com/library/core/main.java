/*
 * Pixel sizes and margins for the shelf's covers and popups; the fields are static and not final,
 * so other classes can change them at run time.
 */
package org.sylenex.com.library.core;

/**
 * Layout figures of the shelf and its popups, in pixels.
 */
public class main {
	public static int coverWidth = 100;
	public static int coverHeight = 140;
	public static int heightDiff = 10;
	public static int topMargin = 40;
	public static int topPadding = 10;
	public static int labelWidth = 30;
	public static int divFactor = 160;
	public static int searchListMarginDiff = 60;
	public static int hListMarginDiff = 60;
	public static int downListMarginDiff = 60;
	public static int delListMarginDiff = 60;
	public static int bookmarkListMarginDiff = 60;
}
