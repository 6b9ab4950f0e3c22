/*
 * Binds rows of the books content provider, newest IssueDate first, to shelf grid cells, and
 * filters them by title or folder text. newView inflates a cell once and stores its widgets in a
 * BookViewHolder tag, and bindView reuses that holder to fill in the text, visibility and cover
 * for each row. getCovers decodes cover bitmaps from the installation's Covers folder. While the
 * activity is flinging or has a pending cover update, bindView only marks the holder with
 * queryCover instead of decoding. The constructor registers runQuery as the filter provider, and
 * each cursor it returns passes through changeCursor.
 */
package org.sylenex.com.library.activity;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.core.main;
import org.sylenex.com.library.provider.BooksStore;

/**
 * The CursorAdapter will take data from a cursor and populate a grid_layout
 * item.
 */
public class BooksAdapter extends CursorAdapter implements FilterQueryProvider 
{
	/**
	 * Reused between queries; both slots hold the same LIKE pattern, one for each placeholder in
	 * mSelection.
	 */
	private final String[] mArguments2 = new String[2];
	private final LayoutInflater mInflater;
	private final SylenexGridActivity mActivity;
	private final String mSelection;
	private final int mTitleIndex;
	private final FastBitmapDrawable mDefaultCover;
	private final Bitmap mDefaultCoverBitmap;
	private final Bitmap tempBitmap;
	/**
	 * Overwritten by every bindView call, so it holds the title of the most recently bound row.
	 */
	public static String localIssueTitle;
	/** Columns queried for each book */
	public static final String[] PROJECTION_IDS_AND_TITLE = new String[] 
			{"_id",
			"IssueTitle",
			"CoverImagePath",
			"IssueFolderPath",
			"Isdownloaded",
			"NumberOfPages", };
	int count  = 0;
	int extraCover;
	String coverSize ="";
	public int totalCovers;
	public BooksAdapter(SylenexGridActivity context) {
		
		// autoRequery is true, so the adapter requeries when the content changes; the cursor is
		// managed by the activity.
		super(context, context.managedQuery(BooksStore.Book.CONTENT_URI,
				PROJECTION_IDS_AND_TITLE, null, null, "IssueDate desc"), true);
		Cursor cursor = getCursor();
		extraCover = cursor.getCount()%2;
		totalCovers = cursor.getCount();
		mActivity = context;
		mInflater = LayoutInflater.from(context);
		// bindView uses this index to copy the title into the holder's buffer.
		mTitleIndex = cursor.getColumnIndexOrThrow("IssueTitle");
		mDefaultCoverBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.thumb_blank);
		// The default cover is the blank thumbnail scaled to the full cover size, built once and
		// handed out by getDefaultCover.
		tempBitmap = ImageUtilities.createBookCover(mDefaultCoverBitmap,main.coverWidth ,main.coverHeight);
		mDefaultCover = new FastBitmapDrawable(tempBitmap);
		// Generate the selection statement to filter by
		
		StringBuilder sb = new StringBuilder();
		// Gives "IssueTitle LIKE ? OR IssueFolderPath LIKE ?".
		sb.append("IssueTitle");
		sb.append(" LIKE ? OR ");
		sb.append("IssueFolderPath LIKE ?");		
		mSelection = sb.toString();
		
