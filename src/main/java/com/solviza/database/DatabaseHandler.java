/*
 * Stores app package names in a single SQLite table, behind a process-wide singleton, with an
 * unlock time per row. Each query method pairs openDatabase with closeDb. A synchronized counter
 * opens the writable database for the first caller and closes it when the count returns to zero,
 * so overlapping callers share one connection. Rows are matched by package name for update, lookup
 * and delete. addApp writes only the package, so unlock_time stays null until updateTime sets it.
 */
package com.solviza.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solviza.applock.AppGetterSetters;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static DatabaseHandler db;
    /**
     * Synchronized so that two threads can't each create a helper. The first caller's context is
     * kept for the life of the process.
     */
    public synchronized static DatabaseHandler getInstance(Context context) {

        if ( db == null) {
            db = new DatabaseHandler(context);
        }
        return db;
    }

    private SQLiteDatabase mDatabase;
    /**
     * Counts callers that have opened the database and not yet closed it. It changes only inside
     * the synchronized open and close methods.
     */
    private int mOpenCounter;

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "db_AppLock";
    private static final String TABLE_APPS = "table_apps";

    private static final String KEY_APP_PACKAGE = "app_package";
    private static final String KEY_UNLOCK_TIME = "unlock_time";
    private static final String KEY_ID = "id";
    /**
     * Because id is an INTEGER PRIMARY KEY, SQLite assigns it on insert. app_package has no unique
     * constraint.
     */
    private static final String CREATE_APP_TABLE = "CREATE TABLE " + TABLE_APPS + " (" + KEY_ID + " INTEGER PRIMARY KEY, " +
            KEY_UNLOCK_TIME + " INTEGER , " +
            KEY_APP_PACKAGE + " TEXT " +")";

    Context mContext;

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_APP_TABLE);
    }

    /**
     * Any version change drops all stored apps and recreates an empty table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPS);
        onCreate(db);
    }

    public void addApp(AppGetterSetters appData) {
        SQLiteDatabase db = openDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_APP_PACKAGE, appData.getPackageName());

        // insert returns the new row id, or -1 on failure; either way the value is only logged.
        float val = db.insert(TABLE_APPS, null, values);
        Log.e("data value is", String.valueOf(val));
        closeDb(db);
    }



    public void updateTime(String appPackage, long time) {
        SQLiteDatabase db = openDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_UNLOCK_TIME, time);
        // Updates every row with this package. It affects zero rows if the app was never added.
        int rowsUpdated = db.update(TABLE_APPS, values, KEY_APP_PACKAGE + "=?", new String[]{appPackage});
        Log.e("updated value is", String.valueOf(rowsUpdated));
        closeDb(db);
    }


    public boolean isAppExist(String appPackage) {
        SQLiteDatabase db = openDatabase();
        boolean appExists = false;
        Cursor cursor = db.query(TABLE_APPS, null, KEY_APP_PACKAGE + "=?", new String[]{appPackage}, null, null, null);
        // Any matching row counts as existing. The cursor and connection are released on both
        // branches.
        if (cursor != null && cursor.getCount() > 0) {
            appExists = true;
            closeCursor(cursor);
            closeDb(db);
        } else {
            closeCursor(cursor);
            closeDb(db);
        }
        return appExists;
    }


    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * The shared connection closes only when the last open caller releases it. For example, two
     * opens followed by one close leave it open.
     */
    public synchronized void closeDb(SQLiteDatabase db) {
        mOpenCounter--;
        if (mOpenCounter == 0) {
            // Closing database
            mDatabase.close();
        }
    }

    /**
     * The first opener after a full close reopens the writable database; later openers reuse
     * mDatabase.
     */
    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        if (mOpenCounter == 1) {
            // Opening new database
            mDatabase = this.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Same counting as closeDb, but for callers that don't hold a database reference.
     */
    public synchronized void closeDatabase() {
        mOpenCounter--;
        if (mOpenCounter == 0) {
            // Closing database
            mDatabase.close();
        }
    }

    public long getAppTime(String appPackage) {
        // Stays 0 when the package has no row.
        long time = 0;
        String selectQuery = "Select * From " + TABLE_APPS + " where " + KEY_APP_PACKAGE + "=?";
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{appPackage});
        // If the package was added more than once, only the first matching row is read.
        if (cursor.moveToFirst()) {
            time = cursor.getLong(cursor.getColumnIndex(KEY_UNLOCK_TIME));
        }
        closeCursor(cursor);
        closeDb(db);
        return time;
    }

    public List<String> getAllApps() {
        List<String> appsList = new ArrayList<String>();
        String selectQuery = "Select * From " + TABLE_APPS;
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst is false for an empty table, which gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                String appPackage = cursor.getString(cursor.getColumnIndex(KEY_APP_PACKAGE));
                appsList.add(appPackage);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        closeDb(db);
        return appsList;
    }


    public int deleteSelectedApp(String appPackage) {
        SQLiteDatabase db = openDatabase();
        // Returns the number of rows removed, which is 0 if the package was not stored.
        int appPackageDeleted = db.delete(TABLE_APPS, KEY_APP_PACKAGE + "=?",
                new String[]{appPackage});
        Log.e("app package deleted Values are ", String.valueOf(appPackageDeleted));
        closeDb(db);
        return appPackageDeleted;

    }
}
