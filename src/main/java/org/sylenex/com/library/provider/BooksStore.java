package org.sylenex.com.library.provider;

import android.net.Uri;

import org.sylenex.com.library.SylenexApplication;

/**
 * Content URIs of the app's provider, built on the application's authority.
 */
public class BooksStore {

	public static final class Book {
		// The IssueInfo table of Qmag.db, the path BooksProvider matches for BOOKS.
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ SylenexApplication.content_authority + "/Qmag");
	}
}
