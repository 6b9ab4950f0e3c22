/*
 * Tests the first download of a library and the later starts. The shelf helpers log in, download
 * the covers and the issue list into the database, and open the shelf, after which the tests check
 * files, the IssueInfo rows and which activity starts next. Other tests cover a failed first
 * download, a start with an existing library, and the sample and free-issue entries reached from
 * the login form.
 */
package org.sylenex.com.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.sylenex.com.library.LibraryTestCase;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.LibraryHelp;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class LibraryDownloadTest extends LibraryTestCase {

	/**
	 * The argument is appended after "where" in a select on IssueInfo; the result is the number of
	 * matching rows.
	 */
	private static int count(String where) {
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor c = db.rawQuery("select * from IssueInfo where " + where, null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	private static void saveUser(String user, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).edit()
				.putString("UserName", user).putString("PassWord", password).commit();
	}

	@Test
	public void libraryIsDownloadedThenTheShelfShown() {
		SylenexGridActivity shelf = openShelf().get();
		String covers = SylenexApplication.installationPath + "/Covers/";
		// Flag.txt in Covers marks a library whose covers have been downloaded.
		assertTrue(new File(covers + "Flag.txt").exists());
		assertTrue(new File(covers + "Thumb_HH0612.jpg").exists());
		assertEquals(3, count("IssueTitle!='Empty'"));
		assertEquals(1, count("IssueFolderPath='HH0311' and IssueDate='2011-03-15' and Isdownloaded=0"));
		// Alongside the three real issues, the table holds maxCovers blank rows titled "Empty".
		assertEquals(DownloadCoverPages.maxCovers, count("IssueTitle='Empty'"));
		// the first shelf shows the help screen once
		assertEquals(LibraryHelp.class.getName(), waitForStart(shelf).getComponent().getClassName());
	}

	@Test
	public void failedFirstDownloadRemovesTheLibrary() {
		// A wrong saved password makes the first download fail; the page then shows an alert and
		// removes the installation folder.
		saveUser("reader", "wrong");
		sucessfulLoginPage page = start(sucessfulLoginPage.class, new Intent().putExtra("newInstallation", "1"));
		assertTrue(waitForAlert().startsWith("Internet connection lost."));
		assertFalse(new File(SylenexApplication.installationPath).exists());
	}

	@Test
	public void laterStartOpensTheShelfAtOnce() {
		openShelf();
		// "0" marks an existing installation: the page finishes at once and starts the shelf
		// without the help screen.
		sucessfulLoginPage page = start(sucessfulLoginPage.class, new Intent().putExtra("newInstallation", "0"));
		assertTrue(page.isFinishing());
		assertEquals(SylenexGridActivity.class.getName(), waitForStart(page).getComponent().getClassName());
		assertFalse(SylenexApplication.showHelpScreen);
	}

	@Test
	public void viewSampleDownloadsTheSampleLibrary() {
		validateUser v = Robolectric.buildActivity(validateUser.class).setup().get();
		// btn5 starts the sample page, which downloads the sample account's library and opens the
		// shelf.
		v.findViewById(R.id.btn5).performClick();
		ViewSampleActivity sample = start(ViewSampleActivity.class, waitForStart(v));
		assertEquals(SylenexGridActivity.class.getName(), waitForStart(sample).getComponent().getClassName());
		assertTrue(SylenexApplication.isSample);
		assertEquals("sample", DownloadCoverPages.u_name);
		assertEquals(3, count("IssueTitle!='Empty'"));

		// a login from the sample replaces the sample library with the user's
		openShelf();
		assertFalse(SylenexApplication.isSample);
		assertEquals("reader", DownloadCoverPages.u_name);
	}

	@Test
	public void freeIssueUsesTheFreeAccount() {
		validateUser v = Robolectric.buildActivity(validateUser.class).setup().get();
		// btn6 starts the free-issue page, which loads the library under the "free" account.
		v.findViewById(R.id.btn6).performClick();
		FreeSampleActivity free = start(FreeSampleActivity.class, waitForStart(v));
		assertEquals(SylenexGridActivity.class.getName(), waitForStart(free).getComponent().getClassName());
		assertEquals("free", DownloadCoverPages.u_name);
		assertEquals(3, count("IssueTitle!='Empty'"));
	}
}
