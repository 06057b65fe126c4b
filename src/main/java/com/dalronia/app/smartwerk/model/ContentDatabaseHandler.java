/*
 * Stores content items (title, description, path, thumbnail, timestamp, favourite flag and
 * category) in a local SQLite table and returns them to callers as cursors. Callers usually get
 * one shared helper through getDbHelperInstance. Its constructor opens write and read handles, and
 * every insert, update and query below then uses them through static fields. Items are added with
 * insertNewContentItem or insertContentItemRecord and are listed newest first by LAST_TIME. They
 * are favourited or unfavourited by rewriting the whole row through favouriteItem.
 * Cursor-returning queries leave the cursor on its first row, several return null when nothing
 * matches, and the caller must close what it receives.
 */
package com.dalronia.app.smartwerk.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalronia.app.smartwerk.entity.DatabaseEnum;

import java.util.ArrayList;
import java.util.Collections;

public class ContentDatabaseHandler extends SQLiteOpenHelper {
    /**
     * Column names are read from DatabaseEnum for each instance, so the SQL built here and the
     * keys callers use on cursors stay in step with that enum.
     */
    private String KEY_ROWID = DatabaseEnum.KEY_ROWID.getDbColumn();
    private String TITLE = DatabaseEnum.TITLE.getDbColumn();
    private String DESCRIPTION = DatabaseEnum.DESCRIPTION.getDbColumn();
    private String PATH = DatabaseEnum.PATH.getDbColumn();
    private String THUMP = DatabaseEnum.THUMP.getDbColumn();
    private String LAST_TIME = DatabaseEnum.LAST_TIME.getDbColumn();
    private String CATEGORY = DatabaseEnum.CATEGORY.getDbColumn();
    /**
     * The FAV_ columns belong to the separate favourite table read by getFavouritesByTitle, while
     * FAVOURITE names a column in both tables.
     */
    private String FAV_KEY_ROWID = DatabaseEnum.FAV_KEY_ROWID.getDbColumn();
    private String FAV_TITLE = DatabaseEnum.FAV_TITLE.getDbColumn();
    private String FAV_PATH = DatabaseEnum.FAV_PATH.getDbColumn();
    private String FAV_TIME = DatabaseEnum.FAV_TIME.getDbColumn();
    private String FAVOURITE = DatabaseEnum.FAVOURITE.getDbColumn();

    private static final String DATABASE_NAME = "ShelatDatabase";
    private static final String CONTENT_TABLE = "ContentTable";
    private static final String CONTENT_FAV_TABLE = "ContentFavouriteTable";
    /**
     * Raising this number makes the framework call onUpgrade on the next open, which drops and
     * rebuilds the content table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * These handles are shared by all instances, and each constructor call replaces both of them.
     * The data methods use these fields rather than asking the helper for a database each time.
     */
    private static SQLiteDatabase dbWrite;
    private static SQLiteDatabase dbRead;
    private static final String TAG = "SmartWerk_Handler";
    private static ContentDatabaseHandler dbHelperInstance = null;

