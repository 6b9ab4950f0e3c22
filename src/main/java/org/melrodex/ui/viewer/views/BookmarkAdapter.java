/*
 * Turns a vector of bookmark records into list rows, each with a page thumbnail read from disk, a
 * title line, a short text snippet and a remove button. getView finds each thumbnail by joining
 * the installation path, issue folder, file name prefix and a zero-padded page number, and reuses
 * recycled rows through a ViewHolder stored in the view's tag. Removing a row changes
 * BookmarkList's static data and adapter and then deletes the matching database row, so
 * BookmarkList must have been built before any delete runs.
 */
package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Vector;

import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.IOUtilities;
import org.sylenex.com.library.activity.ImageUtilities;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class BookmarkAdapter extends BaseAdapter
{

    private Activity activity;
    /**
     * Static, so each new adapter replaces it with the inflater from its own activity.
     */
    private static LayoutInflater inflater = null;
    SylenexGridActivity mShelvesActivity;
    public ProgressBar mProgress;
    public int mProgressStatus = 0;
    int width;
    int height;
    public int count = 0;

    private Vector<BookmarkList.SearchHolder> data;

    public BookmarkAdapter(Activity a, Vector<BookmarkList.SearchHolder> mdata)
    {
	activity = a;
	data = mdata;

	inflater = (LayoutInflater) activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
	return data.size();
    }

    /**
     * Returns the position, not the record; BookmarkList.onItemClick reads the record from its
     * data vector by that position.
     */
    public Object getItem(int position)
    {
	return position;
    }

    public long getItemId(int position)
    {
	return position;
    }

    static public class ViewHolder
    {
	public TextView text;
	public TextView detailText;
	public ImageView remove;
	public ImageView edit;
	public ImageView image;
    }

    ViewHolder mHolder;

    public View getView(final int position, View convertView, ViewGroup parent)
    {
	View vi = convertView;
	final BookmarkList.SearchHolder rd = data.get(position);
	final int pageNo = rd.mPageNo;
	final String folderName = rd.mIssueFolderName;
	String pageNoString;
	// Pads the page number to four digits: 7 gives "0007", 42 gives "0042" and 123 gives "0123". A
	// page of 1000 or more still gets one leading zero, so 1234 gives "01234".
	if (pageNo <= 9)
	    pageNoString = "000" + pageNo;
	else if (pageNo > 9 && pageNo <= 99)
	    pageNoString = "00" + pageNo;
	else
	    pageNoString = "0" + pageNo;

	File file = new File(SylenexApplication.installationPath + "/"
		+ "Pages" + "/" + rd.mIssueFolderName + "/" + "thumb/"
		+ rd.mFileNameStr + pageNoString + ".jpg");

	InputStream thumbInput = null;
	Bitmap tempBitmap = null;

	// If the file is missing or cannot be opened, tempBitmap stays null and the row's image is set
	// to null, which clears any picture left over from a recycled row.
	if (file.exists()) {
	    try {
		thumbInput = new FileInputStream(file);
		Bitmap localBitmap = BitmapFactory.decodeStream(thumbInput,
			null, null);
		tempBitmap = ImageUtilities.createBookCover(localBitmap, 75,
			90);

	    } catch (FileNotFoundException e) {
	    } finally {

		// Runs in finally so the stream is closed whether decoding works or not.
		IOUtilities.closeStream(thumbInput);

	    }
	}

	ViewHolder holder;
	// For a new row, the views are looked up once and kept in the tag. The image size, scale type
	// and padding are set only here, so recycled rows keep the values they were created with.
	if (convertView == null) {
	    vi = inflater.inflate(R.layout.bookmark_item, null);
	    holder = new ViewHolder();

	    holder.text = (TextView) vi.findViewById(R.id.text);
	    holder.detailText = (TextView) vi.findViewById(R.id.DetailText);
	    holder.image = (ImageView) vi.findViewById(R.id.image);
	    // Must run before the LayoutParams are built, because it fills the width and height fields
	    // that they read.
	    setLayoutValues();
	    LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
		    width, height);
	    holder.image.setLayoutParams(img_params);
	    holder.image.setScaleType(ScaleType.CENTER_CROP);
	    holder.image.setPadding(0, 0, 8, 0);

	    holder.remove = (ImageView) vi.findViewById(R.id.bookmark_remove);
	    vi.setTag(holder);
	} else
	    holder = (ViewHolder) vi.getTag();

	holder.text.setTextColor(Color.BLACK);
	// Setting all values in listview
	if (rd.mPageTitle.contains("COVER"))
	    holder.text.setText(rd.mPageTitle + " - " + rd.mIssueTitle);
	else
	    holder.text.setText("Page " + rd.mPageTitle + " - "
		    + rd.mIssueTitle);

	String detailText;
	// Keeps at most the first 50 characters of the page text.
	if (rd.mPageText.length() > 50)
	    detailText = rd.mPageText.substring(0, 50);
	else
	    detailText = rd.mPageText;
	holder.detailText.setTextSize(10);
	holder.detailText.setText(detailText);
	holder.image.setImageBitmap(tempBitmap);

	// A new listener is set on every bind so that a recycled row deletes the record it shows now;
	// it captures that record's position, page and folder.
	holder.remove.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		deleteBookmark(position, pageNo, folderName);
	    }
	});

	return vi;
    }

    /**
     * Only high-density screens get the taller 90 by 140 image; low, medium and every other
     * density get 90 by 120.
     */
    public void setLayoutValues() {
	DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
	switch (metrics.densityDpi) {
	case DisplayMetrics.DENSITY_HIGH:
	    width = 90;
	    height = 140;

	    break;
	case DisplayMetrics.DENSITY_LOW:
	    width = 90;
	    height = 120;
	    break;
	case DisplayMetrics.DENSITY_MEDIUM:
	    width = 90;
	    height = 120;
	    break;
	default:

	    width = 90;
	    height = 120;

	    break;
	}
    }

    /**
     * Removes the entry by position from BookmarkList.data, which is the same vector this adapter
     * reads when BookmarkList created it, and refreshes the list. It then deletes every Bookmarks
     * row that has this folder and page.
     */
    public void deleteBookmark(int pos, int pageNo, String folderName) {

	BookmarkList.data.remove(pos);
	BookmarkList.adapter.notifyDataSetChanged();
	SQLiteDatabase db = SylenexApplication.openDatabase();
	// The folder path is bound as an argument, and the page number is appended to the SQL text as
	// an int.
	String del_bookmark = "delete from Bookmarks where IssueFolderPath=?"
		+ " and PageNo=" + pageNo;
	db.execSQL(del_bookmark, new Object[] { String.valueOf(folderName) });
	SylenexApplication.closeDatabase(db);
    }

}
