/*
 * Serves rows of the IssueInfo table in the SQLite file Qmag.db to a grid of issue covers, and
 * inserts and deletes rows in that table. For the list URI, query sizes a SQL LIMIT from the grid
 * dimensions held in static fields of SylenexGridActivity, so the cursor fills whole grid rows and
 * at least one full screen when enough rows exist. The counting steps keep their results in
 * instance fields (P_emptyCovers, limit, maxCovers, coverLimit), which query resets and setLimit
 * reuses. onCreate must run first, since every other method goes through mOpenHelper.
 */
package org.sylenex.com.library.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class BooksProvider extends ContentProvider {

	/**
	 * Read once when the class loads; the matcher in the static block below is built from the
	 * authority value at that moment.
	 */
	private static String AUTHORITY = SylenexApplication.content_authority;
	private static String URIPKGNAME = SylenexApplication.content_uriPkgName;
	/**
	 * Static and reset at the start of each query; insert and delete use whatever value it holds.
	 */
	private static String tableName = "IssueInfo";
	private static final String DATABASE_NAME = "Qmag.db";
	private static final int DATABASE_VERSION = 1;

	private static final UriMatcher URI_MATCHER;

	// The incoming URI matches the main table URI pattern
	private static final int BOOKS = 2;
	// The incoming URI matches the main table row ID URI pattern
	private static final int BOOK_ID = 3;
	/**
	 * LIMIT string handed to qb.query; an empty string makes SQLiteQueryBuilder add no LIMIT,
	 * which is how single-row queries stay unlimited.
	 */
	String coverLimit;
	int P_emptyCovers = 0, limit,maxCovers;
	static {
		Log.i("Authority:: " + AUTHORITY, "URI:: " + URIPKGNAME);
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		// The path "Qmag" selects the whole table, while "books/#" selects one row by numeric id.
		URI_MATCHER.addURI(AUTHORITY, "Qmag", BOOKS);
		URI_MATCHER.addURI(AUTHORITY, "books/#", BOOK_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {


		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS books");
			onCreate(db);
		}

	}

	@Override
	public boolean onCreate() {
		// The database file is not opened here; the helper opens it on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	// One query at a time: each closes the shared database once it has counted the covers, and
	// fills its cursor before the next one can close it.
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Cleared on every call so counts from the previous query cannot carry into this one's
		// limit or into setLimit.
		this.P_emptyCovers = 0;
		this.limit = 0;
		this.maxCovers = 0;
		coverLimit = "";
		SQLiteDatabase db;

		tableName = "IssueInfo";

		switch (URI_MATCHER.match(uri)) {
		case BOOKS:
			
			qb.setTables(tableName);
			// If the incoming URI is for main table.
			db =mOpenHelper.getReadableDatabase();
			coverLimit = "";
			
			// Number of cells on one full screen, e.g. 3 columns by 4 rows gives 12.
			maxCovers = SylenexGridActivity.noOfCol * SylenexGridActivity.noOfRows;
			Log.i("BooksProvider.noOfCol ", "is " + SylenexGridActivity.noOfCol);
			Log.i("BooksProvider.noOfRows ", "is " + SylenexGridActivity.noOfRows);
			Log.i("BooksProvider maxCovers ", "is " + maxCovers);
			if(!SylenexGridActivity.currentYearSelected.trim().equals("All")){
				
				Cursor c = db.rawQuery("select IssueFolderPath from IssueInfo where  strftime('%Y',IssueDate) =?", new String[] { SylenexGridActivity.currentYearSelected });
				int records = c.getCount();
				
				// With 3 columns and 14 matching rows, the remainder is 2, so 1 padding cell
				// completes the last grid row and the limit becomes 15.
				if (records >= maxCovers ) { // covers that are greater or equal to max limit
					
					int remainder = records % SylenexGridActivity.noOfCol;
					if(remainder == 0){
						P_emptyCovers = 0;
					}else{
						P_emptyCovers = SylenexGridActivity.noOfCol - remainder;
					}
				}else{
					// Fewer rows than a screen are padded to a full screen: 5 rows with maxCovers
					// 12 give 7 padding cells and a limit of 12.
					P_emptyCovers = (maxCovers - records);
				}			
				limit = P_emptyCovers + records;
				coverLimit += ""+limit;
				Log.i("c length 1", ":: " + c.getCount());
				// Rows of the chosen year plus any rows titled 'Empty' are returned, and the limit
				// caps how many of those filler rows appear; the year is quoted by
				// appendWhereEscapeString.
				qb.appendWhere("strftime('%Y',IssueDate) = ");
				qb.appendWhereEscapeString(SylenexGridActivity.currentYearSelected);
				qb.appendWhere(" or IssueTitle='Empty'");
				
				c.close();
				db.close();
				
			}else{
				// With "All", only non-Empty rows are counted, but no WHERE is appended, so Empty
				// rows are still returned up to the limit.
				db =mOpenHelper.getReadableDatabase();
				Cursor c = db.rawQuery("select IssueFolderPath from IssueInfo where  IssueTitle !='Empty'", null);
				int records = c.getCount();
				
				if(records >= maxCovers){	
					
					int remainder = records % SylenexGridActivity.noOfCol;
					if(remainder == 0){
						P_emptyCovers = 0;
					}else{
						P_emptyCovers = SylenexGridActivity.noOfCol - remainder;
					}
				}else{
					P_emptyCovers = (maxCovers - records);
					
				}
				limit = P_emptyCovers + records;
				coverLimit += ""+limit;
				Log.i("c length 2", ":: " + c.getCount());
				
				c.close();
				db.close();
				
			}	  
			
			break;
		case BOOK_ID:
			// If the incoming URI is for single row.
			qb.setTables(tableName);
			// The id is the second path segment, which the "books/#" pattern restricts to digits.
			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		
		// If no sort order is specified uses the default
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// Without a caller order, the newest issues by IssueDate come first.
			orderBy = "IssueDate"+" desc";
		} else {
			orderBy = sortOrder;
		}
		Log.i("coverLimit", ":: " + coverLimit);
		// When the sample flag is set, setLimit recounts against all non-Empty rows and replaces
		// any year-based limit.
		if(SylenexApplication.isSampleVisited){
			setLimit();
		}
		
		Log.i("coverLimit", ":: " + coverLimit);
		// Reopened because the list branch closed its handle after counting.
		db = mOpenHelper.getReadableDatabase();
		// SQLiteQueryBuilder joins the appended WHERE parts and the caller's selection with AND.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy,coverLimit);
		// Lets the notifyChange calls in insert and delete refresh cursors registered for the same
		// URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		Log.i("c length 3", ":: " + c.getCount());
		return c;
	}
	
	/**
	 * Uses maxCovers as the last query left it; called before any query, maxCovers is 0, so only
	 * the padding that completes a partial grid row is added. It clears isSampleVisited unless
	 * isSample is set.
	 */
	public void setLimit(){
		if(!SylenexApplication.isSample) SylenexApplication.isSampleVisited = false;
		coverLimit = "";
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select IssueFolderPath from IssueInfo where  IssueTitle !='Empty'", null);
		int records = c.getCount();
		
		if(records >= maxCovers){	
			
			int remainder = records % SylenexGridActivity.noOfCol;
			if(remainder == 0){
				P_emptyCovers = 0;
			}else{
				P_emptyCovers = SylenexGridActivity.noOfCol - remainder;
			}
		}else{
			P_emptyCovers = (maxCovers - records);
			
		}
		limit = P_emptyCovers + records;
		coverLimit += ""+limit;
		Log.i("c length function", ":: " + c.getCount());
		
		c.close();
		db.close();
	}
	@Override
	public String getType(Uri uri) {

		String mimeType;
		// A directory MIME type is returned for the whole table and an item type for a single id;
		// any other URI throws.
		switch (URI_MATCHER.match(uri)) {
		case BOOKS:
			mimeType = "vnd.android.cursor.dir/vnd.org.sylenex.provider."
					+ URIPKGNAME;
			break;
		case BOOK_ID:
			mimeType = "vnd.android.cursor.item/vnd.org.sylenex.provider."
					+ URIPKGNAME;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		ContentValues values;
		// Copies the caller's values so they are not changed; with null, the empty set still
		// inserts a row because "IssueTitle" is given as the null-column hack.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		if (URI_MATCHER.match(uri) != BOOKS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(tableName, "IssueTitle",
				values);

		// The returned URI is built on BooksStore.Book.CONTENT_URI, not on the incoming URI; a
		// failed insert returns -1 and ends in SQLException.
		if (rowId > 0) {
			Uri bookUri = ContentUris.withAppendedId(
					BooksStore.Book.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(uri, null);
			return bookUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		int count;
		switch (URI_MATCHER.match(uri)) {
		case BOOKS:
			count = db.delete(tableName, where,
					whereArgs);
			break;
		case BOOK_ID:
			String bookID = uri.getPathSegments().get(1);
			// The id condition is ANDed with the caller's where clause, whose parenthesised form
			// keeps its own OR terms inside it.
			count = db.delete(
					tableName,
					"_id"
							+ "="
							+ bookID
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
									: ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		return 0;
	}
}
