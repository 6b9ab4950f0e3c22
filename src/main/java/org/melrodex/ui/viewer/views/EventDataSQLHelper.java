/*
 * Opens the "Qmag.db" SQLite database at version 1 and on first creation makes the Bookmarks
 * table, with an autoincrement id and a folder path and page number, both declared as text. The
 * table and column constants are used by BookmarkList when it inserts rows.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventDataSQLHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "Qmag.db";
	private static final int DATABASE_VERSION = 1;
	
	public static final String TABLE = "Bookmarks";
    public static final String PATH="IssueFolderPath";
    public static final String PAGE_NO = "PageNo";
	
	public EventDataSQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		String sql = "create table Bookmarks" + "( _id integer primary key autoincrement, "
				+ PATH + " text not null,"
				+ PAGE_NO + " text not null);";
		
		database.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Going up from version 1 adds a note text column to Bookmarks.
		if (oldVersion < newVersion)
        {
            String sql = null;
            if (oldVersion == 1)
                sql = "alter table Bookmarks add note text;";
            if (oldVersion == 2)
                sql = "";
            if (sql != null)
                database.execSQL(sql);

        }
	}
}
