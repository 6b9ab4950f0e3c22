/*
 * Holds three flags for cover setup: first run, download completion and pending placeholder rows.
 */
package org.sylenex.com.library.core;

import android.content.Context;

public class DownloadCoverInfo {
	
	public boolean firstInstallation = true;
	public boolean coverDownloadComplete = false;
	public boolean addEmpty = false;

	public DownloadCoverInfo(Context context) {}
}
