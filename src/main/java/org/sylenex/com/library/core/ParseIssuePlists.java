/*
 * Loads property-list files into the app's SQLite tables: cover lists add rows to IssueInfo, and
 * one issue's files fill IssueCopy, PageTitle, LinkInfo and PdfIssueInfo. The top-level methods
 * open the shared database into the field db through openDataBase and close it at the end. The
 * path-taking parse methods use db as it is, so db must already be open when they are called.
 * Per-issue parsing uses StorePath and IssueId, so it needs the three-argument constructor. Its
 * failures set mParseError on the current download entry, and its progress goes to DownloadPdf,
 * while cover progress goes to DownloadCoverPages.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;

public class ParseIssuePlists {
	Activity activity;
	SQLiteDatabase db;
	/**
	 * StorePath always ends with "/", so file names are appended to it directly; IssueId is also
	 * stored as IssueFolderPath in every per-issue row.
	 */
	String StorePath, IssueId;
	DownloadCoverInfo d_info;
	SylenexApplication app;
	
	
	public ParseIssuePlists(Activity activity, String PATH, String IssueId) {
		this.activity = activity;
		this.StorePath = PATH + "/";
		this.IssueId = IssueId;
		this.app = (SylenexApplication) activity.getApplicationContext();
		this.d_info = this.app.getDownloadCover();
	}

	/**
	 * This form leaves StorePath and IssueId null, and any method that calls openDataBase replaces
	 * the db given here.
	 */
	public ParseIssuePlists(Activity activity,
			SQLiteDatabase db) {
		this.activity = activity;
		this.db = db;
	}

	// creates the Database
	public void createDatabase() {
		// creates the Database in the phone
		SQLiteDatabase Ldb = activity.openOrCreateDatabase(
				"Qmag.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// Each table is created with IF NOT EXISTS, so repeated calls do nothing to tables already
		// on the device, and a changed column list here does not reach an existing database.
		Ldb.execSQL("CREATE TABLE IF NOT EXISTS IssueCopy (IssueFolderPath VARCHAR(50), PageNo INTEGER, PageCopy Text)");
		Ldb.execSQL("CREATE TABLE IF NOT EXISTS IssueInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, IssueFolderPath VARCHAR(50), IssueTitle VARCHAR(50), IssueDate DATETIME,CoverImagePath VARCHAR(500), NumberOfPages INTEGER, TOC INTEGER, FileNameStr VARCHAR(50), DownloadDate DATETIME, Isdownloaded INTEGER)");
		Ldb.execSQL("CREATE TABLE IF NOT EXISTS PageTitle (IssueFolderPath VARCHAR(50), PageNo INTEGER, Title Text)");
		Ldb.execSQL("CREATE TABLE IF NOT EXISTS Bookmarks (IssueFolderPath VARCHAR(50), PageNo INTEGER)");
		// Publisher 128 has no popup columns in LinkInfo; all others also
		// store the popup rectangle
		if (SylenexApplication.pub_id.equals("128"))
			Ldb.execSQL("CREATE TABLE IF NOT EXISTS LinkInfo (IssueFolderPath VARCHAR(50), PageNo INTEGER, LinkType INTEGER, LinkTitle VARCHAR(100), LinkUrl VARCHAR(100), Height DOUBLE, Width DOUBLE, X DOUBLE, Y DOUBLE)");
		else
			Ldb.execSQL("CREATE TABLE IF NOT EXISTS LinkInfo (IssueFolderPath VARCHAR(50), PageNo INTEGER, LinkType INTEGER, LinkTitle VARCHAR(100), LinkUrl VARCHAR(100), Height DOUBLE, Width DOUBLE, X DOUBLE, Y DOUBLE, PopHeight DOUBLE, PopWidth DOUBLE, PopX DOUBLE, PopY DOUBLE)");
		Ldb.close();
		
	}

	// Deletes the issue rows whose title is 'Empty'
	public void cleanupDatabase() {
		openDataBase();
		db.execSQL("delete from IssueInfo where IssueTitle='Empty'");
		closeDataBase();
	}

	public void parseCoverPlist() {
		openDataBase();
		String plistPath = SylenexApplication.installationPath
				+ "/Covers/IssueInfoForNewInstallation.plist";
		File f = new File(plistPath);
		
		// While getCovers() is true, parseCoverPlistData skips loading, so the empty path loads
		// nothing and only raises the cover progress bar to 100.
		if (DownloadCoverPages.app.getCovers()) {
			parseCoverPlistData("");
		}
		if (f.exists()) {
			this.parseCoverPlistData(plistPath);

		} 
		closeDataBase();
	}
	
		// this plist gets parsed when synchronization is in progress.
		public void parseSyncCoverPlist() {
			
			// Unlike parseCoverPlist, this path updates no progress bar and goes through
			// parseSyncCoverPlistData, which uses a plain insert.
			openDataBase();
			String plistPath = SylenexApplication.installationPath
					+ "/Covers/IssueInfoForNewReleases.plist";
			File f = new File(plistPath);
			
			if (f.exists()) {
				
					this.parseSyncCoverPlistData(plistPath);

			} 
			closeDataBase();
		}

	/**
	 * The order sets the progress bar: page text adds 10, image info adds 5 and link info adds 5,
	 * and the bar is then raised to 100. Any exception marks the current download with mParseError
	 * and closes the database.
	 */
	public void checkAndParsePlistFiles() {
		// The parse methods catch their own exceptions, so this catch only sees failures from
		// opening the database, creating the table or updating progress.
		try {
			openDataBase();
			// Creates a PdfIssueInfo table
			if (!CommonFunctions.isTableExists(db, "PdfIssueInfo"))
				db.execSQL("CREATE TABLE IF NOT EXISTS PdfIssueInfo (PubId INTEGER, IssueFolderPath VARCHAR(50), QmagPubId INTEGER, EditionId INTEGER, TOC INTEGER, NumberOfPages INTEGER, " +
					"Page0 INTEGER, ShowPage0InP INTEGER, ShowPage0InL INTEGER, NoOfToolbars INTEGER, PageMode INTEGER, ToolbarPos INTEGER)");
			
			File f1 = new File(this.StorePath + this.IssueId + "_PagesText.plist");
			File f2 = new File(this.StorePath + "ImageInfo.plist");
			File f3 = new File(this.StorePath + this.IssueId+ "_LinkInfo_Width_985.plist");
			File f4 = new File(this.StorePath + "IssueInfo.plist");
			
			if (f1.exists()) {
				this.parsePageTextPlist(this.StorePath + this.IssueId+ "_PagesText.plist");
				DownloadPdf.progressValue += 10;
				DownloadPdf.showProgress(DownloadPdf.progressValue);
			}
			
			if (f2.exists()) {
				this.parseImageInfoPlist(this.StorePath+ "ImageInfo.plist");
				DownloadPdf.progressValue += 5;
				DownloadPdf.showProgress(DownloadPdf.progressValue);
			} 
			
			if (f3.exists()) {
				this.parseLinkInfoPlist(this.StorePath + this.IssueId+ "_LinkInfo_Width_985.plist");
				DownloadPdf.progressValue += 5;
				DownloadPdf.showProgress(DownloadPdf.progressValue);
			}
			
			if (f4.exists()) {
				this.parseIssueInfoPlist(this.StorePath + "IssueInfo.plist");
				}
			// The bar reaches 100 even when some of the four files are absent and their steps were
			// skipped.
			if (DownloadPdf.progressValue < 100) {
				DownloadPdf.progressValue = 100;
				DownloadPdf.showProgress(DownloadPdf.progressValue);
			}
			closeDataBase();
		} catch (Exception e) {
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError = true;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
			closeDataBase();
		}
	}

	/**
	 * Each record becomes an IssueInfo row unless its IssueFolderPath is already stored, and the
	 * loop spreads 20 progress points over the records. A record with a missing key throws at
	 * toString, which ends the loop at the catch and also skips the raise to 100 below.
	 */
	@SuppressWarnings("unchecked")
	public void parseCoverPlistData(String plistPath) {
		try {
				if (!DownloadCoverPages.app.getCovers()) {	
					List plistData = Plist.load(plistPath);
					int dictCounts = plistData.size();
					Object record;
					float progressValue = 0;
					int p = 0;

					for (int i = 0; i < dictCounts; i++) {
						record = plistData.get(i);
						HashMap arr = (HashMap) record;

						String IssueTitle = arr.get("IssueTitle").toString();
						int NumberOfPages = Integer
								.parseInt(arr.get("NumberOfPages").toString());
						String FileNameStr = arr.get("FileNameStr").toString();
						String CoverImagePath = arr.get("CoverImagePath")
								.toString();
						String IssueFolderPath = arr.get("IssueFolderPath")
								.toString();
						int TOC = Integer.parseInt(arr.get("TOC").toString());
						String IssueDateString = arr.get("IssueDate")
								.toString();
						Date IssueDate = getSqlDate(IssueDateString);
						String q = "select IssueFolderPath from IssueInfo where IssueFolderPath=?";
						Cursor c = db.rawQuery(q, new String[] { IssueFolderPath });
						// The only unique column is _id, which is not supplied, so "or replace"
						// never replaces anything, and this count check is what keeps an issue
						// folder from being added twice.
						if (c.getCount() == 0) {
							// A null date from getSqlDate is stored as the text "null", because
							// String.valueOf turns a null object into that string.
							db.execSQL("insert or replace into IssueInfo (IssueFolderPath, IssueTitle, IssueDate, CoverImagePath, NumberOfPages, TOC, FileNameStr, DownloadDate, Isdownloaded)" +
									" values(?, ?, ?, ?, ?, ?, ?, '01/01/11', 0)",
									new Object[] { IssueFolderPath, IssueTitle,
											String.valueOf(IssueDate), CoverImagePath,
											String.valueOf(NumberOfPages),
											String.valueOf(TOC), FileNameStr });
						}
						c.close();
						// Setting for Progress Status
						progressValue += ((float) 20 / (float) dictCounts);
						int val = (int) (progressValue);
						if (val == 0)
							p = val;
						if (val >= p + 1) {
							if (val != p) {
								DownloadCoverPages.progressValue += val - p;
								p = val;
							}
						}
						DownloadCoverPages.mProgressDialog
								.setProgress(DownloadCoverPages.progressValue);
					}
				}
				if (DownloadCoverPages.progressValue < 100) {
					DownloadCoverPages.progressValue = 100;
					DownloadCoverPages.mProgressDialog
							.setProgress(DownloadCoverPages.progressValue);
				}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like parseCoverPlistData without the progress updates; a failing record stops the
	 * loop, and rows inserted before it stay.
	 */
	@SuppressWarnings("unchecked")
	public void parseSyncCoverPlistData(String plistPath) {
		
		try {
				List plistData = Plist.load(plistPath);
				int dictCounts = plistData.size();
				Object record;
				
				for (int i = 0; i < dictCounts; i++) {
					record = plistData.get(i);
					HashMap arr = (HashMap) record;

					String IssueTitle = arr.get("IssueTitle").toString();
					int NumberOfPages = Integer.parseInt(arr.get("NumberOfPages").toString());
					String FileNameStr = arr.get("FileNameStr").toString();
					String CoverImagePath = arr.get("CoverImagePath").toString();
					String IssueFolderPath = arr.get("IssueFolderPath").toString();
					int TOC = Integer.parseInt(arr.get("TOC").toString());
					String IssueDateString = arr.get("IssueDate").toString();
					Date IssueDate = getSqlDate(IssueDateString);
					String q = "select IssueFolderPath from IssueInfo where IssueFolderPath=?";
					Cursor c = db.rawQuery(q, new String[] { IssueFolderPath });
					if (c.getCount() == 0) {
						db.execSQL("insert into IssueInfo (IssueFolderPath, IssueTitle, IssueDate, CoverImagePath, NumberOfPages, TOC, FileNameStr, DownloadDate, Isdownloaded)" +
								" values(?, ?, ?, ?, ?, ?, ?, '01/01/11', 0)",
								new Object[] { IssueFolderPath, IssueTitle,
										String.valueOf(IssueDate), CoverImagePath,
										String.valueOf(NumberOfPages),
										String.valueOf(TOC), FileNameStr });
					}
					c.close();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	/**
	 * Expects month-day-year joined by "-". For "03-15-2011" it gets month 2, day 15 and year 111,
	 * which the deprecated java.sql.Date constructor, taking years since 1900 and zero-based
	 * months, turns into 2011-03-15; any parse error returns null.
	 */
	private Date getSqlDate(String issueDateString) {
		Date date = null;
		try {
			Pattern pt = Pattern.compile("-");
			String[] dateArr = pt.split(issueDateString);
			int month = Integer.parseInt(dateArr[0]) - 1;
			int day = Integer.parseInt(dateArr[1]);
			int year = Integer.parseInt(dateArr[2]) - 1900;
			date = new Date(year, month, day);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * Each record's Text is stored with its PageNo for this issue; the page number is an int
	 * parsed first and put into the SQL text, while the text itself is a bound argument.
	 */
	@SuppressWarnings("unchecked")
	public void parsePageTextPlist(String plistPath) {
		try {
			List plistData = Plist.load(plistPath);
			Object record;
			int dictCounts = plistData.size();
			
			int PageNo;
			String pageText;
			for (int i = 0; i < dictCounts; i++) {
				record = plistData.get(i);
				HashMap arr = (HashMap) record;
				PageNo = Integer.parseInt(arr.get("PageNo").toString());
				pageText = arr.get("Text").toString();
				db.execSQL("insert or replace into IssueCopy(IssueFolderPath, PageNo, PageCopy) " +
						"values (?, " + PageNo + ", ?)",
						new Object[] { this.IssueId, pageText });
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rows inserted before the failure remain, and checkAndParsePlistFiles still goes on
			// to the next file after this flag is set.
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError = true;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		}
	}

	@SuppressWarnings("unchecked")
	public void parseImageInfoPlist(String plistPath) {
		try {
			List plistData = Plist.load(plistPath);
			Object record;
			int dictCounts = plistData.size();
			
			int ImageIndex;
			String ImageTitle;
			for (int i = 0; i < dictCounts; i++) {
				record = plistData.get(i);
				HashMap arr = (HashMap) record;
				ImageIndex = Integer.parseInt(arr.get("ImageIndex").toString());
				ImageTitle = arr.get("Title").toString();
				// ImageIndex is stored in the PageNo column of PageTitle.
				db.execSQL("insert or replace into PageTitle(IssueFolderPath, PageNo, Title) " +
						"values (?, " + ImageIndex	+ ", ?)",
						new Object[] { this.IssueId, ImageTitle });
			}
		} catch (Exception e) {
			e.printStackTrace();
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError = true;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		}

	}
	
	@SuppressWarnings("unchecked")
	public void parseIssueInfoPlist(String plistPath){
		try {
			List plistData = Plist.load(plistPath);
			Object record;
			int dictCounts = plistData.size();
			
			for (int i = 0; i < dictCounts; i++) {
				record = plistData.get(i);
				HashMap arr = (HashMap) record;
				
				int PubId = Integer.parseInt(arr.get("PubId").toString());
				int QmagPubId = Integer.parseInt(arr.get("QmagPubId").toString());
				int EditionId = Integer.parseInt(arr.get("EditionId").toString());
				int TOC = Integer.parseInt(arr.get("TOC").toString());
				int NumberOfPages = Integer.parseInt(arr.get("NumberOfPages").toString());
				int Page0 = Integer.parseInt(arr.get("Page0").toString());
				int ShowPage0InP = Integer.parseInt(arr.get("ShowPage0InP").toString());
				int ShowPage0InL = Integer.parseInt(arr.get("ShowPage0InL").toString());
				// NoOfToolbars defaults to 3 and PageMode to 2 when the plist omits them;
				// ToolbarPos is always stored as 0.
				int NoOfToolbars = 3;
				if(arr.get("NoOfToolbars") != null)
					NoOfToolbars = Integer.parseInt(arr.get("NoOfToolbars").toString());
				int PageMode = 2;
				if(arr.get("PageMode") != null)
					PageMode = Integer.parseInt(arr.get("PageMode").toString());
				int ToolbarPos = 0;
						
				db.execSQL("insert or replace into PdfIssueInfo(PubId, IssueFolderPath, QmagPubId, EditionId, TOC, NumberOfPages, Page0, " +
						"ShowPage0InP, ShowPage0InL,NoOfToolbars, PageMode, ToolbarPos) " +
						"values (" + PubId + ", ?, " + QmagPubId + ", " + EditionId + ", " + TOC + ", " + NumberOfPages + ", " 
						+ Page0 + ", " + ShowPage0InP + ", " + ShowPage0InL + ", " + NoOfToolbars+", "+ PageMode+", "+ToolbarPos+")",
						new Object[] { this.IssueId });

			}
		} catch (Exception e) {
			e.printStackTrace();
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError = true;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		}	

	}

	/**
	 * The plist has two levels: each page dictionary holds PageNo and a PageLinks array, and each
	 * link holds LinkType, LinkTitle, LinkUrl and a Rect with Height, Width, X and Y.
	 */
	@SuppressWarnings("unchecked")
	public void parseLinkInfoPlist(String plistPath) {
		try {
			List plistData = Plist.load(plistPath);
			Object record;
			int dictCounts = plistData.size();
			for (int p = 0; p < dictCounts; p++) {
				record = plistData.get(p);
				HashMap page = (HashMap) record;
				int PageNo = Integer.parseInt(page.get("PageNo").toString());
				ArrayList arr = (ArrayList) page.get("PageLinks");
				for (int i = 0; i < arr.size(); i++) {
					record = arr.get(i);
					HashMap link = (HashMap) record;
					int LinkType = Integer.parseInt(link.get("LinkType")
							.toString());
					String LinkTitle = link.get("LinkTitle").toString();
					String LinkUrl = link.get("LinkUrl").toString();
					HashMap Rect = (HashMap) link.get("Rect");
					double Height = Double.parseDouble(Rect.get("Height")
							.toString());
					double Width = Double.parseDouble(Rect.get("Width")
							.toString());
					double X = Double.parseDouble(Rect.get("X").toString());
					double Y = Double.parseDouble(Rect.get("Y").toString());
					// Publisher 128 gets the nine-column insert, matching the LinkInfo table
					// createDatabase builds for it without popup columns.
					if (SylenexApplication.pub_id.equals("128")) {
						db.execSQL("insert or replace into LinkInfo(IssueFolderPath, PageNo, LinkType, LinkTitle, LinkUrl, Height, Width, X, Y) " +
								"values(?"
								+ ", "
								+ PageNo
								+ ", "
								+ LinkType
								+ ", ?, ?"
								+", "
								+ Height
								+ ", "
								+ Width
								+ ", "
								+ X
								+ ", "
								+ Y
								+ ")",
								new Object[] { this.IssueId, LinkTitle, LinkUrl });
					} else {
						HashMap PopRect = (HashMap) link.get("PopRect");
						// A link without popup values is stored with all four popup fields set to
						// 1.
						double PopHeight = 1;
						double PopWidth = 1;
						double PopX = 1;
						double PopY = 1;
						// When PopRect was found under its key, it is one of the link's values, so
						// this is true and the four values are read from it.
						if(link.containsValue(PopRect)){
						PopHeight = Double.parseDouble(PopRect.get("Height").toString());
						PopWidth = Double.parseDouble(PopRect.get("Width").toString());
						PopX = Double.parseDouble(PopRect.get("X").toString());
						PopY = Double.parseDouble(PopRect.get("Y").toString());
						}
						
						db.execSQL("insert or replace into LinkInfo(IssueFolderPath, PageNo, LinkType, LinkTitle, LinkUrl, Height, Width, X, Y,PopHeight, PopWidth, PopX, PopY) " +
								"values(?, "
								+ PageNo+ ", "+ LinkType+ ", ?, ?"+", "+ Height
								+ ", "+ Width+ ", "+ X+ ", "+ Y+ ","+ PopHeight+ ","+ PopWidth
								+ ","+ PopX+ ","+ PopY+ ")",
								new Object[] { this.IssueId, LinkTitle, LinkUrl });
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			DownloadListActivity.down.data.get(DownloadListActivity.down.downloads).mParseError = true;
			DownloadListActivity.app.setCurrDownload(DownloadListActivity.down);
		}
	}

	/**
	 * This replaces the db field, including one passed to the two-argument constructor.
	 */
	private void openDataBase() {
		// opening Database
		db = SylenexApplication.openDatabase();	
	}

	private void closeDataBase() {
		SylenexApplication.closeDatabase(db);
	}

}
