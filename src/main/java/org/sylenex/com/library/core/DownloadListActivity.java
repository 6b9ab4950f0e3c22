package org.sylenex.com.library.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.activity.SylenexGridActivity.QueueHolder;

/**
 * Builds the floating download-queue popup on top of SylenexGridActivity and reacts to taps on its
 * rows. The static fields are shared with DownloadPdf, which reads and updates down, app and data
 * from its background task and its UI callbacks.
 */
public  class DownloadListActivity  implements AdapterView.OnItemClickListener
{
	
	public static ListView mainList;
	public static SylenexApplication app;
	public static DownloadAdapter adapter;
	public static DownloadInfo down;	
	public SylenexGridActivity mShelvesActivity;
	TextView listTitle;
	public RelativeLayout downloadlayout1;
	public static Vector<QueueHolder> data;
	public static boolean download = true;
	String fileName;
	String emptyListTitle = "";

	
	
	/**
	 * Takes the queue from the application so that data is filled before createDownloadList runs.
	 */
	public DownloadListActivity(SylenexGridActivity shelvesActivity) 
	{
		mShelvesActivity = shelvesActivity;
		app = (SylenexApplication) mShelvesActivity.getApplicationContext();
		data = app.getCurrDownload().data;
		
	}
	 
	/**
	 * The popup children are stacked with BELOW rules that chain ids 11, 12, 13 and 14 (arrow,
	 * header, title, list), and the footer sits below 14. Changing one id without its matching
	 * rule breaks the stacking. Each call adds a new overlay with addContentView, and
	 * downloadlayout1 keeps only the latest one.
	 */
	public void createDownloadList()
	{ 	
		
		
		
    	//Main Relative Layout
		RelativeLayout downloadlayout = new RelativeLayout(mShelvesActivity);
		RelativeLayout.LayoutParams downloadlayout_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		downloadlayout.setLayoutParams(downloadlayout_params);
		downloadlayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		downloadlayout.setPadding(0, 0, 10, 0);
		
		//Inner relative layout
		RelativeLayout downloadlayout2 = new RelativeLayout(mShelvesActivity);
		RelativeLayout.LayoutParams downloadlayout2_params = new RelativeLayout.LayoutParams(SylenexGridActivity.popupWidth, LayoutParams.WRAP_CONTENT);
		downloadlayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		downloadlayout2.setLayoutParams(downloadlayout2_params);
		downloadlayout.addView(downloadlayout2,downloadlayout2_params);
		
		// Narrow screens, under 600 wide, get the shorter empty-list text.
		if(SylenexGridActivity.currentScreenWidth<600){
			emptyListTitle ="No downloads.";
		}
		else{
			emptyListTitle ="No current downloads.";
		}
		//Arrow Image
		RelativeLayout.LayoutParams arrowUp_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the arrow near the right edge of the popup. Narrow screens use a fixed 50 offset
		// instead.
		int marginLeft=SylenexGridActivity.popupWidth-main.downListMarginDiff;
		if(SylenexGridActivity.currentScreenWidth<600){
			marginLeft=SylenexGridActivity.popupWidth-50;
		}
		int marginTop=main.topMargin;
		arrowUp_params.setMargins(marginLeft,marginTop, 0, 0);
		ImageView up = new ImageView(mShelvesActivity);  
		up.setLayoutParams(arrowUp_params);
		up.setBackgroundResource(R.drawable.quickaction_arrow_up);  
		downloadlayout2.addView(up,arrowUp_params);
		up.setId(11);
		up.setOnClickListener(null);
		
		//Header (top header)
		ImageView header = new ImageView(mShelvesActivity);	
		RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		header_params.addRule(RelativeLayout.BELOW, 11);  
		header_params.setMargins(0, 0, 0, 0);
		header.setLayoutParams(header_params);
		header.setBackgroundResource(R.drawable.quickaction_top_frame); 
		downloadlayout2.addView(header,header_params);
		header.setId(12);
		header.setOnClickListener(null);
		

		//Title (on slider list)
		RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);  
		title_params.addRule(RelativeLayout.BELOW, 12);  
		title_params.setMargins(0, 0, 0, 0);
		listTitle = new TextView(mShelvesActivity);
		listTitle.setLayoutParams(title_params);
		listTitle.setTextColor(android.graphics.Color.BLACK);
		listTitle.setBackgroundColor(android.graphics.Color.WHITE);
		listTitle.setPadding(10,0,0,0);
		if(SylenexGridActivity.android_version>=Build.VERSION_CODES.HONEYCOMB)
			listTitle.setTextSize(20);
		else
			listTitle.setTextSize(15);
		listTitle.setId(13);
		listTitle.setOnClickListener(null);

		downloadlayout2.addView(listTitle, title_params);
		
