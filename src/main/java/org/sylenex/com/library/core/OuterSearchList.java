/*
 * Builds a search popup over a SylenexGridActivity, runs a text search over stored issue pages in
 * SQLite, lists the matching pages, and opens the chosen page in ViewerActivity. The constructor
 * and createSearchList must run before any search, because createSearchList creates the adapter,
 * the no-result label and searchInfo that searchRecords relies on. Results live in a Vector owned
 * by the application's search info, and the adapter shares that Vector. Each search clears and
 * refills it in place, then notifies the adapter, and writes the query back to the application so
 * a later popup reopens with the same text and results.
 */
package org.sylenex.com.library.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class OuterSearchList implements AdapterView.OnItemClickListener,TextView.OnEditorActionListener{

	  /**
	   * Static fields are shared by every OuterSearchList instance, so a newer popup overwrites
	   * what an older one set.
	   */
	  public static SearchInfo searchInfo;
	  public SylenexGridActivity mShelvesActivity;
	  public static Vector<SearchHolder> data;
	  public static SearchAdapter adapter;
	  public static SylenexApplication app;
	  public static EditText searchEdit; 
	  TextView noResult;
	  ListView searchList;
	  public static String searchText;
	  public RelativeLayout searchlayout1;
	  public static boolean download = true;
	  public static int downloads = 0;
	  public static boolean isSearchPage = false;
	  /**
	   * When true, the next searchRecords call forgets prevSearchText, so even a repeat of the
	   * last query is queried again.
	   */
	  public static boolean deletedIssueSearch;
	  /**
	   * The last query actually run; it starts null, so the first searchRecords call on a new
	   * instance always queries.
	   */
	  String prevSearchText;
	
	  /**
	   * Pulls the previous results Vector and query text from the application's search info, so a
	   * reopened popup starts where the last one stopped.
	   */
	  public OuterSearchList(SylenexGridActivity shelves)
	  {
		  this.mShelvesActivity = shelves;
		  app =( SylenexApplication)mShelvesActivity.getApplicationContext();
		  data = app.getSearchInfo().searchData;
		  searchText = app.getSearchInfo().searchText;
		  deletedIssueSearch = false;
	  }
	  
	/**
	 * Builds the popup views in code and adds them on top of the activity's content. The ids 15,
	 * 16, 17, 18 and 53 exist only so later views can be stacked with BELOW rules, and each view's
	 * id is set before layout runs.
	 */
	public void createSearchList()
    {
		
	        RelativeLayout searchlayout = new RelativeLayout(mShelvesActivity);
			RelativeLayout.LayoutParams searchlayout_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			searchlayout.setLayoutParams(searchlayout_params);
			searchlayout.setPadding(0, 0, 10, 0);
			searchlayout.setBackgroundColor(Color.TRANSPARENT);
			
			RelativeLayout searchlayout2 = new RelativeLayout(mShelvesActivity);
			// The inner panel has a fixed popupWidth and is pinned to the right edge of the outer
			// layout.
			RelativeLayout.LayoutParams searchlayout2_params = new RelativeLayout.LayoutParams(SylenexGridActivity.popupWidth,LayoutParams.WRAP_CONTENT);
			searchlayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			searchlayout2.setLayoutParams(searchlayout2_params);
			searchlayout.addView(searchlayout2,searchlayout2_params);
			
			// arrow pointing up at the top of the pop up search window
			RelativeLayout.LayoutParams arrowUp_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    	// The left margin of popupWidth minus a fixed difference pushes the arrow toward the
	    	// right end of the panel.
	    	arrowUp_params.setMargins(SylenexGridActivity.popupWidth - main.searchListMarginDiff, main.topMargin, 0, 0);
	    	ImageView up = new ImageView(mShelvesActivity);
	    	up.setLayoutParams(arrowUp_params);
	    	up.setBackgroundResource(R.drawable.quickaction_arrow_up);
	    	searchlayout2.addView(up,arrowUp_params);
	    	up.setId(15);
	    	// Passing a null listener to setOnClickListener still marks the view clickable, so
	    	// taps on the popup chrome are consumed rather than reaching views underneath.
	    	up.setOnClickListener(null);
			
			ImageView header = new ImageView(mShelvesActivity);
			RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			header_params.addRule(RelativeLayout.BELOW,15);
			header_params.setMargins(0, 0, 0, 0);
	    	header.setLayoutParams(header_params);
	    	header.setBackgroundResource(R.drawable.quickaction_top_frame);
			searchlayout2.addView(header, header_params);
			header.setId(16);
			header.setOnClickListener(null);
			
			RelativeLayout ll = new RelativeLayout(mShelvesActivity);
	    	RelativeLayout.LayoutParams ll_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			ll_params.addRule(RelativeLayout.BELOW,16);
			ll_params.setMargins(0, 0, 0, 0);
			ll.setLayoutParams(ll_params);
			ll.setBackgroundColor(Color.WHITE);
			ll.setOnClickListener(null);
			
			RelativeLayout.LayoutParams listTitle_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			TextView listTitle = new TextView(mShelvesActivity);
			listTitle_params.setMargins(0, 0, 0, 5);
			listTitle.setLayoutParams(listTitle_params);
			
			// Honeycomb and later get a larger title font than older devices.
			if(SylenexGridActivity.android_version >= Build.VERSION_CODES.HONEYCOMB){
				listTitle.setTextSize(20);
			}
			else{
				listTitle.setTextSize(15);
			}
			
			
			listTitle.setTextColor(Color.BLACK);
			listTitle.setBackgroundColor(Color.WHITE);
			listTitle.setText("Search Result Page");
			listTitle.setPadding(10, 0, 0, 0);
			ll.addView(listTitle, listTitle_params);
			listTitle.setId(53);
			listTitle.setOnClickListener(null);
			
			RelativeLayout.LayoutParams searchEdit_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			searchEdit_params.setMargins(20, 0, 10, 10);
			searchEdit_params.addRule(RelativeLayout.BELOW,53);
			searchEdit = new EditText(mShelvesActivity);
			searchEdit.setTextColor(Color.BLACK);
			searchEdit.setFocusable(true);
			searchEdit.setTextSize(12);
			searchEdit.setHint("Search");
			// Restores the query text from the previous popup.
			searchEdit.setText(searchText);
			// Makes the soft keyboard show a search key, which the editor-action listener below
			// handles.
			searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			searchEdit.setBackgroundResource(R.drawable.rounded_edit_text);
			searchEdit.setLayoutParams(searchEdit_params);
			ll.addView(searchEdit, searchEdit_params);
			searchlayout2.addView(ll, ll_params);
			ll.setId(17);
			
			// The list gets a fixed height of popupHeight minus 56 pixels, not one that wraps its
			// content.
			RelativeLayout.LayoutParams search_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,SylenexGridActivity.popupHeight - 56);
			search_params.setMargins(0, 0, 0, 0);
			search_params.addRule(RelativeLayout.BELOW,17);
			
			searchList = new ListView(mShelvesActivity);
			searchList.setLayoutParams(search_params);
			searchList.setCacheColorHint(Color.WHITE);
			searchList.setBackgroundColor(Color.WHITE);
			searchInfo = app.getSearchInfo();
	        data = searchInfo.searchData;
			// The adapter holds the same Vector that searchRecords clears and refills, so
			// notifyDataSetChanged is enough to redraw it.
			adapter = new SearchAdapter(mShelvesActivity,data);
			searchList.setAdapter(adapter);
			searchlayout2.addView(searchList, search_params);
			searchList.setId(18);
			
			// No result
			RelativeLayout.LayoutParams No_result_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			// It uses the same BELOW rule as the list, so the message sits at the top of the list
			// area; it stays hidden until a search finds nothing.
			No_result_params.addRule(RelativeLayout.BELOW,17);
			No_result_params.setMargins(20, 0, 0, 10);
			noResult = new TextView(mShelvesActivity);
			noResult.setLayoutParams(No_result_params);
			noResult.setTextSize(15);
			noResult.setTextColor(Color.BLACK);
			noResult.setVisibility(View.GONE);
			noResult.setOnClickListener(null);
			searchlayout2.addView(noResult);
			
			ImageView footer = new ImageView(mShelvesActivity);
			RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// The footer hangs below the list, so the frame bottom stays in place whether or not
			// the list has rows.
			footer_params.addRule(RelativeLayout.BELOW,18);
			footer_params.setMargins(0, 0, 0, 0);
			footer.setLayoutParams(footer_params);
			footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
	    	footer.setOnClickListener(null);
	    	searchlayout2.addView(footer, footer_params);
			
			// addContentView overlays the popup on the activity's existing content instead of
			// replacing it.
			mShelvesActivity.addContentView(searchlayout, searchlayout_params);
			searchlayout.setVisibility(View.VISIBLE);
			searchlayout1 = searchlayout;
			
			//for opening the selected search result . 
			searchList.setOnItemClickListener(this);
			
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() { // handling of the search key
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                           	// Both this search action and the Enter key listener call
                           	// searchOnKeyPress; if both fire for one press, the second call finds
                           	// the same text in prevSearchText and does not query again.
                           	if(actionId == EditorInfo.IME_ACTION_SEARCH)
                           	{
                           		searchOnKeyPress();
                           		return true;
                            }

				return false;
			}	
		});
			
		// handling of the enter key
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) 
            {
                // Reacting only to ACTION_DOWN keeps one Enter press from starting a search on
                // both the down and the up event.
                switch (event.getAction()) 
                {
                    case KeyEvent.ACTION_DOWN:
                        switch (keyCode) 
                        {
                            case KeyEvent.KEYCODE_ENTER:
                            	searchOnKeyPress();
                                return true;
                            default:
                                 break;
                        }
                }
                return false;
            }
        });
			
			// A non-empty restored query is searched again on opening. On a new instance
			// prevSearchText is null, so the database is queried afresh.
			if(!searchText.equals(""))
			{
			searchRecords(searchText);
			}
			
    }
	
	
	
	// Handling of SEARCH pressed
	public void searchOnKeyPress()
	{
		
		// This local shadows the static searchText; the query is stored through searchInfo in
		// searchRecords instead.
		String searchText = searchEdit.getText().toString();
		noResult.setVisibility(View.GONE);
		InputMethodManager in = (InputMethodManager) this.mShelvesActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard so the result list is not covered.
		in.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	
		// Empty input clears the list without querying, and the next search runs again. Without
		// this check, LIKE '%%' would match every page.
		if(searchText.equals(""))
			{
				data.removeAllElements();
				adapter.notifyDataSetChanged();
				prevSearchText = "";
			}
			else
			{
				searchRecords(searchText);
			}	
	}
	
	/**
	 * Clears the results, queries matching pages, fills the shared Vector, and saves the query and
	 * results to the application. It does all this only when the query differs from the last one
	 * run.
	 */
	public void searchRecords(String query)
	{
		int c;	

		//if same save search is added after search results are from deleting of issue, remove flag to clear vector
		if(deletedIssueSearch == true)
		{
			prevSearchText = "";
			deletedIssueSearch = false;
		}
		
		// Example: searching "tax" twice in a row queries once; the second call changes nothing
		// and leaves the previous results shown.
		if(!query.equals(prevSearchText))
		{	
			data.removeAllElements();
			adapter.notifyDataSetChanged();
		
			// Every database opened here is closed with closeDatabase at the end of this block.
			SQLiteDatabase db = SylenexApplication.openDatabase();
			SearchHolder sh;
			
			// Returns one row per page whose copy text contains the query. The column order
			// matches the getInt and getString indexes 0 to 5 used below.
			String rawSearchQuery = "SELECT PageTitle.PageNo ,IssueInfo.IssueFolderPath,IssueTitle,FileNameStr,PageCopy,PageTitle.Title FROM IssueInfo " +
			"INNER JOIN IssueCopy ON IssueCopy.IssueFolderPath =IssueInfo.IssueFolderPath " +
			"INNER JOIN PageTitle ON PageTitle.IssueFolderPath = IssueCopy.IssueFolderPath " +
			"AND PageTitle.PageNo = IssueCopy.PageNo " +
			"WHERE IssueCopy.PageCopy LIKE ?";
			
			// The query is a bound argument wrapped in %, but % and _ typed by the user still act
			// as LIKE wildcards, and SQLite LIKE ignores ASCII case. For example, "a_c" matches
			// "ABC".
			Cursor cr = db.rawQuery(rawSearchQuery,new String[] { "%" + query + "%" });
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				// On older platforms the activity also manages the cursor; it is still closed
				// explicitly below.
				mShelvesActivity.startManagingCursor(cr);
			}
			for( c = 0;cr.moveToNext();c++)
			{
				sh = new SearchHolder();
				sh.mPageNo = cr.getInt(0);
				sh.mIssueFolderName = cr.getString(1);
				sh.mIssueTitle = cr.getString(2);
				sh.mFileNameStr = cr.getString(3);
				sh.mPageText = cr.getString(4);
				sh.mPageTitle = cr.getString(5);
				data.add(sh);
			}
			
			// Saving to the application lets a later OuterSearchList restore this query and these
			// results.
			searchInfo.searchData = data;
			searchInfo.searchText = query;
			app.setSearchInfo(searchInfo);
			prevSearchText = query;
			// An empty result shows the message, for example: No result found for "tax".
			if(data.size() == 0)
			{
				noResult.setVisibility(View.VISIBLE);
				noResult.setText("No result found for \"" + query +"\"" + ".");
			}
			adapter.notifyDataSetChanged();
			cr.close();
			SylenexApplication.closeDatabase(db);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
	{
		isSearchPage = true;
		
		// pos indexes the same Vector the adapter displays, so it maps to the row that was tapped.
		String folderPath = data.get(pos).mIssueFolderName;
		int pageNo = data.get(pos).mPageNo;
		
		String actual_path = SylenexApplication.installationPath+ "/Pages/" + folderPath;
		
		// open the pdf file found in the issue folder; a missing folder leaves fileName empty, and
		// the viewer tells the issue can not be opened
		String fileName = "";
		File f = new File(actual_path);
		File[] children = f.listFiles();

		// The null check covers a missing or unreadable folder. If several names contain ".pdf",
		// the last one in listFiles order is kept.
		for (int i = 0; children != null && i < children.length; i++) 
		{
			if(children[i].getName().contains(".pdf"))
			{
				fileName = children[i].getAbsolutePath();
			}
		}

		Uri uri = Uri.parse("file://"+fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setClass(mShelvesActivity, ViewerActivity.class);
		intent.putExtra("folderName", folderPath);
		intent.putExtra("MPageNo",pageNo);
		// Passes the current box text, not the last query run, so the viewer receives whatever is
		// typed now.
		intent.putExtra("searchKey",searchEdit.getText().toString());
		
		mShelvesActivity.startActivity(intent);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		// Returns false so this action is not consumed; searchEdit's own anonymous listener
		// handles the search key.
		return false;
	}
	
	/**
	 * Holds one result row, filled column by column in searchRecords. As an inner class, each
	 * instance is tied to the OuterSearchList that created it.
	 */
	public class SearchHolder
	{
		public String mPageText;
		public String mPageTitle;
		public String mIssueTitle;
		public String mIssueFolderName;
		public String mFileNameStr;
		public int mPageNo;
	}
}
