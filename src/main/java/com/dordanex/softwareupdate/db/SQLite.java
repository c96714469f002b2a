/*
 * Owns one table, items, with an AUTOINCREMENT id and a pkName column. Callers add names, read
 * every row back in id order, and delete one row by its id. The table itself allows repeated
 * names, so any check for duplicates is up to the caller. A new instance opens the file lazily on
 * the first get*Database call.
 */
package com.dordanex.softwareupdate.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages waiting for an update, as the last scan found them. AdsActivity adds them,
 * AppActivity drops one when the user updates or uninstalls it, and MyService counts them for the
 * launcher badge.
 */
public class SQLite extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "softwareupdate.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops every
     * stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ITEMS = "items";
    private static final String KEY_ID = "id";
    private static final String KEY_PK_NAME = "pkName";

    public SQLite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // pkName has no UNIQUE constraint, so calling additem twice with one name stores two rows.
        db.execSQL("CREATE TABLE " + TABLE_ITEMS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_PK_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped and rebuilt rather than migrated, so an upgrade starts from an
        // empty list.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
        onCreate(db);
    }

    public void additem(String pkName) {
        ContentValues values = new ContentValues();
        values.put(KEY_PK_NAME, pkName);
        // Only pkName is given, and SQLite assigns the next id. AUTOINCREMENT means ids from
        // deleted rows are not handed out again.
        getWritableDatabase().insert(TABLE_ITEMS, null, values);
    }

    public List<SQLiteData> getAllitems() {
        List<SQLiteData> items = new ArrayList<>();
        // Ordered by id, so rows come back in insertion order. The column order here fixes the
        // indexes 0 and 1 read below.
        Cursor cursor = getReadableDatabase().query(TABLE_ITEMS, new String[]{KEY_ID, KEY_PK_NAME},
                null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            items.add(new SQLiteData(cursor.getInt(0), cursor.getString(1)));
        }
        // Closed once the rows are copied out, so the returned list does not depend on the cursor.
        cursor.close();
        return items;
    }

    public void deleteitem(int id) {
        // Deletes by the id from SQLiteData.getId, passed as a bound argument. An id with no
        // matching row deletes nothing.
        getWritableDatabase().delete(TABLE_ITEMS, KEY_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
