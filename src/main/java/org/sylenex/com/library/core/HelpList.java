/*
 * Builds a help dropdown overlay on the grid activity and handles taps on its rows. createHelpList
 * assembles an arrow, top frame, ListView and bottom frame inside a panel, attaches it with
 * addContentView, and keeps the root in helplayout1. Rows come from the static data array through
 * helpAdapter. A tap hides the overlay and opens LibraryHelp for "Help"; for "Login" it opens
 * validateUser and finishes the grid activity; for any other label it opens ChangePassword. In the
 * grid activity's flags, a visible overlay goes with false and a hidden one with true.
 */
package org.sylenex.com.library.core;

import android.content.Context;
import android.content.Intent;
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
import org.sylenex.com.library.activity.LibraryHelp;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class HelpList implements AdapterView.OnItemClickListener
{

	/**
	 * Static so the static helpAdapter can read it; every new HelpList replaces the labels for all
	 * instances and adapters.
	 */
	private static String [] data ;
	public static EditText ed;
	public static int downloads = 0;
	public static boolean download = true;
	/**
	 * Replaced each time createHelpList runs, so it refers to the latest list only.
	 */
	public static helpAdapter adapter ;
	ListView helpList;
	public SylenexGridActivity mShelvesActivity;
	TextView listTitle;
	/**
	 * onItemClick dereferences this, which is fine because rows can only be tapped after
	 * createHelpList has set it.
	 */
	public  RelativeLayout helplayout1 ;
	String prevSearchText;
	
	public HelpList(SylenexGridActivity sh, String [] items)
	{
		mShelvesActivity = sh;
		data=items;
	}
	
	public void createHelpList()
	{
		RelativeLayout  helplayout = new RelativeLayout(mShelvesActivity );
        LayoutParams helplayout_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	helplayout.setLayoutParams(helplayout_params);
    	helplayout.setPadding(0, 0, 10, 0);
    	helplayout.setBackgroundColor(Color.TRANSPARENT);
    	
    	// margin for the left including the popup width from main activity
    	
        int layout_width = 320;
        // Wide screens: arrow at 320 - main.hListMarginDiff. Narrow screens: with popupWidth 200,
        // layout_width is 230 and the arrow sits at 180.
        int marginLeft = layout_width - main.hListMarginDiff;
        if(SylenexGridActivity.currentScreenWidth<600)
        {
            layout_width = 30 + SylenexGridActivity.popupWidth;
            marginLeft = layout_width - 50; 
        }
    	
    	//popup containing the table view 
		RelativeLayout  helplayout2 = new RelativeLayout(mShelvesActivity);
		// The panel width is 320 on wide screens and popupWidth + 30 on narrow ones, where it is
		// also pinned right.
		LayoutParams helplayout2_params = new LayoutParams(layout_width, LayoutParams.WRAP_CONTENT);
		if(SylenexGridActivity.currentScreenWidth<600)
    	{
			helplayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	}
		helplayout2.setLayoutParams(helplayout2_params);
		helplayout.addView(helplayout2, helplayout2_params);
		
		//up arrow 
		LayoutParams arrowUp_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int marginTop = main.topMargin;
		arrowUp_params.setMargins(marginLeft, marginTop, 0, 0);
		ImageView up = new ImageView(mShelvesActivity);
		up.setLayoutParams(arrowUp_params);
		up.setBackgroundResource(R.drawable.quickaction_arrow_up);
		helplayout2.addView(up);
		// Ids 4, 5 and 6 chain arrow, header, list and footer through the BELOW rules; keep them
		// matched.
		up.setId(4);
		// A null listener still makes the arrow clickable, so it swallows taps meant for views
		// beneath.
		up.setOnClickListener(null);
		
		
	    // top frame of the table view 
		ImageView header = new ImageView(mShelvesActivity);
		LayoutParams header_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		header_params.addRule(RelativeLayout.BELOW,4);
		header_params.setMargins(10, 0, 0, 0);
		header.setLayoutParams(header_params);
		header.setBackgroundResource(R.drawable.quickaction_top_frame);
		helplayout2.addView(header);
		header.setId(5);
		header.setOnClickListener(null);
		
 		int listHeight;
		// Fixed pixel heights: 95 when deviceType is 0, 145 for any other device type.
		if(SylenexApplication.deviceType==0)
			listHeight=95;
		else
			listHeight = 145;
		
		
	    // Help list 
        LayoutParams helpList_params = new LayoutParams( LayoutParams.WRAP_CONTENT,listHeight);
        helpList_params.setMargins(10, 0, 0, 0);
        helpList_params.addRule(RelativeLayout.BELOW,5);
        helpList = new ListView(mShelvesActivity);
        helpList.setLayoutParams(helpList_params);
        // A transparent cache hint keeps scrolling from painting the default cache colour over the
        // white list background.
        helpList.setCacheColorHint(Color.TRANSPARENT);
        helpList.setBackgroundColor(Color.WHITE);
        adapter = new helpAdapter(mShelvesActivity);
        helpList.setAdapter(adapter);
        helplayout2.addView(helpList, helpList_params); 
        helpList.setId(6);
 
        //footer 
		ImageView footer = new ImageView(mShelvesActivity);
		LayoutParams footer_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		footer_params.addRule(RelativeLayout.BELOW, 6);
		footer_params.setMargins(10, 0, 0, 0);
		footer.setLayoutParams(footer_params);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		footer.setOnClickListener(null);
		helplayout2.addView(footer, footer_params);
		
		mShelvesActivity.addContentView(helplayout, helplayout_params);
		helplayout.setVisibility(View.VISIBLE);
        helplayout1 = helplayout;
     
        // The listener is attached last, once the overlay is on screen.
        helpList.setOnItemClickListener(this);
	}

   /**
    * Renders the shared static data array, one label per row, using the year_adapter row layout.
    */
   public static class helpAdapter extends BaseAdapter {

		
		 private  LayoutInflater mInflater;
		 
		 public helpAdapter(Context context) {
	            // Cache the LayoutInflate to avoid asking for a new one each time.
	            mInflater = LayoutInflater.from(context);
	      }
		 
		 @Override
		public int getCount() {
			// data must have been set by a constructor before the list is shown, or this throws.
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids are unused; onItemClick works from the position and the label text.
			return 0;
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


               ViewHolder holder;
         
              // A new row is inflated only when there is no recycled view; its TextView is cached
              // in the tag so reused rows skip findViewById.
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
		
		
		// This overlay is hidden first, whichever row was chosen.
		helplayout1.setVisibility(View.GONE);
		SylenexGridActivity.helpflag = true;
		// Labels are matched by exact, case-sensitive text, so they must equal the strings passed
		// to the constructor.
		if(data[position].equals("Help"))
		{
			SylenexGridActivity.helpPopupflag = false;
			// This hides the static SylenexGridActivity.helpList overlay as well, which may be a
			// different instance from this one.
			SylenexGridActivity.helpList.helplayout1.setVisibility(View.GONE);
			SylenexGridActivity.helpflag = true;
			Intent intent = new Intent(mShelvesActivity, LibraryHelp.class);
			mShelvesActivity.startActivity(intent);		
		}
		//show the login form 
		else if(data[position].equals("Login"))
		{
			// Finishing the grid activity means Back from the login form does not return to the
			// shelves.
			Intent intent = new Intent(mShelvesActivity, validateUser.class);
			mShelvesActivity.startActivity(intent);
			mShelvesActivity.finish();
		}
		else 
		{
			// Any label other than "Help" or "Login" lands here, including unexpected ones.
			Intent intent = new Intent(mShelvesActivity .getApplicationContext(), ChangePassword.class );
            mShelvesActivity.startActivity(intent);
		}
		
	}

	
}
