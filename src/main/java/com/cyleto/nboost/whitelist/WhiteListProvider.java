/*
 * Content provider over a single SQLite table in whitelist.db with _id, pkg and flag columns.
 * query and update pass the caller's projection, selection, arguments, values and sort order
 * straight to that table, and insert passes the caller's values; none of them reads the URI. The
 * helper is built in onCreate, and the database file is opened on the first get*Database call, not
 * at creation.
 */
package com.cyleto.nboost.whitelist;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the ignore list flags: one row per package, flag 1 ignored and 0 not ignored.
 */
public class WhiteListProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.cyleto.nboost.whitelist/white");
    private static final String TABLE = "white";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "whitelist.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // pkg has no unique constraint, so inserting the same package twice gives two
                // rows.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT, flag INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query reads the same table, whatever URI was used.
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row cannot be written, so the returned URI
        // then ends in -1.
        return ContentUris.withAppendedId(CONTENT_URI, helper.getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
