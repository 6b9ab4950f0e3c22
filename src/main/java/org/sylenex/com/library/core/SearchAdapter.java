/*
 * Feeds a list of search hits, one row per OuterSearchList.SearchHolder in the vector it was
 * given. Each row shows a thumbnail read from the issue's thumb folder, a title line with the
 * issue title, and up to 50 characters of the matched page text. Rows are recycled through a
 * ViewHolder stored as the view tag.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class SearchAdapter extends BaseAdapter {

	private Activity activity;
	private Vector<OuterSearchList.SearchHolder> data;
	private LayoutInflater inflater = null;
	public int mProgressStatus = 0;
	public int count = 0;
	public ProgressBar mProgress;
	SylenexGridActivity mShelvesActivity;
	ViewHolder mHolder;

	public SearchAdapter(Activity a, Vector<OuterSearchList.SearchHolder> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the SearchHolder, so callers must look the entry up in
		// the vector.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		String pageNoString = "";
		OuterSearchList.SearchHolder rd = data.get(position);
		
		int pageNo = rd.mPageNo;
		// Pads the page number to four digits for the thumbnail file name: 7 gives "0007", 42
		// gives "0042" and 123 gives "0123".
		if (pageNo <= 9) {
			pageNoString = "000" + pageNo;
		} else if (pageNo > 9 && pageNo <= 99) {
			pageNoString = "00" + pageNo;
		} else {
			pageNoString = "0" + pageNo;
		}

		// For example, folder F, FileNameStr "mag" and page 7 give
		// installationPath/Pages/F/thumb/mag0007.jpg.
		File file = new File(SylenexApplication.installationPath + "/Pages/"
				+ rd.mIssueFolderName + "/" + "thumb/" + rd.mFileNameStr
				+ pageNoString + ".jpg");
		Bitmap thumbnail = null;
		
		// When no thumbnail file exists, thumbnail stays null and the image view is cleared, so a
		// recycled row does not show an old image.
		if (file.exists()) {
			InputStream stream = null;

			try {
				stream = new FileInputStream(file);
				thumbnail = BitmapFactory.decodeStream(stream, null, null);
				thumbnail = ImageUtilities.createBookCover(thumbnail, 75, 90);
			} catch (FileNotFoundException e) {

			} finally {
				IOUtilities.closeStream(stream);
			}
		}
		ViewHolder holder;

		// A new row is inflated only when no recycled view is given; otherwise the holder saved as
		// its tag supplies the same three views.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.search_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) vi.findViewById(R.id.text);
			holder.detailText = (TextView) vi.findViewById(R.id.DetailText);
			holder.image = (ImageView) vi.findViewById(R.id.image);
			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();
		}
		holder.text.setTextColor(Color.BLACK);
		// Titles that contain "COVER" are shown as they are, and any other title gets a "Page "
		// prefix.
		if (rd.mPageTitle.contains("COVER")) {
			holder.text.setText(rd.mPageTitle + " - " + rd.mIssueTitle);
		} else {
			holder.text.setText("Page " + rd.mPageTitle + " - "
					+ rd.mIssueTitle);
		}
			
		String detailText = "";
		// Text of 50 characters or more is cut to its first 50, and shorter text is shown whole.
		if(rd.mPageText.length()>=50)
		 detailText = rd.mPageText.substring(0, 50);
		else
			detailText = rd.mPageText;
		holder.detailText.setTextSize(10);
		holder.detailText.setText(detailText);
		holder.image.setImageBitmap(thumbnail);
		return vi;
	}

	public static class ViewHolder {
		public TextView text;
		public TextView detailText;
		public ImageView image;
	}
}
