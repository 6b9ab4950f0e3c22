/*
 * Tests the books content provider through the application's ContentResolver. After the shelf has
 * loaded the library, queries return the issues padded with blank rows to a full screen of noOfCol
 * times noOfRows cells and follow the shelf's selected year. The tests also cover the MIME types
 * for a list and for a single row, and inserting and deleting issues by id and by selection.
 */
package org.sylenex.com.library.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.sylenex.com.library.LibraryTestCase;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.core.sucessfulLoginPage;

public class BooksProviderTest extends LibraryTestCase {

	private static int count(ContentResolver resolver, String where) {
		// Only _id is projected, since the helper needs just the number of matching rows.
		Cursor c = resolver.query(BooksStore.Book.CONTENT_URI, new String[] { "_id" }, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void resolverQueriesInsertsAndDeletesIssues() {
		openShelf();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		int cells = SylenexGridActivity.noOfCol * SylenexGridActivity.noOfRows;
		// three issues padded with blank covers to a full screen
		assertEquals(cells, count(resolver, null));
		// The provider reads this static year selection: with 2012, June 2012 comes first and the
		// result is still padded to a full screen.
		SylenexGridActivity.currentYearSelected = "2012";
		Cursor c = resolver.query(BooksStore.Book.CONTENT_URI, new String[] { "IssueTitle" }, null, null, null);
		c.moveToFirst();
		assertEquals("June 2012", c.getString(0));
		assertEquals(cells, c.getCount());
		c.close();
		// The selection is static, so it is set back to All.
		SylenexGridActivity.currentYearSelected = "All";

		assertEquals("vnd.android.cursor.dir/vnd.org.sylenex.provider." + SylenexApplication.content_uriPkgName,
				resolver.getType(BooksStore.Book.CONTENT_URI));
		Uri books = Uri.parse("content://" + SylenexApplication.content_authority + "/books");
		assertEquals("vnd.android.cursor.item/vnd.org.sylenex.provider." + SylenexApplication.content_uriPkgName,
				resolver.getType(Uri.withAppendedPath(books, "1")));

		ContentValues issue = new ContentValues();
		issue.put("IssueFolderPath", "HH0413");
		issue.put("IssueTitle", "April 2013");
		issue.put("IssueDate", "2013-04-15");
		issue.put("Isdownloaded", 0);
		// The returned URI ends in the new row's id, which is then used to delete that single row.
		long id = Long.parseLong(resolver.insert(BooksStore.Book.CONTENT_URI, issue).getLastPathSegment());
		assertEquals(1, count(resolver, "IssueTitle='April 2013'"));
		assertEquals(1, resolver.delete(Uri.withAppendedPath(books, String.valueOf(id)), null, null));
		assertEquals(0, count(resolver, "IssueTitle='April 2013'"));
		// A selection with arguments deletes the one HH0311 row.
		assertEquals(1, resolver.delete(BooksStore.Book.CONTENT_URI, "IssueFolderPath=?", new String[] { "HH0311" }));
	}

	// Insert and delete work in a process whose provider has not been queried yet: the test runs
	// in a sandbox of its own (no other test uses its graphics mode), and stops before the shelf
	// would query.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void insertAndDeleteNeedNoQueryFirst() {
		// Logs in and lets sucessfulLoginPage download the library, then waits only for the page's
		// next start, without launching the shelf it names.
		waitForStart(start(sucessfulLoginPage.class, waitForStart(login("reader", "reader"))));
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues issue = new ContentValues();
		issue.put("IssueTitle", "Extra");
		resolver.insert(BooksStore.Book.CONTENT_URI, issue);
		assertEquals(1, resolver.delete(BooksStore.Book.CONTENT_URI, "IssueTitle='Extra'", null));
	}
}
