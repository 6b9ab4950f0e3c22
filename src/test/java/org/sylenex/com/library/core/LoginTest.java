/*
 * Tests the login form and its side buttons against the stub publisher. A successful login stores
 * the user in the CurrentUser preferences and starts sucessfulLoginPage, whose newInstallation
 * extra is "1" unless Covers/Flag.txt exists. Failures show alerts and store no user; the other
 * tests cover the Enter key, the forgot-password button and the subscription pages.
 */
package org.sylenex.com.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.sylenex.com.library.LibraryTestCase;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;

public class LoginTest extends LibraryTestCase {

	private static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
	}

	@Test
	public void loginStoresTheUserAndDownloadsTheLibrary() {
		validateUser v = login("reader", "reader");
		String[] labels = v.getResources().getStringArray(R.array.component_labels);
		// The title and the user-name hint come from the component_labels array, at indexes 0 and
		// 2.
		assertEquals(labels[0], ((TextView) v.findViewById(R.id.title)).getText().toString());
		assertEquals(labels[2], ((TextView) v.findViewById(R.id.edit1)).getHint().toString());
		assertEquals(View.VISIBLE, v.findViewById(R.id.btn6).getVisibility());

		Intent next = waitForStart(v);
		assertEquals(sucessfulLoginPage.class.getName(), next.getComponent().getClassName());
		// With no Covers/Flag.txt yet, the login counts as a new installation.
		assertEquals("1", next.getStringExtra("newInstallation"));
		assertEquals("reader", user().getString("UserName", ""));
		assertEquals("1", user().getString("response", ""));
		assertTrue(v.isFinishing());
	}

	@Test
	public void loginFailuresAreTold() {
		login("reader", "wrong");
		assertTrue(waitForAlert().startsWith("Invalid UserName or Password."));
		server.stop();
		login("reader", "reader");
		assertTrue(waitForAlert().startsWith("Server not responding"));
		// A failed login leaves no user name in the preferences.
		assertTrue(!user().contains("UserName"));
	}

	// Enter in the password field sends the login as Submit does.
	@Test
	public void enterInPasswordFieldLogsIn() {
		validateUser v = Robolectric.buildActivity(validateUser.class).setup().get();
		((TextView) v.findViewById(R.id.edit1)).setText("reader");
		((TextView) v.findViewById(R.id.edit2)).setText("reader");
		// Enter in the password field logs in without Submit being clicked.
		v.findViewById(R.id.edit2).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
				android.view.KeyEvent.KEYCODE_ENTER));
		assertEquals(sucessfulLoginPage.class.getName(), waitForStart(v).getComponent().getClassName());
	}

	@Test
	public void savedUserSkipsTheForm() throws Exception {
		user().edit().putString("UserName", "reader").putString("PassWord", "reader").commit();
		validateUser v = Robolectric.buildActivity(validateUser.class).setup().get();
		// A saved user skips the form: with no Flag.txt the next page gets "1", and once Flag.txt
		// exists it gets "0".
		assertEquals("1", waitForStart(v).getStringExtra("newInstallation"));

		new File(SylenexApplication.installationPath + "/Covers").mkdirs();
		new File(SylenexApplication.installationPath + "/Covers/Flag.txt").createNewFile();
		v = Robolectric.buildActivity(validateUser.class).setup().get();
		assertEquals("0", waitForStart(v).getStringExtra("newInstallation"));
	}

	@Test
	public void forgotPasswordAnswers() {
		validateUser v = Robolectric.buildActivity(validateUser.class).setup().get();
		((TextView) v.findViewById(R.id.edit1)).setText("reader");
		// Forgot password sends the name typed in the user field; an unknown name gets a different
		// alert.
		v.findViewById(R.id.btn1).performClick();
		assertEquals("Your password has been sent to your email id.", waitForAlert());
		((TextView) v.findViewById(R.id.edit1)).setText("nobody");
		v.findViewById(R.id.btn1).performClick();
		assertTrue(waitForAlert().startsWith("Invalid UserName."));
	}

	@Test
	public void subscriptionPagesLoadAndClose() throws Exception {
		validateUser v = Robolectric.buildActivity(validateUser.class).setup().get();
		v.findViewById(R.id.btn3).performClick();
		Intent pd = waitForStart(v);
		// btn3 starts a page with req "pd"; btn4 opens DigitalMember, whose web view loads a URL
		// ending in req=sub and which the digi_mem button closes.
		assertEquals("pd", pd.getStringExtra("req"));
		v.findViewById(R.id.btn4).performClick();
		DigitalMember page = start(DigitalMember.class, waitForStart(v));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.digi_web)).getLastLoadedUrl().endsWith("req=sub"));
		page.findViewById(R.id.digi_mem).performClick();
		assertTrue(page.isFinishing());
		// NotMember, which nothing starts, is declared
		v.getPackageManager().getActivityInfo(new ComponentName(v, NotMember.class), 0);
	}
}
