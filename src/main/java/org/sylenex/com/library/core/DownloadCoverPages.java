/*
 * Fetches the shelf's cover catalogue as a background task: it posts the user's credentials and
 * last-update marker to the cover URL, saves the returned zip, unpacks it into Covers and parses
 * the cover plist into the local database. The application-wide DownloadCoverInfo flag
 * firstInstallation gates the work; it is cleared while a run is in progress and set back when the
 * run ends. onPreExecute either shows a progress dialog or, when Flag.txt records an earlier
 * unpack, opens the grid at once and lets the refresh run behind it. onPostExecute pads the shelf
 * with blank rows and opens the grid, or on error falls back to CleanAndDownloadAgain.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.SylenexConfig;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class DownloadCoverPages extends AsyncTask<String, Integer, String> {
	
	private final Context mContext;
	
	public static SylenexApplication app;
	boolean parsingFlag = false;
	boolean errorFlag;
	int responseCode = 0;
	DownloadCoverPages dcp;
	/**
	 * Both are static and shared by all instances: progressValue is the last percentage shown, and
	 * progressStatus counts bytes read in the current run.
	 */
	public static int progressValue = 0;
	public static long progressStatus = 0;
	/**
	 * Set only by onPreExecute when Flag.txt already exists.
	 */
	boolean loadBehind = false;
	public static ProgressDialog mProgressDialog;
	SQLiteDatabase db; 
	Activity activity;
	ParseIssuePlists pip;
	public SharedPreferences mPreferences;
	private ArrayList<NameValuePair> params;
	public static AlertDialog alert;
	/**
	 * Filled in by addBlankRecords from the screen size.
	 */
	public static int maxCovers;
	public static String IssueId, u_name, u_pass;
	String PATH;

	public static DownloadCoverInfo dc; 
	
	/**
	 * The install path used for downloading arrives later through the execute arguments; this PATH
	 * is what onPreExecute checks for Flag.txt.
	 */
	public DownloadCoverPages(Activity activity, String newInstallation, String PATH)
	{
		this.PATH = PATH;
		this.activity = activity;
		mContext = activity;
		dcp = this;
		app = ((SylenexApplication)activity.getApplicationContext());
		dc = app.getDownloadCover();
		
		mPreferences = activity.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
		
		errorFlag = false;
	}
	
	@Override
	protected String doInBackground(String... args)
	{
		try 
		{
			// An interrupt only ends the one-second wait early.
			Thread.sleep(1000);
		} 
		catch (InterruptedException e1) {}
		
		Log.i("dc.firstInstallation", ":: "+dc.firstInstallation);
		
		if(dc.firstInstallation) {
			
			// args[0] is sent as newinstallation and args[1] is the install path, so both must be
			// passed to execute.
			createAndUnzipCovers(args[0], args[1]);
		}
		return null;
	}
	
	public void createAndUnzipCovers(String newInstallation, String mPath) {
		
		try {
			
			Log.i("came in ", "createAndUnzipCovers");
			Log.i("newInstallation "+newInstallation, "mPath "+mPath);
			IssueId = "";
			progressStatus = 0;
			this.PATH = mPath;
			String prevUpdate = "";
			String cmd = "";
			boolean databaseFlag = false;
			
			File file = new File(this.PATH);
			
			// Cleared for the length of the run, so another task started meanwhile skips the
			// download; the flag is set back to true after success and after either caught
			// failure.
			dc.firstInstallation = false;
			app.setDownloadCover(dc);
			
			if(SylenexApplication.isSample) {
				u_name = activity.getResources().getString(R.string.sampleLogin);
				u_pass = activity.getResources().getString(R.string.samplePassword);
			}
			else {
				u_name = mPreferences.getString("UserName", "");
				u_pass = mPreferences.getString("PassWord", "");
			}
			
			// The marker file means covers were fetched before, so the request carries the last
			// update and the newest issue folder to ask only for new deliveries.
			if(new File(this.PATH+"/Covers/CoverPrevUpdateForNewInstallation.txt").exists()) {
				
				app.setCovers(false);
				publishProgress(20);
				
				FileInputStream fs= new FileInputStream(this.PATH+"/Covers/CoverPrevUpdateForNewInstallation.txt");
				DataInputStream in = new DataInputStream(fs);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;
				
				// Only the last line of the file is kept
				while ((strLine = br.readLine()) != null) {
					
					prevUpdate = strLine;
				}
				in.close();
				fs.close();
				
				cmd = "CheckNewDelivery";
				
				publishProgress(40);
				SQLiteDatabase db = SylenexApplication.openDatabase();
				String getLatestCover = "SELECT IssueFolderPath FROM IssueInfo order by IssueDate desc limit 1";
				Cursor cr = db.rawQuery(getLatestCover, null);
				// On an empty IssueInfo table moveToFirst returns false and getString throws,
				// which the generic catch turns into errorFlag.
				cr.moveToFirst();
				IssueId = cr.getString(0);
				cr.close();
				SylenexApplication.closeDatabase(db);
				
				publishProgress(60);
			}
				
			pip = new ParseIssuePlists(activity, this.PATH, IssueId);
				
			params = new ArrayList<NameValuePair>();
			String tempUrl = SylenexConfig.downloadCover_Url;
		    
		    AddParam("un", u_name);
		    AddParam("pw", u_pass);
		    AddParam("prevUpdate", prevUpdate);
		    AddParam("cmd", cmd);
		    AddParam("action", "");
		    AddParam("uuid", SylenexApplication.UUID);
		    AddParam("newinstallation", newInstallation);
		    AddParam("issuf", IssueId);
		    AddParam("cid", CommonFunctions.cid);
		    
		    // the password goes in the form body, not in the url
		    Log.d("final url " + tempUrl, "DownloadCoverPages"+tempUrl);
			URL url = new URL(tempUrl);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setDoInput(true);
			c.connect();
			CommonFunctions.writeForm(c, params);
			
			responseCode = c.getResponseCode();
			
			Log.i("c.getContentLength() covers", ":: "+c.getContentLength());
			
			Log.i("SylenexApplication.isSample "+SylenexApplication.isSample, "SylenexApplication.isSampleVisited "+SylenexApplication.isSampleVisited);
			Log.d("response code ", responseCode+"");
			
			// databaseFlag is true only when the install directory had to be created, so the
			// database is built only on a fresh install.
			if (!file.isDirectory()) {
				file.mkdirs();
				databaseFlag = true;
			}
			
			// Accepts a 200 response, or a response with no parsed status code (-1) that still
			// reports a positive length.
			if (c.getResponseCode() == HttpURLConnection.HTTP_OK || (c.getContentLength() > 0 && c.getResponseCode() == -1)) {

				app.setCovers(false);
			
				File outputFile = new File(file,"CoversPlistZip.zip");
				FileOutputStream fos = new FileOutputStream(outputFile);
				InputStream is = c.getInputStream();
				final int file_size = c.getContentLength();
				byte[] buffer = new byte[16*1024];
				
				int len1;
				while ((len1 = is.read(buffer)) != -1) {
					
					progressStatus += len1;
					
					// Download progress is scaled to 0–80; for example, 16384 of 163840 bytes
					// gives 16384*80/163840 = 8.
					long temp = ((progressStatus*80)/file_size);
					publishProgress((int)temp);
					
					fos.write(buffer, 0, len1);
				}
			
				fos.close();
				is.close();
				
				String zipFile = PATH+"/CoversPlistZip.zip";
				String unzipLocation = PATH+"/Covers";
				
				// The zip is written to PATH/CoversPlistZip.zip, unpacked into PATH/Covers and
				// then deleted.
				unzipFile(zipFile, unzipLocation);
						
				new File(PATH + "/CoversPlistZip.zip").delete();
				
				if (databaseFlag) {
					pip.createDatabase();
				}
				pip.parseCoverPlist();
				parsingFlag = true;
				
				// Flag.txt marks a completed unpack; onPreExecute, the UnknownHostException
				// handler and CleanAndDownloadAgain all check for it.
				new File(PATH+"/Covers", "Flag.txt").createNewFile();
						
			} else if(c.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
				
				publishProgress(100);
				
				if (app.getCovers()) {
					pip.createDatabase();
					pip.parseCoverPlist();
					app.setCovers(false);
				}
				
				parsingFlag = true;
				
			} else {
				errorFlag = true;
			}
			
			c.disconnect();
			
		}
		catch (UnknownHostException e1) {
			
			e1.printStackTrace();
			
			// With no network, an earlier completed unpack is treated as success, so the shelf
			// opens with the existing covers.
			if(new File(PATH+"/Covers/Flag.txt").exists()) {
				
				parsingFlag = true;
			}
			else errorFlag = true;
		} 
		
		catch (Exception e) {
			
			e.printStackTrace();
			errorFlag = true;
		}
		dc.firstInstallation = true;
		Log.i("errorFlag", ":: "+errorFlag);
		app.setDownloadCover(dc);
	}
	
	/**
	 * Does nothing beyond logging when Flag.txt exists under PATH; otherwise it deletes the whole
	 * installation-path tree and shows a non-cancelable dialog whose Ok finishes the activity.
	 */
	public void CleanAndDownloadAgain() {
		
		final String path = SylenexApplication.installationPath;
		
		File f = new File(PATH+"/Covers/Flag.txt");
		
		if(f.exists()) {
			
			Log.i("came in", "safe error");
		}
		else {
			progressValue=0;
			progressStatus=0;
			
			File dir = new File(path);    
			CommonFunctions.deleteDir(dir);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("Internet connection lost. Reset wifi connection. Click Ok to close the Application")
			.setCancelable(false)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					dialog.dismiss();
					activity.finish();
				}
			});
			alert = builder.create();
			alert.show();
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setMessage("Downloading Library...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
		// When Flag.txt shows covers are already unpacked, the grid opens right away and the
		// download runs behind it (loadBehind); otherwise the dialog tracks progress.
		if(dc.firstInstallation) {
			
			File f = new File(PATH+"/Covers/Flag.txt");
			
			if(f.exists()) {
				
				mProgressDialog.hide();
				loadBehind = true;
				activity.finish();
				SQLiteDatabase db = SylenexApplication.openDatabase();
				
				// Keeps only the highest _ID row for each non-empty IssueFolderPath; for example,
				// rows 3 and 7 for the same folder leave only 7, and blank placeholder rows are
				// never removed.
				String q = "DELETE FROM IssueInfo WHERE  IssueFolderPath<>'' and _ID NOT IN(SELECT MAX(_ID) FROM IssueInfo  GROUP BY IssueFolderPath)";
				db.execSQL(q);
				
				SylenexApplication.closeDatabase(db);
				try {
					
					db = SylenexApplication.openDatabase();
					
					// Builds PdfIssueInfo once and fills it from the IssueInfo.plist of every
					// downloaded issue that still has one on disk.
					if(!(CommonFunctions.isTableExists(db, "PdfIssueInfo"))){
						
						Log.i("inside", "create PdfIssueInfo Table");
						
						String q1 = "CREATE TABLE IF NOT EXISTS PdfIssueInfo (PubId INTEGER, IssueFolderPath VARCHAR(50), QmagPubId INTEGER, EditionId INTEGER, TOC INTEGER, NumberOfPages INTEGER, "
									+"Page0 INTEGER, ShowPage0InP INTEGER, ShowPage0InL INTEGER, NoOfToolbars INTEGER, PageMode INTEGER, ToolbarPos INTEGER)";
						
						db.execSQL(q1);
						
						
						String query= "SELECT * FROM IssueInfo where Isdownloaded=1";
						Cursor c = db.rawQuery(query, null);
						
						Log.i("count", ":: "+c.getCount());
						
						pip = new ParseIssuePlists(activity, db);
						
						while(c.moveToNext()) {
							
							Log.i("Issue Folder Name", ":: "+c.getString(1));
							// Column 1 of IssueInfo is used as the issue folder name, and it must
							// be set on the parser before each plist is parsed.
							pip.IssueId = c.getString(1);
							
							File plistPath = new File(SylenexApplication.installationPath + "/Pages/" + c.getString(1) + "/IssueInfo.plist"); 
							
							Log.i("plistPath", ":: "+plistPath);
							
							if(plistPath.exists()) {
								pip.parseIssueInfoPlist(SylenexApplication.installationPath + "/Pages/" + c.getString(1) + "/IssueInfo.plist");
							}
						}
						c.close();
						
					}
					SylenexApplication.closeDatabase(db);
				} catch(Exception e){
					e.printStackTrace();
					SylenexApplication.closeDatabase(db);
				}
				
				// The grid opened here skips the help screen; the first-run paths in onPostExecute
				// turn it on.
				SylenexApplication.showHelpScreen = false;
				
				Intent intent = new Intent(mContext, SylenexGridActivity.class);
				mContext.startActivity(intent);
				
			}
			else {
				mProgressDialog.show();
			}
		}
		else {
			mProgressDialog.show();
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		
		super.onProgressUpdate(progress);
		// The last value is kept in a static field so it outlives this task.
		progressValue = progress[0];
		mProgressDialog.setProgress(progressValue);
	}

	@Override
	protected void onPostExecute(String result) {
		
		// True again after a completed createAndUnzipCovers; if doInBackground skipped the
		// download because the flag was false, only the error check below runs.
		if(dc.firstInstallation) {
			
			mProgressDialog.dismiss();
			
			// Each of the three branches opens the grid with help shown; the remaining case, a
			// sample that has not been visited, only adds the blank rows.
			if(parsingFlag && !loadBehind) {
				
				Log.i("execute only 1st time", "installation");
				
				dc.addEmpty = true;
				app.setDownloadCover(dc);
				
				addBlankRecords();
				
				if(SylenexApplication.isSample && SylenexApplication.isSampleVisited) {
					
					Log.i("1st time", "Sample installation");
					
					SylenexApplication.showHelpScreen = true;
					
					activity.finish();
				
					Intent intent = new Intent(mContext, SylenexGridActivity.class);
					mContext.startActivity(intent);
				}
				else if(!SylenexApplication.isSample && SylenexApplication.isSampleVisited) {
					
					Log.i("1st time", "installation after sample visited ");
					
					SylenexApplication.showHelpScreen = true;
					
					activity.finish();
				
					Intent intent = new Intent(mContext, SylenexGridActivity.class);
					mContext.startActivity(intent);
				}
				else if(!SylenexApplication.isSample && !SylenexApplication.isSampleVisited) {
				
					Log.i("1st time", "installation without visiting sample ");
					
					SylenexApplication.showHelpScreen = true;
					
					activity.finish();
				
					Intent intent = new Intent(mContext, SylenexGridActivity.class);
					mContext.startActivity(intent);
				}
				
			}
			else if(parsingFlag && loadBehind) {
				
				Log.i("activity", "running behind");
				
				// The running grid is rebuilt only when new covers arrived with 200, not on 204.
				if(responseCode == HttpURLConnection.HTTP_OK) {
				
					try{
						Log.i("activity11", "running behind11");
						
						SylenexGridActivity.mShelvesActivity.setupViews();
					}catch(Exception e){
						
						e.printStackTrace();
					}
				}
			}
		}
		// Runs whether or not the first-installation branch ran.
		if(errorFlag) {
			
			CleanAndDownloadAgain();
		}
		
		
	}
	
	public void killProcess() {
		
		// Kills every running process whose name matches pkg_Name, ignoring case.
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
		
		for (int i = 0; i < pids.size(); i++) {
			
			ActivityManager.RunningAppProcessInfo info = pids.get(i);
			
			if (info.processName.equalsIgnoreCase(SylenexApplication.pkg_Name)) {
				
				android.os.Process.killProcess(info.pid);
			}
		}
	}
	
	// Pads the shelf with placeholder rows so a full screen of covers is shown
	public void addBlankRecords() {
		
		float screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		float screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		
		// Above API 11 the height gets 48 extra pixels before the rows are counted.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
		
			screenHeight+=48;
		}
 		
 		int noOfCol, noOfRows;
 		
		// The longer side always sets the columns and the shorter side the rows, so both
		// orientations give the same count.
		if(screenWidth >= screenHeight) {
			
			float tempx = screenWidth/main.divFactor;
			// Math.round goes to the nearest whole number: 7.6 columns gives 8 and 7.4 gives 7.
			noOfCol = Math.round(tempx);
			
			float tempy = screenHeight/(main.coverHeight+main.labelWidth+main.topPadding);
			noOfRows = Math.round(tempy);
		}
		else {
			
			float tempx = screenHeight/main.divFactor;
			noOfCol = Math.round(tempx);
			
			float tempy = screenWidth/(main.coverHeight+main.labelWidth+main.topPadding);
			noOfRows = Math.round(tempy);
		}
		maxCovers = noOfCol*noOfRows;
		
		Log.i("DownloadCoverPages.noOfCol ", "is "+noOfCol);
		Log.i("DownloadCoverPages.noOfRows ", "is "+noOfRows);
		Log.i("maxCovers ", "is "+maxCovers);
		
		// addEmpty is set just before this call from onPostExecute and cleared afterwards, so
		// later calls only recompute maxCovers.
		if(dc.addEmpty) {
			
			Log.i("adding", "blank records "+dc.addEmpty);
			
			SQLiteDatabase db = app.openDatabase();
			
			for(int i=0; i<maxCovers; i++) {
			
				// Each placeholder has an empty folder path and Isdownloaded 0, which the
				// duplicate cleanup in onPreExecute leaves in place.
				String query = "insert or replace into IssueInfo"+ " "+ 
						"(IssueFolderPath, IssueTitle, IssueDate, CoverImagePath, NumberOfPages, TOC, FileNameStr, DownloadDate, Isdownloaded)"  + " " +
						"values('','Empty','','thumb_blank',0,0,'','',0)";
				db.execSQL(query);
			}
			app.closeDatabase(db);
			
			dc.addEmpty = false;
			app.setDownloadCover(dc);
		}
	}

	public void AddParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Returns null when the path is not a directory; the array has one slot per child, and slots
	 * for names without ".jpg" stay null.
	 */
	public String[] StoreFileNames(String unzipLocation) {

		File f = new File(unzipLocation);
		String fileName[] = null;
		if (f.exists() && f.isDirectory()) {
			File[] children = f.listFiles();
			fileName = new String[children.length];
			for (int i = 0; i < children.length; i++) {
				if (children[i].getName().contains(".jpg")) {
					fileName[i] = children[i].getAbsolutePath();
				}
			}
		}
		return fileName;
	}
	
	/**
	 * Delegates the unpacking to DecompressCovers.
	 */
	private void unzipFile(String zipFile, String unzipLocation) {
		
		DecompressCovers d=new DecompressCovers(zipFile, unzipLocation);
		d.unzip();
		
	}
}
