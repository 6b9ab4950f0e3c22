/*
 * Shows each queued issue download as a list row with its cover thumbnail, a status line and a
 * progress bar. getView reads the QueueHolder at the row's position, loads Covers/Thumb_<id>.jpg
 * from the installation path, and fills a recycled or newly inflated row. Each new row's
 * ViewHolder is added to the static Qholder vector, which is then handed to
 * DownloadListActivity.down and the application, so code outside the adapter can reach the row
 * views. Rows whose download is complete get view and remove buttons that call back into
 * SylenexGridActivity.downloadList with the row position.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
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
import java.util.Queue;
import java.util.Vector;

import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.IOUtilities;
import org.sylenex.com.library.activity.ImageUtilities;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class DownloadAdapter extends BaseAdapter {
	
	private Activity activity;
    private Vector<SylenexGridActivity.QueueHolder> data;
    /**
     * Static, so every constructor call replaces the inflater that all instances share.
     */
    private static LayoutInflater inflater=null;
    public static ViewHolder [] objArr;
    public ProgressBar mProgress;
    public int mProgressStatus = 0, count = 0;
    ViewHolder mHolder;
    /**
     * Static and replaced with an empty vector by each constructor; it grows by one holder for
     * each row getView inflates and never for a recycled row.
     */
    public static Vector<ViewHolder> Qholder;
    public Queue<SylenexGridActivity.QueueHolder> mPhotosQueue;
    SylenexGridActivity mShelvesActivity;
    
    public DownloadAdapter(Activity a, Vector<SylenexGridActivity.QueueHolder> items) {
        activity = a;
        data=items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Qholder = new Vector<ViewHolder>();

    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the QueueHolder; callers that need the entry index into
        // data themselves.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View view, ViewGroup parent) {
        View vi = view;
        final SylenexGridActivity.QueueHolder rd = data.get(position);
        File file = new File(SylenexApplication.installationPath + "/Covers/Thumb_"+rd.mIssueThumbId + ".jpg");
        
        Bitmap tempBitmap = null;

        // If the file is missing or cannot be opened, tempBitmap stays null, and the later
        // setImageBitmap(null) clears any cover left on a recycled row.
        if(file.exists()) {
        	InputStream in = null;
        	try {
        		in = new FileInputStream(file);
        		Bitmap bmp = BitmapFactory.decodeStream(in, null, null);
        		tempBitmap = ImageUtilities.createBookCover(bmp, 100, 120);
        	} catch (FileNotFoundException e) {
        	} finally {
        		IOUtilities.closeStream(in);
        	}
        }
        final ViewHolder holder;
        // A null view means the list has no row to recycle, so a row is inflated and its child
        // views are looked up once and kept in the tag.
        if (view == null) {
	        vi = inflater.inflate(R.layout.download_item, null);
	        holder = new ViewHolder();
	        holder.text=(TextView)vi.findViewById(R.id.text);
	        holder.image=(ImageView)vi.findViewById(R.id.image);
	        holder.progressbar=(ProgressBar)vi.findViewById(R.id.progress_bar);
	        holder.view=(ImageView)vi.findViewById(R.id.view);
	        holder.remove=(ImageView)vi.findViewById(R.id.remove);
	        vi.setTag(holder);
	        Qholder.add(holder);
            // Publishes the shared holder vector after each addition, so the list activity and the
            // application see every holder created so far.
            DownloadListActivity.down.Qholder = Qholder;
            DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
            Log.i("Qhoder new ", Qholder.size()+"");
            count++;
        }
        else holder=(ViewHolder)vi.getTag();
        
        // The smaller text size is set only on narrow screens and is never set back for wider
        // ones.
        if(SylenexGridActivity.currentScreenWidth < 600)
		{
        	holder.text.setTextSize(12);
        }
        
        if(rd.mComplete) {
        	holder.text.setText(rd.mIssueTitle + "\nDownload Complete.");
        	holder.progressbar.setProgress(100);
        	holder.progressbar.setVisibility(View.INVISIBLE);
        	holder.view.setVisibility(View.VISIBLE);
        	holder.remove.setVisibility(View.VISIBLE);
        	
        	// Listeners are replaced on every bind, so each click uses the position captured in
        	// this call rather than one from an earlier binding.
        	holder.view.setOnClickListener(new View.OnClickListener() {
        		
        		public void onClick(View v) {
        			SylenexGridActivity.downloadList.ItemClicked(position);
        		}
        	});
        	
        	holder.remove.setOnClickListener(new View.OnClickListener() {
        		
        		public void onClick(View v) {
        			
        			// The entry is removed first, and only then is the title refreshed, so the
        			// title reflects the shortened list.
        			SylenexGridActivity.downloadList.updateData(position);
        			SylenexGridActivity.downloadList.updateListTitle();
        		}
        	});
        	
        }
        else {
        	holder.view.setVisibility(View.INVISIBLE);
        	holder.remove.setVisibility(View.INVISIBLE);
        }
       
        // These checks are separate ifs, so the last matching one decides the text; for example,
        // an active row with mInternetError set ends with "Internet connection lost" and a visible
        // bar, and mServerError overrides all earlier states.
        if(rd.mIsActive && !rd.mComplete) {
        	holder.text.setText(rd.mIssueTitle + "\nPages are downloading.");
        	holder.progressbar.setVisibility(View.VISIBLE);
        }

        if(!rd.mIsActive && !rd.mComplete) {
        	holder.text.setText(rd.mIssueTitle + "\nIn Queue.");
        	holder.progressbar.setVisibility(View.INVISIBLE);
        }

        if(rd.mInternetError) {
        	holder.text.setText(rd.mIssueTitle + "\nInternet connection lost.\nClick to Try again.");
        	holder.progressbar.setVisibility(View.VISIBLE);
        }
        
        if((rd.mZipError) || (rd.mParseError)) {
        	holder.text.setText(rd.mIssueTitle + "\nPdf file corrupt. please try after some time" + "\nclick to delete from list.");
        	holder.progressbar.setVisibility(View.GONE);
        }

        if(rd.mMemoryError) {
        	holder.text.setText(rd.mIssueTitle + "\nLow Memory.\nDelete some data and Try again.");
        	holder.progressbar.setVisibility(View.GONE);
        }
        
        if(rd.mError) {
        	holder.text.setText(rd.mIssueTitle + "\nError.\nTry again Later.");
        	holder.progressbar.setVisibility(View.VISIBLE);
        }
        
        if(rd.mServerError) {
        	holder.text.setText(rd.mIssueTitle + "\nServer not responding. please try after some time" +"\nclick to delete from list.");
        	holder.progressbar.setVisibility(View.GONE);
        }

        holder.image.setImageBitmap(tempBitmap);
        holder.progressbar.setMax(100);
        
        return vi;
        
    }
    
    /**
     * Caches the five child views of one inflated row, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
    	
        public TextView text;
        public ImageView image;
        public ProgressBar progressbar;
        public ImageView view;
        public ImageView remove;
    }
}
