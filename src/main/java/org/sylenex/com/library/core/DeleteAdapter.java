/*
 * Feeds the delete popup's list, one row per downloaded issue held in a Vector shared with its
 * owner. Each row shows the title and a page count, and uses a fixed delete icon. For the cover it
 * decodes the issue's thumbnail from the Covers folder and scales it to 100 by 120. Rows are
 * recycled through a ViewHolder stored as the view's tag.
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

public class DeleteAdapter extends BaseAdapter {

	public ProgressBar mProgress;
	public int mProgressStatus = 0;
	public int count = 0;
	private Activity activity;
	private Vector<DeleteList.DeleteListHolder> data;
	/**
	 * Static, so every new adapter replaces the inflater for all instances.
	 */
	private static LayoutInflater inflater = null;
	SylenexGridActivity mShelvesActivity;

	ViewHolder mHolder;
	
	public DeleteAdapter(Activity a, Vector<DeleteList.DeleteListHolder> items) {
		activity = a;
		data = items;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position rather than the holder, so callers must index the data Vector
		// themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		
		DeleteList.DeleteListHolder rd = data.get(position);
	
		// The thumbnail is read from disk on every getView call: Thumb_ plus mCoverImagePath plus
		// .jpg.
		File file = new File(SylenexApplication.installationPath + "/Covers/Thumb_"+rd.mCoverImagePath+".jpg");
        InputStream is = null;
        Bitmap cover = null;

        if (file.exists()) {
            try {
                is = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, null);
                cover = ImageUtilities.createBookCover(bitmap, 100, 120);
            } catch (FileNotFoundException e) {
            } finally {
                IOUtilities.closeStream(is);
            }
        }
        ViewHolder hold;
		// A fresh row is inflated and its views looked up once. A recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.delete_item, null);
			hold = new ViewHolder();
			hold.title         = (TextView)vi.findViewById(R.id.titleText);
			hold.pages         = (TextView)vi.findViewById(R.id.pageNoText);
			hold.coverImage    = (ImageView)vi.findViewById(R.id.DeleteImage);
			hold.deleteBtn     = (ImageView)vi.findViewById(R.id.deleteBtn);
			vi.setTag(hold);
		} else
			hold = (ViewHolder) vi.getTag();
		
		hold.title.setTextColor(Color.BLACK);
		hold.title.setText(rd.mIssueTitle);
		
		hold.pages.setTextSize(10);
		hold.pages.setText(rd.mNumberOfPages + " pages."); 
		
		// When no thumbnail exists, cover stays null, which clears any image left on a recycled
		// row.
		hold.coverImage.setImageBitmap(cover);
		hold.deleteBtn.setImageResource(R.drawable.delete_button);
		return vi;
	}
	
	public static class ViewHolder {
		public TextView title;
		public TextView pages;
		public ImageView deleteBtn;
		public ImageView coverImage;
		public ImageView deleteIcon;		
	}
}
