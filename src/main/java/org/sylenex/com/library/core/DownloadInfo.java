/*
 * Holds the download queue entries, the row holders, progress counters and a current-row holder,
 * each starting empty or zero.
 */
package org.sylenex.com.library.core;

import java.util.Vector;

import org.sylenex.com.library.activity.SylenexGridActivity;

public class DownloadInfo {
	
	public Vector<SylenexGridActivity.QueueHolder> data;
    public Vector<DownloadAdapter.ViewHolder> Qholder;
    public int progress = 0, downloadCount = 0, downloads = 0;
    public DownloadAdapter.ViewHolder currView;

    public DownloadInfo() {
    	
    	data = new Vector<SylenexGridActivity.QueueHolder>();
        Qholder = new Vector<DownloadAdapter.ViewHolder>();
        
        currView = new DownloadAdapter.ViewHolder();
    }
}
