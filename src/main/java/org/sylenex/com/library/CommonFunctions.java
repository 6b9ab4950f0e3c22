package org.sylenex.com.library;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Helpers shared by the library screens: screen size, request form bodies, database checks,
 * backgrounds and file clean up.
 */
public class CommonFunctions {

	public static String cid;
	Activity activity;

	public CommonFunctions(Activity activity) {
		this.activity = activity;
	}

	// The screen's diagonal in whole inches.
	public int calculateTabletDiagonal() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A 1280x800 screen at 160 dpi is 8 by 5 inches. The root of 89 is about 9.43, which
		// rounds to 9.
		double x = dm.widthPixels / dm.xdpi;
		double y = dm.heightPixels / dm.ydpi;
		return (int) Math.round(Math.sqrt(x * x + y * y));
	}

	// The form body that callers post to a server URL, values URL-encoded.
	public static String getCombineUrl(List<NameValuePair> params) {
		// The values are form-encoded, so [a=1, b="x y"] gives "a=1&b=x+y". An empty list gives an
		// empty string.
		return URLEncodedUtils.format(params, "UTF-8");
	}

	// Posts the form body on a connection that is open for output.
	public static void writeForm(HttpURLConnection c, List<NameValuePair> params) throws IOException {
		// The caller must have called setDoOutput(true), or getOutputStream throws. Closing ends
		// the body before the response is read.
		OutputStream os = c.getOutputStream();
		os.write(getCombineUrl(params).getBytes("UTF-8"));
		os.close();
	}

	public static boolean isTableExists(SQLiteDatabase db, String table) {
		// The name is bound as a parameter, so it is matched as a plain value.
		Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=?",
				new String[] { table });
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}

	public static void setBackground(View layout, int orientation) {
		// Anything other than portrait gets the landscape background.
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			layout.setBackgroundResource(R.drawable.defaultportrait);
		else
			layout.setBackgroundResource(R.drawable.defaultlandscape);
	}

	public static boolean deleteDir(File dir) {
		// listFiles gives null for a plain file, which is then deleted directly. Children go first
		// because File.delete removes only empty folders.
		File[] children = dir.listFiles();
		if (children != null)
			for (File child : children)
				deleteDir(child);
		// Only the top folder's result is returned. A child that could not be deleted makes this
		// return false.
		return dir.delete();
	}

	// Free space, in kilobytes, where the library is stored.
	public static float checkFreeMemory() {
		// Measured on the app's files folder, the parent of installationPath, which exists whether
		// or not the library folder does.
		StatFs stat = new StatFs(new File(SylenexApplication.installationPath).getParentFile().getPath());
		// Bytes over 1024. For example, 2 GiB free gives 2097152.
		return stat.getAvailableBytes() / 1024f;
	}
}