    /**
     * Opening both handles here creates the database file and runs onCreate on first use, so
     * construction does disk work and fails if the database cannot be opened.
     */
    public ContentDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        dbWrite = this.getWritableDatabase();
        dbRead = this.getReadableDatabase();
    }

    /**
     * The first call creates the shared helper. Later calls return that same helper and ignore
     * their context argument.
     */
    public static ContentDatabaseHandler getDbHelperInstance(Context context) {
        if(dbHelperInstance == null) {
            dbHelperInstance = new ContentDatabaseHandler(context);
        }

        return dbHelperInstance;
    }

    @Override
    public String getDatabaseName() {
        return DATABASE_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // FAVOURITE is a nullable integer used as a flag. New items start at 0, and
        // getAllFavourites and isFavourite count only the value 1 as favourited.
        String DATABASE_CREATE = "create table " + CONTENT_TABLE + " ("
                                + KEY_ROWID + " integer primary key autoincrement, "
                                + TITLE + " text not null, "
                                + DESCRIPTION + " text, "
                                + PATH + " text not null, "
                                + THUMP + " text, "
                                + LAST_TIME + " integer not null, "
                                + FAVOURITE + " integer, "
                                + CATEGORY + " text not null);";

        String favouriteTableCreate = "create table " + CONTENT_FAV_TABLE + " ("
                                + FAV_KEY_ROWID + " integer primary key autoincrement, "
                                + FAV_TITLE + " text not null, "
                                + FAV_PATH + " text not null, "
                                + FAV_TIME + " integer not null, "
                                + FAVOURITE + " integer);";

        db.execSQL(DATABASE_CREATE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the content table is dropped, so every stored item is lost on a version change
        // before onCreate rebuilds it.
        db.execSQL("DROP TABLE IF EXISTS " + CONTENT_TABLE);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Inserts one item with FAVOURITE forced to 0 and returns the new row id. It returns -1 if
     * SQLite rejects the row, for example when title, path or category is null under the not-null
     * constraints.
     */
    public long insertNewContentItem(String title, String description, String path, String thump, int last_time, String category)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(TITLE, title);
        initialValues.put(DESCRIPTION, description);
        initialValues.put(PATH, path);
        initialValues.put(THUMP, thump);
        initialValues.put(LAST_TIME, last_time);
        initialValues.put(FAVOURITE, 0);
        initialValues.put(CATEGORY, category);

        return dbWrite.insert(CONTENT_TABLE, null, initialValues);
    }


    /**
     * Inserts each ContentValues as given, in list order, and the keys must match the column names
     * above. Each insert is separate and its row id is discarded, so a rejected row does not stop
     * the rest.
     */
    public void insertContentItemRecord(ArrayList<ContentValues> queryValues){
        for (int i = 0; i < queryValues.size(); i++) {
            ContentValues values = queryValues.get(i);
            dbWrite.insert(CONTENT_TABLE, null, values);
        }
    }


    public boolean deleteEntry(long rowId)
    {
        // rowId is a long, so concatenating it always yields a numeric clause, e.g. 42 gives the
        // row id column name followed by =42.
        String restrict = KEY_ROWID + "=" + rowId;
        // True when at least one row was removed; an unknown id gives false.
        return dbWrite.delete(CONTENT_TABLE, restrict, null) > 0;
    }

    public boolean clearContentTable() {
        // A null where clause deletes every row, and the result is false when the table was
        // already empty.
        return dbWrite.delete(CONTENT_TABLE, null, null) > 0;
    }


    /**
     * Unlike the other queries, an id with no match returns an empty cursor, not null. Null comes
     * back only when the query throws.
     */
    public Cursor getSongPathById(int rowID)
    {
        String[] projection = {KEY_ROWID, TITLE, PATH};

        String restrict = KEY_ROWID + "=?";
        String[] whereArgs = {String.valueOf(rowID)};

        Cursor mCursor = null;
        try {
            mCursor = dbRead.query(
                    true,
                    CONTENT_TABLE,
                    projection,
                    restrict,   //selection
                    whereArgs,  //selectionArgs
                    null,   //groupBy
                    null,   //having
                    null,   //order by
                    null    //limit
            );

            mCursor.moveToFirst();
        } catch (SQLException e) {
            Log.e(TAG, "Error!", e);
        }

        return mCursor;
    }


    public Cursor getAllSongsDetails()
    {
        String[] projection = {KEY_ROWID, TITLE, DESCRIPTION, PATH, THUMP, LAST_TIME, FAVOURITE, CATEGORY};

        Cursor mCursor = null;

        // The largest LAST_TIME comes first, so the newest item heads the cursor.
        String ordering = LAST_TIME + " DESC";
        try {
            mCursor = dbRead.query(
                    true,
                    CONTENT_TABLE,
                    projection,
                    null,   //selection
                    null,   //selectionArgs
                    null,   //groupBy
                    null,   //having
                    ordering,   //ordering
                    null    //limit
            );

            // An empty result is closed and replaced by null, so callers must check for null
            // before reading.
            if(!mCursor.moveToFirst()){
                mCursor.close();
                mCursor = null;
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error!", e);
        }

        return mCursor;
    }

    /**
     * distinct=true collapses equal timestamps into one row. An SQLException is passed on to the
     * caller rather than logged here.
     */
    public Cursor getTimeStamp() throws SQLException
    {
        Cursor mCursor = null;
        String[] projection = {LAST_TIME};

        mCursor = dbRead.query(
                true,
                CONTENT_TABLE,
                projection,     //projection
                null,   //selection
                null,   //selectionArgs
                null,   //groupBy
                null,   //having
                null,   //order by
                null    //limit
        );

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Returns one more than the largest stored LAST_TIME, so the result is greater than every
     * stored value. For example, stored 3, 9 and 5 give 10, and an empty table gives 1.
     */
    public int getLatestTimeStamp(){

        int lastTimeStamp = 0;
        Cursor timeCursor = getTimeStamp();
        int noOfTimeStamps = timeCursor.getCount();

        if(noOfTimeStamps != 0 ) {
            ArrayList<Integer> timeStampArray = new ArrayList<>();

            if (timeCursor.moveToFirst()) {
                do {
                    timeStampArray.add(timeCursor.getInt(0));
                } while (timeCursor.moveToNext());
            }

            // Collections.max needs a non-empty list, which the count check above guarantees.
            lastTimeStamp = Collections.max(timeStampArray);
        }
        timeCursor.close();

        return lastTimeStamp + 1;
    }

    public Cursor getSongsByTitle(String title) {
        String[] projection = {KEY_ROWID, TITLE, DESCRIPTION, PATH, THUMP, LAST_TIME, FAVOURITE, CATEGORY};
        // Exact title match; the cursor holds every row with this title.
        String restrict = TITLE + "=?";
        String[] whereArgs = {title};

        Cursor mCursor = null;
        try {
            mCursor = dbRead.query(
                    true,
                    CONTENT_TABLE,
                    projection,
                    restrict,
                    whereArgs,
                    null,
                    null,
                    null,
                    null
            );

            if(!mCursor.moveToFirst()){
                mCursor.close();
                mCursor = null;
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error!", e);
        }

        return mCursor;
    }

    /**
     * Overwrites every column of the row with rowId, not only FAVOURITE, so callers must pass
     * current values for fields they want kept. Returns true when a row was updated.
     */
    public boolean favouriteItem(int rowId, String title, String description, String path, String thump, int last_time, int fav, String category)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(TITLE, title);
        initialValues.put(DESCRIPTION, description);
        initialValues.put(PATH, path);
        initialValues.put(THUMP, thump);
        initialValues.put(LAST_TIME, last_time);
        initialValues.put(FAVOURITE, fav);
        initialValues.put(CATEGORY, category);
        String restrict = KEY_ROWID + "=" + rowId;
        return dbWrite.update(CONTENT_TABLE, initialValues, restrict , null) > 0;
    }

    public boolean unFavouriteItem(String title)
    {
        // Only the first row with this title is changed. The cursor is already on that row because
        // getSongsByTitle moves to it.
        Cursor favCursor = getSongsByTitle(title);

        int rowId = favCursor.getInt(favCursor.getColumnIndex(KEY_ROWID));
        String fav_Title = favCursor.getString(favCursor.getColumnIndex(TITLE));
        // When the row is rewritten, id, title, path and time are kept, description and thumbnail
        // become empty strings, and category becomes the literal "shelat".
        String descr = "";
        String path = favCursor.getString(favCursor.getColumnIndex(PATH));
        String thumb = "";
        int last_time = favCursor.getInt(favCursor.getColumnIndex(LAST_TIME));
        int fav = 0;
        String category = "shelat";
        favCursor.close();

        return favouriteItem(rowId, fav_Title, descr, path, thumb, last_time, fav, category);

    }

    public Cursor getAllFavourites()
    {
        String[] projection = {KEY_ROWID, TITLE, DESCRIPTION, PATH, THUMP, LAST_TIME, FAVOURITE, CATEGORY};
        // Only rows whose FAVOURITE equals 1 match; rows holding 0 or null are left out.
        String restrict = FAVOURITE + "=?";
        String[] whereArgs = {String.valueOf(1)};

        String ordering = LAST_TIME + " DESC";

        Cursor mCursor = null;
        try {
            mCursor = dbRead.query(
                    true,   //distinct
                    CONTENT_TABLE,  //table
                    projection, //columns
                    restrict,   //selection
                    whereArgs,  //selectionArgs
                    null,   //groupBy
                    null,   //having
                    ordering,   //order by
                    null    //limit
            );

            if(!mCursor.moveToFirst()){
                mCursor.close();
                mCursor = null;
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error!", e);
        }

        return mCursor;
    }

    @SuppressWarnings("unused")
    private Cursor getFavouritesByTitle(String title)
    {
        // Reads the favourite table by its own FAV_ columns and returns null when nothing matches
        // or the query fails.
        String[] projection = {FAV_KEY_ROWID, FAV_TITLE, FAV_PATH, FAV_TIME, FAVOURITE};
        String restrict = FAV_TITLE + "=?";
        String[] whereArgs = {String.valueOf(title)};

        Cursor mCursor = null;
        try {
            mCursor = dbRead.query(
                    true,   //distinct
                    CONTENT_FAV_TABLE,  //table
                    projection, //columns
                    restrict,   //selection
                    whereArgs,  //selectionArgs
                    null,   //groupBy
                    null,   //having
                    null,   //order by
                    null    //limit
            );

            if(!mCursor.moveToFirst()){
                mCursor.close();
                mCursor = null;
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error!", e);
        }

        return mCursor;
    }

    /**
     * Returns true only when the stored flag is exactly 1, so any other number counts as not
     * favourited.
     */
    public boolean isFavourite(final int rowId)
    {
        boolean result = false;

        Cursor mCursor = null;
        String[] projection = {FAVOURITE};
        String restrict = KEY_ROWID + "=?";
        String[] whereArgs = {String.valueOf(rowId)};

        try {
            mCursor = dbRead.query(
                    true,
                    CONTENT_TABLE,
                    projection,
                    restrict,
                    whereArgs,
                    null,
                    null,
                    null,
                    null
            );

            // When the id has no row, the cursor is closed and false is returned before any column
            // is read.
            if(!mCursor.moveToFirst()){
                mCursor.close();
                return result;
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error!", e);
        }

        int favStatus = mCursor.getInt(mCursor.getColumnIndex(FAVOURITE));
        result = favStatus == 1;
        mCursor.close();

        return result;
    }
}