		// set the filter query provider to this
        setFilterQueryProvider(this);
	}
	
	 FastBitmapDrawable getDefaultCover() {
		return mDefaultCover;
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) 
	{		
		// Inflated without a parent, then the cover ImageView is sized to coverWidth by
		// coverHeight minus heightDiff.
		View v = mInflater.inflate(R.layout.grid_layout, null);
		BookViewHolder holder = new BookViewHolder();
		holder.title = (TextView) v.findViewById(R.id.Coverlabel);
		holder.coverImage = (ImageView) v.findViewById(R.id.coverIcon);
		holder.coverImage.getLayoutParams().width =  main.coverWidth;
		holder.coverImage.getLayoutParams().height =  main.coverHeight-main.heightDiff;		
		holder.noOfPages = (TextView) v.findViewById(R.id.pages);
		holder.downloadIcon = (ImageView) v.findViewById(R.id.download_icon);
		v.setBackgroundResource(R.drawable.shelf_panel);
		
		// bindView reads this tag, so every view passed to it must come from newView.
		v.setTag(holder);

		return v;	

	}

	@Override
    public void bindView(View view, Context context, Cursor c) 
    {
		final BookViewHolder holder = (BookViewHolder) view.getTag();
		// Indices 1 to 5 follow PROJECTION_IDS_AND_TITLE: title, cover, folder, downloaded flag
		// and pages.
		String issueTitle=c.getString(1);
		String coverImage=c.getString(2);
		String issueFolderPath=c.getString(3);
		// Placeholder rows titled Empty are pointed at the blank thumbnail, so getCovers loads
		// thumb_blank.png for them.
		if(issueTitle.equals("Empty"))
		{
			issueTitle="Empty";
			coverImage="thumb_blank";
			issueFolderPath="IEEESM0109";
		}
		// The downloaded column must hold a decimal integer string, or parseInt throws
		// NumberFormatException.
		int isDownloaded=Integer.parseInt(c.getString(4));
		holder.issueTitle = issueTitle;
		localIssueTitle = issueTitle;
		holder.coverId = coverImage;
		holder.folderPath = issueFolderPath;
		holder.isDownloaded = isDownloaded;
		holder.pages= c.getString(5);
		// The listener captures these final copies, so it opens this row's book even after the
		// holder is rebound to another row.
		final String mIssueTitle=issueTitle;
		final String mIssueFolderPath= issueFolderPath;
		final String mCoverImage=coverImage;
		
		// While flinging or while a cover update is pending, decoding is skipped and queryCover
		// marks the cell for later loading. The cover, label background and page text stay as the
		// recycled view last had them.
		if (mActivity.getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_FLING || mActivity.isPendingCoversUpdate()){
			
					holder.queryCover = true;
		
		}else {
		
					holder.coverImage.setImageBitmap(getCovers(coverImage));
					holder.title.setBackgroundResource(R.drawable.labelbgwood);
					holder.noOfPages.setText("Pages "+c.getString(5));
			
					holder.queryCover = false;
		
		}
		holder.coverImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onView(mIssueFolderPath, mCoverImage, mIssueTitle);
			}
		});
		// Runs after the listener is set so that placeholder rows end up with none; a real book
		// shows again what a recycled placeholder view hid.
		if (issueTitle.equals("Empty")) 
		{
			holder.title.setBackgroundResource(R.drawable.labelbgwood_blank);
			holder.noOfPages.setVisibility(View.GONE);
			holder.downloadIcon.setVisibility(View.GONE);
			holder.coverImage.setOnClickListener(null);
		}
		else
		{
			holder.noOfPages.setVisibility(View.VISIBLE);
			holder.downloadIcon.setVisibility(View.VISIBLE);
		}
		CharArrayBuffer titleBuffer = holder.buffer;
		c.copyStringToBuffer(mTitleIndex, titleBuffer);
		int titleLen = titleBuffer.sizeCopied;
		
		// An empty title leaves the padding, color and text from the view's previous row.
		if (titleLen != 0)
		{
			holder.title.setPadding(5, 5, 5, 5);
			// Downloaded issues get white text and no download icon; a real book's icon was shown
			// above.
			if (holder.isDownloaded == 1)
			{
				holder.title.setTextColor(Color.WHITE);
				holder.downloadIcon.setVisibility(View.GONE);
			}
			else
			{
				holder.title.setTextColor(Color.BLACK);
			}
			
			if(issueTitle.equals("Empty"))
			{
				holder.title.setText("");
			}
			else
			{
				holder.title.setText(issueTitle);
			}
		}
		
	}
    /**
     * Maps a cover id to a file under the installation path's Covers folder: thumb_blank becomes
     * thumb_blank.png, and any other id X becomes Thumb_X.jpg.
     */
    public Bitmap getCovers(String coverImage) 
	{
    	String coverpath = null;
    	Bitmap tempBitmap = null;
		if (coverImage.equals("thumb_blank"))
			coverpath = coverImage + ".png";
		else 
			coverpath = "Thumb_" + coverImage + ".jpg";
		File coverfile = new File(SylenexApplication.installationPath +"/Covers/" + coverpath);
		if (coverfile.exists()) 
		{
			InputStream is = null;
			try {
				is = new FileInputStream(coverfile);
				Bitmap localBitmap = BitmapFactory.decodeStream(is, null, null);
				if (localBitmap == null)
					return null;
				int width =0;
				int height = 0;
				
					// Each side is capped at the cover size, and a smaller height gets 5 extra
					// pixels. For a 100 by 150 image with a 120 by 180 cover, the width stays 100
					// and the height becomes 155.
					if(localBitmap.getWidth() >= main.coverWidth)
					width = main.coverWidth;
					else
					width = localBitmap.getWidth();
					if(localBitmap.getHeight() >= main.coverHeight)
					height = main.coverHeight;
					else
					height = localBitmap.getHeight()+5;
					
				
				tempBitmap = ImageUtilities.createBookCover(localBitmap,
						width, height);
				localBitmap.recycle();
				
			} catch (FileNotFoundException e) {
				
			} finally {
				// The stream is closed on every path, including the early null return.
				IOUtilities.closeStream(is);
			}
		}	
		// Returns null when the file is missing, cannot be opened or decoded, so setImageBitmap
		// clears the image.
		return tempBitmap;
	}
	
	@Override
	public void changeCursor(Cursor cursor) 
	{
		// stop managing the old cursor
		final Cursor oldCursor = getCursor();
		// The old cursor is released from the activity before super.changeCursor closes it, so the
		// activity no longer tracks a closed cursor.
		if (oldCursor != null) {
			mActivity.stopManagingCursor(oldCursor);
		}
		
		super.changeCursor(cursor);
	}


	@Override
	public Cursor runQuery(CharSequence constraint) 
	{	
		Cursor cursor = null;
		
		// A constraint such as abc becomes %abc%, which matches titles or folder paths containing
		// it; a null or empty constraint returns all books.
		if (constraint != null && constraint.length() != 0) 
		{
			// generate the wilcard pattern
			StringBuilder buffer = new StringBuilder();
            buffer.append('%').append(constraint).append('%');
            String pattern = buffer.toString();
            
            // set the arguments and perform the query
            final String[] arguments2 = mArguments2;
            arguments2[0] = arguments2[1] = pattern;
            cursor = mActivity.managedQuery(BooksStore.Book.CONTENT_URI, PROJECTION_IDS_AND_TITLE, 
            		mSelection, arguments2, "IssueDate desc"); 
		}
		else
		{
			// get all books
            cursor = mActivity.managedQuery(BooksStore.Book.CONTENT_URI, PROJECTION_IDS_AND_TITLE, 
            		null, null, "IssueDate desc");
		}
		
		return cursor;
	}
}
