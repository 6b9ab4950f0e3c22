/*
 * Downloads one queued issue in the background and unpacks it into the issue folder. The task
 * POSTs a form, streams the zip reply to disk while publishing progress, and passes the zip to
 * DecompressPdf. On failure it sets an error flag on the queue entry and deletes the folder. Every
 * step reads and writes the shared queue held in DownloadListActivity's static down and app,
 * always at index down.downloads. onPreExecute takes a wake lock that onPostExecute releases.
 * onPostExecute then either moves on to the next pending entry or leaves the failed entry for the
 * user to retry or drop.
 */
package org.sylenex.com.library.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Queue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.SylenexConfig;
import org.sylenex.com.library.activity.BooksAdapter;
import org.sylenex.com.library.activity.FastBitmapDrawable;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.activity.SylenexGridActivity.QueueHolder;

public class DownloadPdf extends AsyncTask<String, Integer, String> 
{
	String issueId;
	SQLiteDatabase database;
	SylenexGridActivity activity;
	FastBitmapDrawable mDefaultCover;
	public static View mDropView;
	String [] bookIds;
	String [] bookArr;
	PowerManager.WakeLock wakeLock;
	public static Queue<QueueHolder> mPhotosQueue;
	String PATH;
	DownloadAdapter.ViewHolder viewHolder;
	DownloadListActivity downloadActivity;
	/**
	 * progressValue is the last published percentage. progressStatus is the running byte count for
	 * the current download. Both are static, so they are reset in onPostExecute; otherwise the
	 * next task's percentage would start from the previous total.
	 */
	public static int progressValue=0;
	public static long progressStatus=0;
	ParseIssuePlists pip;
	private ArrayList<NameValuePair> params;
	int downloadIndex;
	ListView list;
	boolean visible = false;
	/**
	 * Hides the list field when the view this listener is attached to is tapped.
	 */
	public View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View view) {
			list.setVisibility(View.INVISIBLE);
		}
	};
	SylenexGridActivity mShelvesActivity ;
	
	String mCoverId;

	String mCoverTitle;

	/**
	 * activity and mShelvesActivity end up holding the same reference.
	 */
	public  DownloadPdf(SylenexGridActivity activity, String issueId,String PATH, String coverId, String coverTitle) {
		
		this.issueId = issueId;
		this.PATH = PATH;
		this.activity = activity;
		this.mCoverId = coverId;
		this.mCoverTitle = coverTitle;
		mShelvesActivity = activity;
	
	}
	
	@Override
	protected  String doInBackground(String... params) {
		try 
		{
			// Waits one second before any network work. An interruption only cuts the wait short.
			Thread.sleep(1000);	
		} 
		catch (InterruptedException e) {}
		
		// Callers pass the folder name and the folder path. The zip file name comes from
		// params[0], while the folder and parsing use the fields set in the constructor.
		createAndUnzipIssue(params[0],params[1]);
		
		return null;
	}
	
	public  void createAndUnzipIssue(String id, String path) 
	{
		try
		{
			
			// The parser is built before the request so it can be handed to the unzip step.
			pip = new ParseIssuePlists(activity,PATH,issueId);

			params = new ArrayList<NameValuePair>();
			String tempUrl = SylenexConfig.downloadPdf_Url;
			AddParam("un",DownloadCoverPages.u_name);
			AddParam("pw",DownloadCoverPages.u_pass);
			AddParam("cmd","");
			AddParam("action","");
			AddParam("uuid",SylenexApplication.UUID);
			AddParam("isfullpdf", "1");
			AddParam("withImage", "1");
			AddParam("applicationid","");
			AddParam("issuf",issueId);
			AddParam("cid", CommonFunctions.cid);
			
			// the user's credentials go in the form body, not in the url
			Log.d("final url ","Jordan Downloadpdf" + tempUrl);
			// setDoOutput must come before connect. The form body is then written by writeForm,
			// and the first getResponseCode call reads the reply after it.
			URL url = new URL(tempUrl);
			HttpURLConnection c = (HttpURLConnection)url.openConnection(); 
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setDoInput(true);
			c.connect();
			CommonFunctions.writeForm(c, params);
			Log.i("c.getContentLength()", ":: "+c.getContentLength());
			Log.d("response code :: ",""+c.getResponseCode());
			// Besides HTTP 200, a reply whose status line can't be parsed (code -1) is still read
			// when it reports a positive length.
			if(c.getResponseCode() == HttpURLConnection.HTTP_OK || ( c.getContentLength() > 0 && c.getResponseCode() == -1))
			{
	            File file = new File(PATH);
	            file.mkdirs();
	            File outputFile = new File(file,id+"__To__WithImageFullPDF.zip");
	            FileOutputStream fos = new FileOutputStream(outputFile);
	            InputStream is = c.getInputStream();
	            // The content length is the divisor for every progress update in the loop below.
	            int total = c.getContentLength();
	            byte[] buffer = new byte[16 * 1024];
	            int len = 0;
            
			    while ((len = is.read(buffer)) != -1) 
			    {
			    	progressStatus +=len;
			    	// The download fills 0 to 80 percent of the bar. For example, with total
			    	// 1,000,000 bytes and 250,000 read, the value is 250000*80/1000000 = 20.
			    	// progressStatus is a long, so the product is computed in long arithmetic.
			    	publishProgress((int) (progressStatus * 80 / total));
					fos.write(buffer, 0, len);
				}
			    
				fos.close();
				is.close();
				
				/*
				 * Zip file name
				 * Path where to zip the file
				 * Unzip the file
				 */
				String zipFile = PATH+"/"+id+"__To__WithImageFullPDF.zip";
				String unzipLocation = PATH;
				// Unpacking runs on this background thread, before onPostExecute checks the entry.
				unzipFile(zipFile,unzipLocation,id,pip);
				
			}
			else if(c.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT)
			{
				// no content: nothing to download, so the entry is flagged and can be dropped
				DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mServerError = true;
			}
			else
			{
				// Any other status deletes the partial folder and flags mServerError. ItemClicked
				// treats that flag as drop-only, so the entry is removed rather than retried.
				deleteIssueFolder(id);
				DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mServerError = true;
				DownloadListActivity.down.progress=0;
				DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
				
			}
			
		} 
		catch (UnknownHostException e) 
		{
			// Lookup and socket failures set mInternetError, which ItemClicked treats as retryable
			// at the same queue index.
			Log.i("UnknownHostException", "UnknownHostException");
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mInternetError = true;
			deleteIssueFolder(id);
			DownloadListActivity.down.progress=0;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		}
		catch (SocketException e) 
		{
			Log.i("SocketException", "SocketException");
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mInternetError = true;
			deleteIssueFolder(id);
			DownloadListActivity.down.progress=0;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		}
		catch (Exception e) 
		{
			Log.i("Exception", "Exception");
			Log.d("log_tag 1", "Error: " + e );
			// If free memory, as reported by CommonFunctions, is below 2048, the failure is
			// recorded as mMemoryError; otherwise it is recorded as mError. Both are retryable.
			if(CommonFunctions.checkFreeMemory()<2048.0F)
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mMemoryError = true;
			else
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mError=true;
			
			deleteIssueFolder(id);
			DownloadListActivity.down.progress=0;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		}
		Log.v("log_tag 2", "Check: " );
	}
	
	
	/**
	 * Does nothing unless the folder exists. If it does, the folder is removed with its IssueCopy,
	 * PageTitle and LinkInfo rows, and PdfIssueInfo rows when that table exists. The issue is then
	 * marked not downloaded in IssueInfo.
	 */
	public static void deleteIssueFolder(String folderName)
	{
		
		File dir = new File(SylenexApplication.installationPath + "/Pages/" + folderName);
		if(dir.exists()) 
		{
			SQLiteDatabase db = SylenexApplication.openDatabase();
			CommonFunctions.deleteDir(dir);
			
			String where = "IssueFolderPath = ?";
			db.delete("IssueCopy", where, new String[]{folderName});
			db.delete("PageTitle", where, new String[]{folderName});
			db.delete("LinkInfo", where, new String[]{folderName});
			if(CommonFunctions.isTableExists(db, "PdfIssueInfo"))
				db.delete("PdfIssueInfo", where, new String[]{folderName});
			String updateQuery="update IssueInfo set Isdownloaded = 0 where IssueFolderPath = ?";
			db.execSQL(updateQuery, new Object[]{folderName});
			
			SylenexApplication.closeDatabase(db);
		}
	}
	
	protected void onPreExecute() 
	{
		super.onPreExecute();
		
		PowerManager powerManager = (PowerManager)activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on, dimmed, for the whole download. The lock is released on the last
		// line of onPostExecute.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"running");
		wakeLock.acquire();
		
	}
	
	protected void onProgressUpdate(Integer... progress) 
	{
		super.onProgressUpdate(progress);
		progressValue =progress[0];
		showProgress(progressValue);
	}

	// The progress bar is reached through the same downloads index as the data entry; a row
	// that has not been laid out yet has no holder, and its bar is left alone.
	static void showProgress(int value) {
		// Uses the app's downloads index, which is the same entry the task is writing.
		int row = DownloadListActivity.app.getCurrDownload().downloads;
		if(row < DownloadListActivity.down.Qholder.size())
			DownloadListActivity.down.Qholder.get(row).progressbar.setProgress(value);
	}
	
	protected void onPostExecute(String result) 
	{
		// The completed entry is the one at down.downloads, so the pointer must only move after
		// this check.
		if(DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mComplete)//when issue is downloaded completely
		{
			// Rebuilds the downloaded-books list and resets the grid adapter so the new issue
			// appears.
			DeleteList.data.removeAllElements();
			activity.deleteList.searchDownloadedBooks();//REFRESH THE LIST IF DOWNLOADED ISSUE
			DeleteList.adapter.notifyDataSetChanged();
			BooksAdapter adapter = new BooksAdapter(mShelvesActivity);//REFRESH THE ADAPTER
			SylenexGridActivity.grid.setAdapter(adapter);
			
			
			
			
			DownloadListActivity.down.progress=0;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
			DownloadListActivity.data = DownloadListActivity.app.getCurrDownload().data;
			activity.downloadList.updateAdapter(DownloadListActivity.data);
			
			// Decrementing the count and advancing the pointer come before the lookup below. For
			// example, with 3 queued, downloads 0 and count 3, a finished entry leaves downloads 1
			// and count 2, so data[1] starts next.
			DownloadListActivity.down.downloadCount = DownloadListActivity.down.downloadCount-1;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
			
			DownloadListActivity.down.downloads=DownloadListActivity.down.downloads+1;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
			
			progressValue=0;
			progressStatus = 0;
			
			/*
			 * To start issue from the DownloadListActivity
			 */
			if(DownloadListActivity.app.getCurrDownload().downloadCount > 0)
			{
				QueueHolder q =  DownloadListActivity.app.getCurrDownload().data.get(DownloadListActivity.app.getCurrDownload().downloads);							//get issue from current downloads holder
				DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mIsActive = true;	//first issue is added to download in background thread
				DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
				
				String PATH = SylenexApplication.installationPath + "/Pages/"+q.mIssueFolderName;
				DownloadPdf dpf = new DownloadPdf(activity,q.mIssueFolderName,PATH,q.mIssueThumbId,q.mIssueTitle);
				dpf.execute(q.mIssueFolderName, PATH);
			}
			else
			{
				// When no downloads are pending, the count is pinned to zero.
				DownloadListActivity.down.downloadCount = 0;
				DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
			}
		}
		else if(DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mError || DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mInternetError || DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mMemoryError)
		{
			// For retryable errors, the pointer and count stay unchanged, so the queue waits until
			// a tap calls startDownload at the same index.
			DownloadListActivity.data = DownloadListActivity.app.getCurrDownload().data;
			progressValue=0;
			progressStatus = 0;
			activity.downloadList.updateAdapter(DownloadListActivity.data);
		}
		else if(DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mServerError || DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mZipError || DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError)
		{
			// For drop-type errors, the queue also waits. ItemClicked removes the entry and starts
			// the next one.
			DownloadListActivity.data = DownloadListActivity.app.getCurrDownload().data;
			progressValue=0;
			progressStatus = 0;

			activity.downloadList.updateAdapter(DownloadListActivity.data);
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		}
		
		wakeLock.release();
	}

	/**
	 * Appends to the form that createAndUnzipIssue builds up for the request body.
	 */
	public void AddParam(String name, String value)
    {
        params.add(new BasicNameValuePair(name, value));

    }
	private void unzipFile(String zipFile,String unzipLocation,String issueId,ParseIssuePlists pip)
	{
		DecompressPdf d = new DecompressPdf(zipFile,unzipLocation,issueId,pip);
		d.unzip();
	}
	
	
}