		//Slider List
		RelativeLayout.LayoutParams list_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		list_params.addRule(RelativeLayout.BELOW, 13);  
		list_params.setMargins(0, 0, 0, 0);
		mainList = new ListView(mShelvesActivity);
		mainList.setLayoutParams(list_params);
		mainList.setPadding(0,10,0,0);
		mainList.setCacheColorHint(android.graphics.Color.WHITE);
		mainList.setBackgroundColor(android.graphics.Color.WHITE);
		
		
		// The queue is read again on every build, so the popup shows the application's current
		// state and not the copy taken in the constructor.
		down = app.getCurrDownload();

		data = down.data;
		/*
		 * To show download list in the list
		 */
		if (data.size() > 0) 
		{
			listTitle.setText("Issue Downloading List");
		} else 
		{
			listTitle.setText(emptyListTitle);
		}

		adapter = new DownloadAdapter(mShelvesActivity, data);
		mainList.setAdapter(adapter);
		
		downloadlayout2.addView(mainList, list_params);
		mainList.setId(14);
				
		//footer
		ImageView footer = new ImageView(mShelvesActivity);
		RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		footer_params.addRule(RelativeLayout.BELOW, 14);  
		footer_params.setMargins(0, 0, 0, 0);
		footer.setLayoutParams(footer_params);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		footer.setOnClickListener(null);
		downloadlayout2.addView(footer,footer_params);
		// The popup's listeners are attached only after its views are in the activity.
		mShelvesActivity.addContentView(downloadlayout,downloadlayout_params);
		downloadlayout.setVisibility(View.VISIBLE);
		downloadlayout1 = downloadlayout;
		mainList.setOnItemClickListener(this);  

	}//end createDownloadList
	
	/*
	 * call when store adds a new issue to download
	 * download the issue if there is no current download
	 */
	public void addItemToList(QueueHolder q)
	{
		// A null holder is ignored, and nothing is queued or started.
		if(q!=null)
		{
			data.add(q);
			// A new adapter is built in place of a change notification, so the list always matches
			// data.
			adapter = new DownloadAdapter(mShelvesActivity, data);
			mainList.setAdapter(adapter);
			down.data = data;
			app.setCurrDownload(down);
     		if(app.getCurrDownload().data.size()>0) 
     		{
     			listTitle.setText("Issue Downloading List");
     		}
     		
     		Log.i("app.getCurrDownload().downloadCount", ":: "+app.getCurrDownload().downloadCount);
     		
     		// start only when this is the only pending download
     		if(app.getCurrDownload().downloadCount == 1 ) 
     		{
     			startDownload();
     		}
		 }
	 }

	
	
	public void updateAdapter(Vector<QueueHolder> queueData)
	{
		adapter = new DownloadAdapter(mShelvesActivity, queueData);
		mainList.setAdapter(adapter);
	}
	
	
	/**
	 * down.downloads is the index of the entry being downloaded. Every error flag on that entry is
	 * cleared before the task starts, so onPostExecute only sees the flags this attempt sets. An
	 * index at or past the end of data throws.
	 */
	private void startDownload()
	{	
		/*
		 * start download of issue is menthods call when no downloads are current in background
		 */
			QueueHolder q =  app.getCurrDownload().data.get(app.getCurrDownload().downloads);
			
			// Marks the entry active before the task runs, so a tap while it downloads falls into
			// the branch that does nothing.
			down.data.get(app.getCurrDownload().downloads).mIsActive = true; // issue  is added to download in background thread
			app.setCurrDownload(down);
			
	    	
			if(q.mError){
				data.get(app.getCurrDownload().downloads).mError = false; // error
				down.data = data;
				app.setCurrDownload(down); 
				updateAdapter(app.getCurrDownload().data);
				
				
			}
			if(q.mInternetError) {
				data.get(app.getCurrDownload().downloads).mInternetError = false;
				down.data = data;
				app.setCurrDownload(down);
				updateAdapter(app.getCurrDownload().data);
			}
			if(q.mMemoryError) {
				data.get(app.getCurrDownload().downloads).mMemoryError = false;
				down.data = data;
				app.setCurrDownload(down);
				updateAdapter(app.getCurrDownload().data);
			}
			
			if(q.mServerError){ 
				data.get(app.getCurrDownload().downloads).mServerError = false;
				down.data = data;
				app.setCurrDownload(down);
				updateAdapter(app.getCurrDownload().data);
				
			}
			
			if(q.mZipError){
				data.get(app.getCurrDownload().downloads).mZipError = false; // error
				down.data = data;
				app.setCurrDownload(down); 
				updateAdapter(app.getCurrDownload().data);
				
				
			}
			if(q.mMemoryError){
				data.get(app.getCurrDownload().downloads).mMemoryError = false;
				down.data = data;
				app.setCurrDownload(down);
				updateAdapter(app.getCurrDownload().data);
				
			}
			
			if(q.mParseError){ 
				data.get(app.getCurrDownload().downloads).mParseError = false;
				down.data = data;
				app.setCurrDownload(down);
				updateAdapter(app.getCurrDownload().data);
				
			}
			
			
			// Files go under installationPath/Pages/<folder>. deleteIssueFolder and ItemClicked
			// build the same path.
			String PATH = SylenexApplication.installationPath + "/Pages/"+q.mIssueFolderName;
			DownloadPdf dpf = new DownloadPdf(mShelvesActivity,q.mIssueFolderName,PATH,q.mIssueThumbId,q.mIssueTitle);
			dpf.execute(q.mIssueFolderName, PATH);
		
		
	}
	
	
	/*
	 * 1. When an error occurred retry the download or drop the issue from the list
	 * 2. When download is successful open the issue
	 */
	public void onItemClick(AdapterView<?> parent,View view, int position, long id) 
	{
		
		ItemClicked(position);
		
	}
	
	
	
	
	/**
	 * Taps are handled by state. A retryable error (generic, network, memory) restarts the current
	 * index. A server, zip or parse error drops the entry and moves on. An active, unfinished
	 * entry is ignored. A finished one is opened and taken off the list.
	 */
	public void ItemClicked(int position)
	{
		QueueHolder entry = app.getCurrDownload().data.get(position);			
		if(entry.mError || entry.mInternetError ||entry.mMemoryError ){
			startDownload();
		}
		else if(entry.mServerError || entry.mZipError ||entry.mParseError){
			// data and down.Qholder are removed at the same position so that row indexes stay
			// aligned with the holders that onProgressUpdate reaches by index; a row past the
			// holders (one that reuses a scrolled-off row's view) has none to remove.
			data.remove(position);
			down.data = data;
			if(position < down.Qholder.size())
				down.Qholder.remove(position);
			// The dropped entry no longer counts as pending.
			down.downloadCount =down.downloadCount-1;
			app.setCurrDownload(down);
			updateAdapter(app.getCurrDownload().data);
			// After removal the same downloads index points at the next entry, so the pointer is
			// not moved; that entry is started only while one is pending.
			if(down.downloadCount>0)
			{ 
				startDownload();
			}
		}
		else if(entry.mIsActive && !entry.mComplete)
		{
			
		}
		else if(entry.mIsActive)
		{
			
			String actual_path = SylenexApplication.installationPath + "/Pages/"+entry.mIssueFolderName;
			File actualDir = new File(actual_path);
			if(actualDir.isDirectory()){
				File[]  children = actualDir.listFiles();
				// If the folder holds several files whose names contain ".pdf", the last one
				// listed is opened.
				for(int i=0; i< children.length;i++){
					if(children[i].getName().contains(".pdf"))
						fileName=children[i].getAbsolutePath();
				}

				
				Log.i("File name::"+fileName, "actual_path :: "+actual_path);
				// The entry is removed before the viewer starts. updateData also moves the pointer
				// back one, because the entries after it shift down.
				updateData(position);
				Uri uri = Uri.parse("file://"+ fileName);

			    Intent intent = new Intent(Intent.ACTION_VIEW,uri);

			    intent.setClass(mShelvesActivity, ViewerActivity.class);
			    intent.putExtra("folderName",entry.mIssueFolderName);
			    
			    mShelvesActivity.startActivity(intent);
			    
			}
			else{
				// The folder is gone, so the entry is dropped and the user is told the issue was
				// removed.
				updateData(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(mShelvesActivity);
				builder.setMessage(entry.mIssueTitle+" is deleted from the library")
				       .setCancelable(false)
				       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
				           }
				       });
				    AlertDialog alert = builder.create();				   
				    alert.show();
			}
		}
		// Resets the heading to the empty text once the last entry is removed.
		updateListTitle();
	}


	/**
	 * Removes a finished entry. It keeps data, the adapter's Qholder and down.Qholder together,
	 * and decrements downloads so the pointer still names the same pending entry.
	 */
	public void updateData(int position) {
		data.remove(position);
		down.data = data;
		Log.i("down.Qholder.size() before", ":: "+down.Qholder.size());
		Log.i("DownloadAdapter.Qholder.size()", ":: "+DownloadAdapter.Qholder.size());
		if(position < DownloadAdapter.Qholder.size())
			DownloadAdapter.Qholder.remove(position);
		down.Qholder = DownloadAdapter.Qholder;
		down.downloads = down.downloads-1;
		Log.i("down.Qholder.size() after", ":: "+down.Qholder.size());
		Log.i("DownloadAdapter.Qholder.size()", ":: "+DownloadAdapter.Qholder.size());
		app.setCurrDownload(down);
		updateAdapter(app.getCurrDownload().data);	
	}

	/**
	 * Only the empty case changes the text. A non-empty list keeps whatever heading it already
	 * shows.
	 */
	public void updateListTitle(){
		if(app.getCurrDownload().data.size()>0) 
     	{
     	}
		else{
			listTitle.setText(emptyListTitle);
		}
	}

}
