/*
 * Builds a popup list of the years that the library's issues fall in and filters the shelf by the
 * one picked. createYearList builds the views, adds them over the shelf's content and fills the
 * list through loadYears; onItemClick hides the popup, stores the year in SylenexGridActivity's
 * static fields and has the shelf rebuild itself. Position 0 is always "All", and each later
 * position matches one year in the years list.
 */
package org.sylenex.com.library.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.ArrayList;

import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * The Sort popup: "All" and each year of the library's issues. A pick shows only that year's
 * issues on the shelf.
 */
public class YearList implements AdapterView.OnItemClickListener {

	/**
	 * Kept public so the shelf can reach this popup and its layout.
	 */
	public SylenexGridActivity mShelvesActivity;
	/**
	 * The whole popup, kept so a pick can hide it.
	 */
	public RelativeLayout yearlayout1;
	ListView yearList;
	/**
	 * Backs the adapter; its order is the order of the list rows.
	 */
	ArrayList<String> years = new ArrayList<String>();

	public YearList(SylenexGridActivity sh) {
		mShelvesActivity = sh;
	}

	// The popup is stacked like MenuList's: arrow, top frame, list and bottom frame.
	public void createYearList() {
		RelativeLayout yearlayout = new RelativeLayout(mShelvesActivity);
		LayoutParams yearlayout_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 10 px right padding keeps the popup off the screen edge.
		yearlayout.setPadding(0, 0, 10, 0);
		RelativeLayout yearlayout2 = new RelativeLayout(mShelvesActivity);
		// Aligned to the right of the outer layout, popupWidth wide.
		LayoutParams yearlayout2_params = new LayoutParams(SylenexGridActivity.popupWidth, LayoutParams.WRAP_CONTENT);
		yearlayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		yearlayout.addView(yearlayout2, yearlayout2_params);

		LayoutParams arrowUp_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The arrow sits 50 px left of the popup's right edge and main.topMargin below its top.
		arrowUp_params.setMargins(SylenexGridActivity.popupWidth - 50, main.topMargin, 0, 0);
		ImageView up = new ImageView(mShelvesActivity);
		up.setBackgroundResource(R.drawable.quickaction_arrow_up);
		// Ids 22, 23 and 24 chain the views with BELOW rules, so each piece sits under the one
		// before it.
		up.setId(22);
		yearlayout2.addView(up, arrowUp_params);

		ImageView header = new ImageView(mShelvesActivity);
		LayoutParams header_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		header_params.addRule(RelativeLayout.BELOW, 22);
		header.setBackgroundResource(R.drawable.quickaction_top_frame);
		header.setId(23);
		yearlayout2.addView(header, header_params);

		// The list is 30 px shorter than popupHeight.
		LayoutParams yearList_params = new LayoutParams(LayoutParams.MATCH_PARENT, SylenexGridActivity.popupHeight - 30);
		yearList_params.addRule(RelativeLayout.BELOW, 23);
		yearList = new ListView(mShelvesActivity);
		yearList.setBackgroundColor(Color.WHITE);
		yearList.setCacheColorHint(Color.TRANSPARENT);
		yearList.setId(24);
		yearlayout2.addView(yearList, yearList_params);

		ImageView footer = new ImageView(mShelvesActivity);
		LayoutParams footer_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		footer_params.addRule(RelativeLayout.BELOW, 24);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		yearlayout2.addView(footer, footer_params);

		mShelvesActivity.addContentView(yearlayout, yearlayout_params);
		yearlayout1 = yearlayout;
		yearList.setOnItemClickListener(this);
		loadYears();
	}

	/**
	 * Clears the list first, so reloading never repeats "All" or a year.
	 */
	public void loadYears() {
		years.clear();
		years.add("All");
		SQLiteDatabase db = SylenexApplication.openDatabase();
		// One row per distinct year of IssueDate, newest first, leaving out the placeholder issues
		// titled Empty.
		Cursor c = db.rawQuery("select distinct strftime('%Y',IssueDate) from IssueInfo where IssueTitle!='Empty' order by 1 desc", null);
		while (c.moveToNext())
			years.add(c.getString(0));
		c.close();
		SylenexApplication.closeDatabase(db);
		yearList.setAdapter(new ArrayAdapter<String>(mShelvesActivity, R.layout.year_adapter, R.id.textLine, years));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap takes the popup away before the shelf is rebuilt.
		yearlayout1.setVisibility(View.GONE);
		SylenexGridActivity.yearflag = true;
		// The row position indexes years directly: with years ["All", "2012", "2011"], position 1
		// selects "2012".
		SylenexGridActivity.currentYearSelected = years.get(position);
		mShelvesActivity.setupViews();
	}
}
