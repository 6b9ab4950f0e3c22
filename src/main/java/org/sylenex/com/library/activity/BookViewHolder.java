package org.sylenex.com.library.activity;

import android.database.CharArrayBuffer;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Optimization: instead of calling findViewById() on every getView(), our cover
 * items doesn't change. So we simply change the image or text they display.
 */
class BookViewHolder {
    TextView title;
    ImageView coverImage;
    TextView noOfPages;
    ImageView downloadIcon;
    TextView dummyTitle;
    /**
     * Set when the cover image still has to be loaded for this entry.
     */
    boolean queryCover;
    String issueTitle;
    String coverId;
    String pages;
    String folderPath;
    /**
     * Holds the raw Isdownloaded column value; bindView treats 1 as downloaded.
     */
    int isDownloaded;
    String sortTitle;
    /**
     * Reused by bindView for each row so copying the title allocates no new array; 64 chars is
     * only the starting size.
     */
    final CharArrayBuffer buffer = new CharArrayBuffer(64);
}
