/*
 * Tests the change-password screen. Each test saves a "reader" login in the CurrentUser
 * preferences, then builds the activity; submit fills the old, new and confirm fields, clicks
 * Submit and returns the alert's message. A successful change updates both the preferences and the
 * stub publisher's accounts file, while a mismatch or a wrong old password leaves the stored
 * password unchanged.
 */
package org.sylenex.com.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.sylenex.com.library.LibraryTestCase;
import org.sylenex.com.library.R;

public class ChangePasswordTest extends LibraryTestCase {

	private ChangePassword screen;

	private SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
	}

	@Before
	public void openScreen() {
		// commit writes synchronously, so the login is stored before the screen is built.
		user().edit().putString("UserName", "reader").putString("PassWord", "reader").commit();
		screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
	}

	private String submit(String old, String password, String confirm) {
		((TextView) screen.findViewById(R.id.txt_oldPass)).setText(old);
		((TextView) screen.findViewById(R.id.txt_newPass)).setText(password);
		((TextView) screen.findViewById(R.id.txt_confPass)).setText(confirm);
		screen.findViewById(R.id.btn_submit).performClick();
		return waitForAlert();
	}

	@Test
	public void passwordIsChanged() throws Exception {
		assertEquals("Password changed sucessfully.", submit("reader", "secret", "secret"));
		assertEquals("secret", user().getString("PassWord", ""));
		// The accounts file holds one "user password" line per account.
		assertTrue(Files.readAllLines(new File(data, "accounts.txt").toPath()).contains("reader secret"));
		assertEquals("", ((TextView) screen.findViewById(R.id.txt_newPass)).getText().toString());
	}

	@Test
	public void wrongEntriesAreTold() {
		// The mismatch is tested with the correct old password, and the wrong old password with
		// matching new ones, so each alert has a single cause.
		assertTrue(submit("reader", "secret", "other").startsWith("New password and confirm password are not same."));
		assertTrue(submit("wrong", "secret", "secret").startsWith("Old password incorrect."));
		assertEquals("reader", user().getString("PassWord", ""));
		// Cancel clears the form; Forgot answers with an alert of its own.
		screen.findViewById(R.id.btn_cancel).performClick();
		assertEquals("", ((TextView) screen.findViewById(R.id.txt_oldPass)).getText().toString());
		screen.findViewById(R.id.btn_forgot1).performClick();
		assertEquals("Your password has been sent to your email id.", waitForAlert());
	}
}
