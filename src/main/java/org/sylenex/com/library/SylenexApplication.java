/*
 * Keeps the library's process-wide state in statics that are filled before any component starts,
 * plus per-instance holders for search, download and cover state. attachBaseContext reads the
 * build's string resources and sets the server addresses. onCreate keeps one device id across
 * launches. The static database helpers open the single Qmag.db file through the saved context.
 */
package org.sylenex.com.library;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import org.sylenex.com.library.core.DownloadCoverInfo;
import org.sylenex.com.library.core.DownloadInfo;
import org.sylenex.com.library.core.SearchInfo;

/**
 * Holds the library's shared state: where the issues are stored, the user's device ids, the
 * Qmag.db database and the state of the running downloads and searches.
 */
public class SylenexApplication extends Application {

	private static final String DATABASE_NAME = "Qmag.db";
	/**
	 * Set in attachBaseContext. The database helpers must not be called before then, or this is
	 * still null.
	 */
	private static Context context;

	public static String installationPath;
	public static String UUID;
	public static String pub_id;
	public static String pkg_Name;
	public static int deviceType;
	public static String content_authority;
	public static String content_uriPkgName;
	public static boolean isSample = false;
	public static boolean isSampleVisited = false;
	public static boolean showHelpScreen = false;

	private SearchInfo searchInfo = new SearchInfo();
	private DownloadInfo currDownload = new DownloadInfo();
	private DownloadCoverInfo downloadCover;
	private boolean covers = true;

	// BooksProvider reads these when it loads, which is before onCreate.
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		context = base;
		content_authority = base.getString(R.string.authority);
		content_uriPkgName = base.getString(R.string.UriPkgName);
		pkg_Name = base.getString(R.string.pkgName);
		pub_id = base.getString(R.string.pubId);
		// The deviceType resource must hold a whole number, else parseInt throws while the
		// application is attaching.
		deviceType = Integer.parseInt(base.getString(R.string.deviceType));
		// Issues live under library inside the app's private files folder.
		// CommonFunctions.checkFreeMemory measures free space on that folder's parent.
		installationPath = base.getFilesDir().getAbsolutePath() + "/library";
		SylenexConfig.setServer(base.getString(R.string.defaultUrl));
		CommonFunctions.cid = base.getString(R.string.devid);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = getSharedPreferences("Device", MODE_PRIVATE);
		UUID = prefs.getString("uuid", null);
		// On first launch only, a random id is saved with commit, so it is on disk before onCreate
		// goes on and later launches read back the same id.
		if (UUID == null) {
			UUID = java.util.UUID.randomUUID().toString();
			prefs.edit().putString("uuid", UUID).commit();
		}
		downloadCover = new DownloadCoverInfo(this);
	}

	/**
	 * Each call opens a new handle and creates the file if it is absent. Callers pair it with
	 * closeDatabase.
	 */
	public static SQLiteDatabase openDatabase() {
		return context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	}

	public static void closeDatabase(SQLiteDatabase db) {
		db.close();
	}

	public static void deleteDatabase() {
		context.deleteDatabase(DATABASE_NAME);
	}

	public SearchInfo getSearchInfo() {
		return searchInfo;
	}

	public void setSearchInfo(SearchInfo searchInfo) {
		this.searchInfo = searchInfo;
	}

	public DownloadInfo getCurrDownload() {
		return currDownload;
	}

	public void setCurrDownload(DownloadInfo currDownload) {
		this.currDownload = currDownload;
	}

	public DownloadCoverInfo getDownloadCover() {
		return downloadCover;
	}

	public void setDownloadCover(DownloadCoverInfo downloadCover) {
		this.downloadCover = downloadCover;
	}

	public boolean getCovers() {
		return covers;
	}

	public void setCovers(boolean covers) {
		this.covers = covers;
	}
}
