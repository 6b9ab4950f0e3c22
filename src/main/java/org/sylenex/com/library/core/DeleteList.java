/*
 * Builds a popup list of downloaded issues and deletes the one the user confirms. createDeleteList
 * assembles the popup in code, stacking views with BELOW rules on ids 7, 8, 50 and 10, adds it to
 * the activity and fills it from IssueInfo. Tapping a row asks for confirmation, then deleteIssue
 * removes the pages folder and related rows and clears the downloaded flag. It then drops the row,
 * redraws the shelf and reruns the outer search. The data and adapter fields are static and shared
 * with DeleteAdapter.
 */
package org.sylenex.com.library.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Vector;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class DeleteList implements OnItemClickListener {

    public SylenexGridActivity mShelvesActivity;
    ListView deleteList;
    public RelativeLayout deletelayout1;
    /**
     * Static and replaced each time createDeleteList runs. searchDownloadedBooks and deleteIssue
     * rely on it being set.
     */
    public static DeleteAdapter adapter;
    /**
     * Static, and a new DeleteList replaces it with an empty Vector. The adapter holds this same
     * Vector.
     */
    public static Vector<DeleteListHolder> data;
    public static boolean download = true;
    public static int downloads = 0;
    public static EditText ed;
    String prevSearchText;
    TextView listTitle;

    public DeleteList(SylenexGridActivity shelvesActivity) {
        this.mShelvesActivity = shelvesActivity;
        data = new Vector<DeleteListHolder>();
    }

    @SuppressWarnings("deprecation")
    public void createDeleteList() {
        RelativeLayout deletelayout = new RelativeLayout(this.mShelvesActivity);
        RelativeLayout.LayoutParams deletelayout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        deletelayout.setLayoutParams(deletelayout_params);
        deletelayout.setPadding(0, 0, 10, 0);
        deletelayout.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout deletelayout2 = new RelativeLayout(this.mShelvesActivity);
        RelativeLayout.LayoutParams deletelayout2_params = new RelativeLayout.LayoutParams(SylenexGridActivity.popupWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        deletelayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deletelayout2.setLayoutParams(deletelayout2_params);	 
        deletelayout.addView(deletelayout2, deletelayout2_params);

        //============= Arrow Up Image ===========================
        RelativeLayout.LayoutParams arrowUp_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the arrow near the popup's right edge, offset by main.delListMarginDiff. Below
        // 600 px screen width a fixed offset of 50 is used instead.
        int marginLeft = SylenexGridActivity.popupWidth - main.delListMarginDiff;
        if (SylenexGridActivity.currentScreenWidth < 600) {
        	marginLeft = SylenexGridActivity.popupWidth - 50;
        }
        int marginTop = main.topMargin;
        arrowUp_params.setMargins(marginLeft, marginTop, 0, 0);
        ImageView up = new ImageView(this.mShelvesActivity);
        up.setLayoutParams(arrowUp_params);
        up.setBackgroundResource(R.drawable.quickaction_arrow_up);
        deletelayout2.addView(up, arrowUp_params);
        // The ids 7, 8, 50 and 10 are anchors for the BELOW rules, so arrow, header, title, list
        // and footer stack in that order.
        up.setId(7);
        up.setOnClickListener(null);
        //============= Up list Image =============================
        ImageView header = new ImageView(this.mShelvesActivity);
        RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        header_params.addRule(RelativeLayout.BELOW, 7);
        header_params.setMargins(0, 0, 0, 0);
        header.setLayoutParams(header_params);
        header.setBackgroundResource(R.drawable.quickaction_top_frame);
        deletelayout2.addView(header, header_params);
        header.setId(8);
        header.setOnClickListener(null);
        //============= List Title ==============================
        RelativeLayout.LayoutParams listTitle_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        listTitle = new TextView(this.mShelvesActivity);
        listTitle_params.addRule(RelativeLayout.BELOW, 8);
        listTitle_params.setMargins(0, 0, 0, 0);
        listTitle.setLayoutParams(listTitle_params);
        if(SylenexGridActivity.android_version >= android.os.Build.VERSION_CODES.HONEYCOMB){
        	listTitle.setTextSize(20);
        } else {
        	listTitle.setTextSize(15);
        }
        listTitle.setTextColor(Color.BLACK);
        listTitle.setBackgroundColor(Color.WHITE);
        listTitle.setText("Download issue list");
        listTitle.setPadding(10, 0, 0, 0);
        listTitle.setOnClickListener(null);
        deletelayout2.addView(listTitle, listTitle_params);
        listTitle.setId(50);
        //============ List Of All Magazines =====================
        RelativeLayout.LayoutParams delete_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, SylenexGridActivity.popupHeight);

		deleteList = new ListView(this.mShelvesActivity);
		delete_params.addRule(RelativeLayout.BELOW, 50);
        delete_params.setMargins(0, 0, 0, 0);
        deleteList.setLayoutParams(delete_params);
        deleteList.setCacheColorHint(Color.WHITE);
        deleteList.setBackgroundColor(Color.WHITE);

        // The adapter gets the same static Vector that searchDownloadedBooks and deleteIssue
        // change.
        adapter = new DeleteAdapter(this.mShelvesActivity, data);

        deleteList.setAdapter(adapter);
        deletelayout2.addView(deleteList,delete_params);
        deleteList.setId(10);
        //============ Down List Image ===========================
        ImageView footer = new ImageView(this.mShelvesActivity); 
        RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        footer_params.addRule(RelativeLayout.BELOW, 10);
        footer_params.setMargins(0, 0, 0, 0);
        footer.setLayoutParams(footer_params);
        footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
        footer.setOnClickListener(null);
        deletelayout2.addView(footer, footer_params);
        // Laid over the current content; deletelayout1 keeps a reference to the popup.
        this.mShelvesActivity.addContentView(deletelayout, deletelayout_params);

        deletelayout.setVisibility(View.VISIBLE);
        deletelayout1 = deletelayout;
        deleteList.setOnItemClickListener(this);
        searchDownloadedBooks();
    }
    
    /**
     * Appends each issue flagged Isdownloaded = 1, newest IssueDate first, to data without
     * clearing it. The title then shows whether anything was found.
     */
    public void searchDownloadedBooks(){
    	SQLiteDatabase db = SylenexApplication.openDatabase();
    	String rawSearchQuery = "SELECT IssueFolderPath,IssueTitle,CoverImagePath,NumberOfPages from IssueInfo where Isdownloaded = 1 order by IssueDate desc";

    	Cursor cr = db.rawQuery(rawSearchQuery, null);    			
		// Below Honeycomb the activity manages the cursor's lifecycle; from Honeycomb on it is
		// closed explicitly below.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
			mShelvesActivity.startManagingCursor(cr);
		}
    	int c = 0;
    	while(cr.moveToNext()){
    			DeleteListHolder issue = new DeleteListHolder();
    			issue.mIssueFolderName = cr.getString(0);
    			issue.mIssueTitle      = cr.getString(1);
    			issue.mCoverImagePath  = cr.getString(2);
    			issue.mNumberOfPages   = cr.getInt(3);

    			data.add(issue);
    			c = c + 1;
    			// Notifies the adapter after each row, so the list refreshes as rows arrive.
    			adapter.notifyDataSetChanged();
    	}
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
    		cr.close();
    	}
    	SylenexApplication.closeDatabase(db);
    	if(data.size() <= 0) {
    		listTitle.setText("No Downloaded Items.");
    	} else listTitle.setText("Download issue list");
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View item, final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mShelvesActivity);
        builder.setMessage("Do you really want to delete this Issue?")
        .setCancelable(false)
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	deleteIssue(position);
            }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                 dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show(); 	
    }
    
    /**
     * Deletes the issue folder under Pages before touching the database. It then removes matching
     * rows from IssueCopy, PageTitle and LinkInfo, and from PdfIssueInfo and Bookmarks only when
     * those tables exist. The row stays in IssueInfo with Isdownloaded reset to 0, so the issue
     * can be downloaded again.
     */
    private void deleteIssue(int pos){
    	String folderPath = data.get(pos).mIssueFolderName;

    	SQLiteDatabase db = SylenexApplication.openDatabase();
    	File dir = new File(SylenexApplication.installationPath + "/Pages/" + folderPath);
    	CommonFunctions.deleteDir(dir);
    					
    	String where = "IssueFolderPath = ?";
    	String[] whereArgs = { folderPath };
    	db.delete("IssueCopy", where, whereArgs);
    	db.delete("PageTitle", where, whereArgs);
    	db.delete("LinkInfo", where, whereArgs);

    	if(CommonFunctions.isTableExists(db, "PdfIssueInfo")){
    		db.delete("PdfIssueInfo", where, whereArgs);
    	}

    	if(CommonFunctions.isTableExists(db, "Bookmarks")){
    		db.delete("Bookmarks", where, whereArgs);
    	}

    	String updateQuery = "update IssueInfo set Isdownloaded = 0 where IssueFolderPath=?";
    	db.execSQL(updateQuery, new Object[] { folderPath });

    	SylenexApplication.closeDatabase(db);
    	
    	// The list entry is removed only after the database work, then the adapter and the shelf
    	// views are refreshed.
    	data.remove(pos);
    	adapter.notifyDataSetChanged();
    	mShelvesActivity.setupViews();
    	
    	// The flag is set before the outer search reruns with its last search text, so that list
    	// can reflect the removed issue.
    	OuterSearchList.deletedIssueSearch = true;
    	SylenexGridActivity.searchList.searchRecords(OuterSearchList.searchInfo.searchText);
    	
    }
    
    /**
     * An inner, non-static class, so instances need an enclosing DeleteList, as in
     * searchDownloadedBooks.
     */
    public class DeleteListHolder {

        public DeleteListHolder() {
            super();
        }
        
        public String mIssueFolderName;
        public String mCoverImagePath;
        public String mIssueTitle;
        public int mNumberOfPages;
    }
}
