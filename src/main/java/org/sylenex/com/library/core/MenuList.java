/*
 * Builds the main menu overlay on the grid activity and dispatches taps on its rows.
 * createMenuList makes a right-aligned panel of width popupWidth holding an arrow, top frame, a
 * list popupHeight - 30 pixels tall and a bottom frame, attaches it with addContentView, and keeps
 * the root in menulayout1. menuAdapter shows the static data labels. A tap hides this menu and
 * every list through hideAllLists, then shows one of the activity's static sub-overlays (year
 * sort, help, delete, download, search) and clears its flag, or starts a SyncCovers task. Those
 * static lists must already be built, since their layout roots are dereferenced directly.
 */
package org.sylenex.com.library.core;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class MenuList implements AdapterView.OnItemClickListener
{

	/**
	 * Static so menuAdapter can read it; a new MenuList replaces the labels for all existing
	 * adapters.
	 */
	private static String [] data ;

	public static int downloads = 0;
	public static boolean download = true;
	public static EditText ed;
	public static menuAdapter adapter ;
	ListView menuList;
	public SylenexGridActivity mShelvesActivity;
	TextView listTitle;
	public  RelativeLayout menulayout1 ;
	String prevSearchText;
	
	public MenuList(SylenexGridActivity sh, String [] items)
	{
		mShelvesActivity = sh;
		data=items;
	}
	
	public void createMenuList()
	{
		RelativeLayout  menulayout = new RelativeLayout(mShelvesActivity );
        LayoutParams menulayout_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	menulayout.setLayoutParams(menulayout_params);
    	menulayout.setPadding(0, 0, 10, 0);
    	menulayout.setBackgroundColor(Color.TRANSPARENT);
    	
    	//popup containing the table view 
		RelativeLayout  menulayout2 = new RelativeLayout(mShelvesActivity);
		LayoutParams menulayout2_params = new LayoutParams(SylenexGridActivity.popupWidth, LayoutParams.WRAP_CONTENT);
		// Unlike the help popups, this panel is pinned right on every screen width.
		menulayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		menulayout2.setLayoutParams(menulayout2_params);
		menulayout.addView(menulayout2, menulayout2_params);
		
		//up arrow 
		LayoutParams arrowUp_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The arrow is offset popupWidth - 50 inside the panel, e.g. 150 for a width of 200,
		// placing it near the right edge.
		int marginLeft = SylenexGridActivity.popupWidth-50;
		int marginTop = main.topMargin;
		arrowUp_params.setMargins(marginLeft, marginTop, 0, 0);
		ImageView up = new ImageView(mShelvesActivity);
		up.setLayoutParams(arrowUp_params);
		up.setBackgroundResource(R.drawable.quickaction_arrow_up);
		menulayout2.addView(up);
		// Ids 19, 20 and 21 feed the BELOW rules below and need only be distinct among this
		// panel's children.
		up.setId(19);
	
		
		
	    // top frame of the table view 
		ImageView header = new ImageView(mShelvesActivity);
		LayoutParams header_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		header_params.addRule(RelativeLayout.BELOW,19);
		header_params.setMargins(10, 0, 0, 0);
		header.setLayoutParams(header_params);
		header.setBackgroundResource(R.drawable.quickaction_top_frame);
		menulayout2.addView(header);
		header.setId(20);
		
		
	
		
		// The list takes popupHeight minus 30 pixels, e.g. 170 for a popupHeight of 200.
		LayoutParams menuList_params = new LayoutParams( LayoutParams.WRAP_CONTENT,SylenexGridActivity.popupHeight-30);
		menuList_params.setMargins(10, 0, 0, 0);
		menuList_params.addRule(RelativeLayout.BELOW,20);
        menuList = new ListView(mShelvesActivity);
        menuList.setLayoutParams(menuList_params);

        menuList.setCacheColorHint(Color.TRANSPARENT);
        menuList.setBackgroundColor(Color.WHITE);
        adapter = new menuAdapter(mShelvesActivity);
        menuList.setAdapter(adapter);
        menulayout2.addView(menuList, menuList_params); 
        menuList.setId(21);
        
        
 //footer 
		ImageView footer = new ImageView(mShelvesActivity);
		LayoutParams footer_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		footer_params.addRule(RelativeLayout.BELOW, 21);
		footer_params.setMargins(10, 0, 0, 0);
		footer.setLayoutParams(footer_params);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		menulayout2.addView(footer, footer_params);
		
		mShelvesActivity.addContentView(menulayout, menulayout_params);
		menulayout.setVisibility(View.VISIBLE);
        menulayout1 = menulayout;
     
        // Rows respond only once the listener is set here, after the overlay is attached.
        menuList.setOnItemClickListener(this);
	}

   public static class menuAdapter extends BaseAdapter {

		
		 private  LayoutInflater mInflater;
		 
		 public menuAdapter(Context context) {
	            // Cache the LayoutInflate to avoid asking for a new one each time.
	            mInflater = LayoutInflater.from(context);
	      }
		 
		 @Override
		public int getCount() {
			// data must be set by a constructor before the list is displayed, or this throws.
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids are unused; dispatch relies on position and label text.
			return 0;
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


               ViewHolder holder;
         
              // Rows are inflated only when none is recycled; the holder in the tag avoids
              // repeated findViewById calls.
              if (convertView == null) {
                  convertView = mInflater.inflate(R.layout.year_adapter, null);
              
                  holder = new ViewHolder();

            holder.textLine = (TextView) convertView.findViewById(R.id.textLine);
				
            convertView.setTag(holder);
               } else {
                  holder = (ViewHolder) convertView.getTag();
              }

			holder.textLine.setText(data[position]);
          
			return convertView;
		}
		
		 static class ViewHolder {
			 
         TextView textLine;
   }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// Order matters: the menu and all lists are hidden first, so at most the one chosen below
		// is visible afterwards.
		menulayout1.setVisibility(View.GONE);
		SylenexGridActivity.menuflag = true;
		SylenexGridActivity.hideAllLists();
		// Exact-text matching; a label that matches none of these just closes the menu.
		if(data[position].equals("Sort"))
		{
			// Assumes yearList has been created; its overlay is shown and its flag set false,
			// matching the visible state.
			SylenexGridActivity.yearList.yearlayout1.setVisibility(View.VISIBLE);
			SylenexGridActivity.yearflag = false;
		}		
		else if(data[position].equals("Sync"))
		{
			// The installation path with a trailing slash goes to both the constructor and
			// execute, as FreeSampleActivity does for DownloadCoverPages.
			String syncpath = SylenexApplication.installationPath + "/";
			SyncCovers sc = new SyncCovers(mShelvesActivity, syncpath);
			sc.execute(syncpath);
		}
		else if(data[position].equals("Help"))
		{
			SylenexGridActivity.helpList.helplayout1.setVisibility(View.VISIBLE);
			SylenexGridActivity.helpflag = false;
		}		
		else if(data[position].equals("Delete"))
		{
			SylenexGridActivity.deleteList.deletelayout1.setVisibility(View.VISIBLE);
			SylenexGridActivity.deleteflag = false;
		}		
		else if(data[position].equals("Download"))
		{
			SylenexGridActivity.downloadList.downloadlayout1.setVisibility(View.VISIBLE);
			// The download overlay is tracked by showflag rather than a flag named after it.
			SylenexGridActivity.showflag = false;
		}		
		else if(data[position].equals("Search"))
		{
			SylenexGridActivity.searchList.searchlayout1.setVisibility(View.VISIBLE);
			SylenexGridActivity.searchflag = false;
		}				
	}

	
}
