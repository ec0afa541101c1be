/*
 * A lazily created singleton over two stores. The first is the whitelist content provider, with
 * one pkg/flag row per package, where flag 1 means whitelisted and 0 means not. The second is
 * pkg_info.db, opened directly to read per-package description text. whiteSet is an in-memory
 * mirror of the flag-1 packages. loadWhiteList fills it, and addToWhiteList and
 * removeFromWhiteList change it before writing to the provider. openDatabase opens pkg_info.db
 * lazily, and closeDatabase or closeIfOpen release it.
 */
package com.cyleto.nboost.boost.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyleto.nboost.boost.main.MainApplication;
import com.cyleto.nboost.whitelist.WhiteListProvider;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

public class WhiteListManager {
    private static WhiteListManager instance = null;
    private SQLiteDatabase database;
    /**
     * Fixed by the first getDbPath call, which the constructor makes with "pkg_info.db". Later
     * calls return that path whatever name they pass.
     */
    private String dbPath = null;
    private Context context;
    private ContentResolver resolver;
    private HashSet<String> whiteSet = null;

    private WhiteListManager() {
        // Called before context is assigned, which works because getDbPath reaches the application
        // context through MainApplication itself.
        getDbPath("pkg_info.db");
        context = MainApplication.getInstance().getApplicationContext();
        resolver = context.getContentResolver();
    }

    public static WhiteListManager getInstance() {
        if (instance == null) {
            instance = new WhiteListManager();
        }
        return instance;
    }

    private void openDatabase() {
        if (database == null || !database.isOpen()) {
            // When the file is missing, the calling thread sleeps 3 s and then tries to open
            // anyway, so a caller on the main thread is blocked for that time.
            if (!new File(dbPath).exists()) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                // The flags give a read-write open without localized collators. A failure is
                // printed and leaves database null, which queryInfo checks.
                database = SQLiteDatabase.openDatabase(getDbPath("pkg_info.db"), null,
                        SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getDbPath(String dbName) {
        if (dbPath == null) {
            // Yields dataDir + "/databases/" + dbName, the same folder DatabaseCopier writes to.
            dbPath = MainApplication.getInstance().getApplicationContext().getApplicationInfo().dataDir + "/databases/" + dbName;
        }
        return dbPath;
    }

    public void loadWhiteList(boolean update) {
        // Rebuilt only when there is no set yet or update is true. Otherwise the cached set is
        // kept even if the provider has changed.
        if (whiteSet == null || update) {
            whiteSet = new HashSet<>();
            Cursor cursor = resolver.query(WhiteListProvider.CONTENT_URI, new String[]{"_id", "pkg", "flag"},
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 2 is flag and column 1 is pkg, following the projection order. Rows
                    // are applied in cursor order, so for duplicate rows ("a",1) then ("a",0), "a"
                    // ends up absent.
                    if (cursor.getInt(2) == 1) {
                        String pkg = cursor.getString(1);
                        whiteSet.add(pkg);
                    } else {
                        String pkg = cursor.getString(1);
                        whiteSet.remove(pkg);
                    }
                }
                cursor.close();
            }
        }
    }

    public String queryInfo(String packageName) {
        String info = null;
        Cursor cursor = null;
        try {
            openDatabase();
            if (database != null) {
                // The "zh" language reads the info column, and every other language reads info_es.
                if (Locale.getDefault().getLanguage().equals("zh")) {
                    cursor = database.query("white_table", new String[]{"id", "pkg", "info"},
                            "pkg = ? ", new String[]{packageName}, null, null, null);
                } else {
                    cursor = database.query("white_table", new String[]{"id", "pkg", "info_es"},
                            "pkg = ? ", new String[]{packageName}, null, null, null);
                }
                if (cursor != null) {
                    // Only the first matching row is used. No match, a failed open or any
                    // exception returns null.
                    if (cursor.moveToNext()) {
                        info = cursor.getString(2);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Nulling the field makes the next openDatabase reopen the file. closeIfOpen below does the
     * same, but only when the database is still open.
     */
    public void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Returns the live set, not a copy, and it is null until loadWhiteList has run.
     */
    public HashSet<String> getWhiteSet() {
        return whiteSet;
    }

    /**
     * Asks the provider directly rather than whiteSet, and reads only the first matching row. It
     * returns true for flag 1. Flag 0, any other value, no row or a null cursor all return false,
     * and the cursor is closed on every path.
     */
    public boolean isWhite(String pkg) {
        Cursor cursor = resolver.query(
                WhiteListProvider.CONTENT_URI,
                new String[]{"_id", "pkg", "flag"},
                " pkg = ? ",
                new String[]{pkg}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getInt(2) == 1) {
                    cursor.close();
                    return true;
                } else if (cursor.getInt(2) == 0) {
                    cursor.close();
                    return false;
                }
            }
            cursor.close();
        }
        return false;
    }

    public void closeIfOpen() {
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }

    /**
     * whiteSet is changed before the provider is queried. The provider row is updated to flag 0
     * only when its first match has flag 1, and a package with no row gets no row.
     */
    public void removeFromWhiteList(String pkg) {
        openDatabase();
        if (whiteSet != null) {
            whiteSet.remove(pkg);
        }
        Cursor cursor = resolver.query(
                WhiteListProvider.CONTENT_URI,
                new String[]{"_id", "pkg", "flag"},
                "pkg = ?",
                new String[]{pkg}, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.getInt(2) == 1) {
                ContentValues values = new ContentValues();
                values.put("pkg", pkg);
                values.put("flag", 0);
                resolver.update(WhiteListProvider.CONTENT_URI, values,
                        "pkg = ? ",
                        new String[]{pkg});
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }


    /**
     * whiteSet is changed first. A package with no row gets a new row with flag 1, a row with flag
     * 0 is updated to 1, and flag 1 is left as is. If the query returns a null cursor, only the
     * in-memory set changes.
     */
    public void addToWhiteList(String pkg) {
        openDatabase();
        if (whiteSet != null) {
            whiteSet.add(pkg);
        }
        Cursor cursor = resolver.query(
                WhiteListProvider.CONTENT_URI,
                new String[]{"_id", "pkg", "flag"},
                "pkg = ?",
                new String[]{pkg}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getInt(2) == 0) {
                    ContentValues values = new ContentValues();
                    values.put("pkg", pkg);
                    values.put("flag", 1);

                    resolver.update(WhiteListProvider.CONTENT_URI, values,
                            "pkg = ? ",
                            new String[]{pkg});
                }
                cursor.close();
            } else {
                ContentValues values = new ContentValues();
                values.put("pkg", pkg);
                values.put("flag", 1);
                resolver.insert(WhiteListProvider.CONTENT_URI, values);
                cursor.close();
            }
        }
    }
}
