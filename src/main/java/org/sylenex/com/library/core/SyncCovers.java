/*
 * Checks the server for issues released since the last covers download and installs them.
 * onPreExecute shows a progress dialog on the main thread, doInBackground posts the saved update
 * marker to the covers address and, on HTTP 200, saves the reply as a zip, unpacks it into Covers
 * and parses the new issue plist, and onPostExecute closes the dialog and reports the result. The
 * response code is the only thing passed between the background and main-thread steps.
 */
package org.sylenex.com.library.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.SylenexConfig;
import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * The menu's Sync: asks the server for the issues released since the last covers download, adds
 * them to the library and refreshes the shelf.
 */
public class SyncCovers extends AsyncTask<String, Void, Integer> {

	/**
	 * The shelf that gets the dialogs and that is rebuilt after new issues arrive.
	 */
	SylenexGridActivity mShelvesActivity;
	/**
	 * Passed to ParseIssuePlists, while the file paths in doInBackground come from the execute
	 * argument.
	 */
	String PATH;
	/**
	 * Set in onPreExecute and dismissed in onPostExecute, so it exists before the result is shown.
	 */
	ProgressDialog dialog;

	public SyncCovers(SylenexGridActivity shelf, String path) {
		mShelvesActivity = shelf;
		PATH = path;
	}

	@Override
	protected void onPreExecute() {
		dialog = ProgressDialog.show(mShelvesActivity, "", "Checking for new issues...");
	}

	// The server's response code, or -1 when it could not be reached.
	@Override
	protected Integer doInBackground(String... path) {
		try {
			// Stays empty when the marker file is missing, so the server gets an empty prevUpdate.
			String prevUpdate = "";
			File prev = new File(path[0] + "Covers/CoverPrevUpdateForNewInstallation.txt");
			if (prev.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(prev));
				// Each line overwrites the previous one, so only the file's last line is sent.
				for (String line; (line = br.readLine()) != null;)
					prevUpdate = line;
				br.close();
			}
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// The form is the login from DownloadCoverPages plus this device's UUID and the
			// company id, with newinstallation 0 because the library already exists.
			params.add(new BasicNameValuePair("un", DownloadCoverPages.u_name));
			params.add(new BasicNameValuePair("pw", DownloadCoverPages.u_pass));
			params.add(new BasicNameValuePair("prevUpdate", prevUpdate));
			params.add(new BasicNameValuePair("cmd", "CheckNewDelivery"));
			params.add(new BasicNameValuePair("uuid", SylenexApplication.UUID));
			params.add(new BasicNameValuePair("newinstallation", "0"));
			params.add(new BasicNameValuePair("cid", CommonFunctions.cid));
			HttpURLConnection c = (HttpURLConnection) new URL(SylenexConfig.downloadCover_Url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			CommonFunctions.writeForm(c, params);
			int responseCode = c.getResponseCode();
			// Only a 200 reply has a body to save; 204 and any other code skip straight to
			// disconnecting and returning the code.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				File zip = new File(path[0] + "SyncCoversZip.zip");
				FileOutputStream fos = new FileOutputStream(zip);
				InputStream is = c.getInputStream();
				// Copies in 16 KB chunks until read returns -1 at the end of the stream.
				byte[] buffer = new byte[16 * 1024];
				for (int len; (len = is.read(buffer)) != -1;)
					fos.write(buffer, 0, len);
				fos.close();
				is.close();
				new DecompressSyncCovers(zip.getPath(), path[0] + "Covers").unzip();
				// The zip is deleted once it is unpacked, so only the extracted covers stay on
				// disk.
				zip.delete();
				new ParseIssuePlists(mShelvesActivity, PATH, "").parseSyncCoverPlist();
			}
			c.disconnect();
			return responseCode;
		} catch (Exception e) {
			// Any failure, from file reading to the connection, is logged and becomes -1, which
			// onPostExecute reports as no connection.
			Log.e("SyncCovers", "sync", e);
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer responseCode) {
		dialog.dismiss();
		String message;
		// 200 rebuilds the shelf, 204 means nothing new, and every other code, including -1, gets
		// the connection message.
		if (responseCode == HttpURLConnection.HTTP_OK) {
			mShelvesActivity.setupViews();
			message = "New issues are added to the library.";
		} else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT)
			message = "No new issues.";
		else
			message = "Server not responding or internet connection lost. please try after sometime.";
		new AlertDialog.Builder(mShelvesActivity).setMessage(message).setNeutralButton("Ok", null).show();
	}
}
