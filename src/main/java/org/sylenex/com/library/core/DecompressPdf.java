/*
 * Unpacks a downloaded issue archive into its folder, then runs the plist parser and records the
 * result. It does this on the current entry of the shared DownloadListActivity.down state. After
 * extraction it deletes the archive, calls pip.checkAndParsePlistFiles, and reads mParseError. On
 * success it writes completeFlag.txt, marks the issue downloaded in IssueInfo and publishes the
 * state. On a parse, zip or other error it calls DownloadPdf.deleteIssueFolder and resets progress
 * to 0.
 */
package org.sylenex.com.library.core;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.Calendar;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.IOUtilities;

public class DecompressPdf {
	private String   zipFile;
	private String   location;
	private String   mIssueId;
	private ParseIssuePlists pip;
	
	public DecompressPdf(String zipFile, String location, String issueId, ParseIssuePlists pip) {
		this.zipFile  = zipFile;
		this.location = location;
		this.mIssueId = issueId;
		this.pip      = pip;
		checkDir("");
	}

	/**
	 * Each entry is streamed in 8 KB chunks, and its output stream is closed before the next entry
	 * opens. If an exception cuts the loop short, the finally block closes the streams still held.
	 */
	public void unzip() {
		ZipInputStream zin = null;
		FileOutputStream fout = null;
		try  {

			FileInputStream fin = null;
			Log.d("Unzip download ", "start1");
			fin = new FileInputStream(zipFile);

			zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			
			while ((ze = zin.getNextEntry()) != null) {
				// Entry names may use backslashes as directory separators
				Pattern p = Pattern.compile("\\\\");
				// Example: entry a\b\c.pdf splits into [a, b, c.pdf], giving dirPath /a/b/ and
				// outPath location/a/b/c.pdf. A name with no backslash leaves dirPath empty and is
				// appended whole.
				String[] dirArr = p.split(ze.getName());

				String dirPath = "";
				if (dirArr.length > 1) {
					dirPath = "/";
					for (int i = 0; i < dirArr.length - 1; i++) {
						dirPath += dirArr[i] + "/";
					}
				}
				String outPath;
				if (dirArr.length > 1) {
					outPath = location + dirPath + dirArr[dirArr.length - 1];
				} else
					outPath = location + File.separator + ze.getName();
				// This check runs before any folder or file is created. An entry that resolves
				// outside location throws ZipException and goes to the zip-error branch.
				File outFile = resolveEntry(outPath, ze.getName());

				File f = new File(location + dirPath);
				if(!f.isDirectory()) {
					checkDir(dirPath);
				}

				fout = new FileOutputStream(outFile);
				
				byte data[] = new byte[8192];
				while(true){
					int count = zin.read(data);
					if(count > 0)
						fout.write(data, 0, count);
					else
						break;
				}					
				zin.closeEntry();
				fout.close();
			}
			zin.close();
			
			Log.d("Unzip ", "complete");
			//Delete the ZIP file
			File delfile = new File(zipFile);
			if (delfile.exists())
				delfile.delete();
			// Runs only after every entry is written and the archive is removed. The following
			// checks then read mParseError.
			pip.checkAndParsePlistFiles();
			
			// Both checks test the same flag, so only one branch runs. The marker file and the
			// database row are written before mComplete is set and published.
			if(DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError == false) {
				new File(location, "completeFlag.txt").createNewFile();
				updateDatabase();
				DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mComplete = true;
				DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
			}
			if(DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError) {				
				DownloadPdf.deleteIssueFolder(mIssueId);
				DownloadListActivity.down.progress = 0;
				DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
			}
		} catch(ZipException e) {
			Log.i("ZipException", "ZipException");
			// Raised by a corrupt archive or by resolveEntry, and flagged apart from other
			// failures.
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mZipError = true;
			DownloadPdf.deleteIssueFolder(mIssueId);
			DownloadListActivity.down.progress = 0;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		} catch(Exception e) {
			Log.i("Exception", "Exception");
			Log.d("log_tag 1", "Error: " + e);
			// Any other failure counts as out-of-space when checkFreeMemory returns less than
			// 2048, and as a general error otherwise.
			float spaceLeft = CommonFunctions.checkFreeMemory();
			if(spaceLeft < 2048) {
				DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mMemoryError = true;
			} else {
				DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mError = true;
			}
			DownloadPdf.deleteIssueFolder(mIssueId);
			DownloadListActivity.down.progress = 0;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		} finally {
			IOUtilities.closeStream(fout);
			IOUtilities.closeStream(zin);
		}
	}
	
	
	/**
	 * The deprecated java.sql.Date constructor takes years since 1900 and a zero-based month. That
	 * is why 1900 is subtracted and MONTH is passed unchanged. toString gives yyyy-mm-dd.
	 */
	private void updateDatabase(){
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Calendar today = Calendar.getInstance();
		int currMonth = today.get(Calendar.MONTH);
		int currYear = today.get(Calendar.YEAR)-1900;
		int currDay = today.get(Calendar.DAY_OF_MONTH); 
		Date downloadDate = new Date(currYear,currMonth,currDay);
		
		String updateQuery = "update IssueInfo set Isdownloaded = 1, DownloadDate=? where IssueFolderPath=?";
		db.execSQL(updateQuery, new Object[] { downloadDate.toString(), mIssueId });
		SylenexApplication.closeDatabase(db);
	}
	
	/**
	 * Requires the canonical target to start with canonical location plus a separator. The added
	 * separator stops a sibling such as location-old from passing.
	 */
	private File resolveEntry(String path, String entryName) throws IOException {
		String basePath = new File(location + File.separator).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		File out = new File(path).getCanonicalFile();
		if (!out.getPath().startsWith(basePath)) {
			throw new ZipException("Entry outside target folder: " + entryName);
		}
		return out;
	}
	
	private void checkDir(String dir) {
		File f = new File(location+dir);
		if(!f.isDirectory()) {
	        f.mkdirs();
	    }
	}
}
