/*
 * Tests ignore-list storage on two levels. WhiteListProvider is driven through the ContentResolver
 * with parameterised selections. WhiteListManager's add and remove calls must leave one row per
 * package, flagged 1 or 0. setUp resets the app and copies the database, because the manager opens
 * the copied pkg_info.db. flags turns a package's stored rows into a digit string: "" means no row
 * and "1" means one flagged row.
 */
package com.cyleto.nboost.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyleto.nboost.boost.util.DatabaseCopier;
import com.cyleto.nboost.boost.util.WhiteListManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WhiteListStoreTest {
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        WhiteListActivityTest.resetManager();
        new DatabaseCopier().copyDatabases();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Every stored row for pkg, as "flag" values in insertion order. */
    private String flags(String pkg) {
        // The value goes in as a bound ? argument, and rows come back in _id order.
        Cursor cursor = resolver.query(WhiteListProvider.CONTENT_URI, new String[]{"_id", "pkg", "flag"},
                "pkg = ?", new String[]{pkg}, "_id");
        StringBuilder out = new StringBuilder();
        while (cursor.moveToNext()) {
            // Column 2 is flag, as the projection sets it.
            out.append(cursor.getInt(2));
        }
        cursor.close();
        return out.toString();
    }

    @Test
    public void providerInsertsUpdatesAndQueriesRowsWithParameters() {
        ContentValues values = new ContentValues();
        // The apostrophe checks that insert and query treat the value as a bound argument, not as
        // SQL text.
        values.put("pkg", "com.example.it's");
        values.put("flag", 1);
        Uri first = resolver.insert(WhiteListProvider.CONTENT_URI, values);
        values.put("pkg", "com.example.other");
        // The ContentValues is reused with only pkg changed, so both rows get flag 1; the second
        // id must be larger.
        Uri second = resolver.insert(WhiteListProvider.CONTENT_URI, values);
        assertTrue(ContentUris.parseId(second) > ContentUris.parseId(first));

        assertEquals("1", flags("com.example.it's"));
        assertEquals("", flags("com.example.missing"));

        values.put("flag", 0);
        // update reports rows changed: 1 for the existing package, 0 for a missing one, and the
        // other package's row keeps flag 1.
        assertEquals(1, resolver.update(WhiteListProvider.CONTENT_URI, values, "pkg = ?", new String[]{"com.example.other"}));
        assertEquals("0", flags("com.example.other"));
        assertEquals("1", flags("com.example.it's"));
        assertEquals(0, resolver.update(WhiteListProvider.CONTENT_URI, values, "pkg = ?", new String[]{"com.example.missing"}));
    }

    @Test
    public void managerAddsRemovesAndAnswersForFreshAndKnownPackages() {
        WhiteListManager manager = WhiteListManager.getInstance();
        // MainService's DatabaseCopier put the pkg_info.db asset where the manager opens it.
        assertTrue(new File(manager.getDbPath("pkg_info.db")).exists());
        manager.loadWhiteList(true);

        // A fresh package is not white, and removing it stores nothing.
        assertFalse(manager.isWhite("com.example.fresh"));
        // Removing an unknown package must not insert a row flagged 0.
        manager.removeFromWhiteList("com.example.fresh");
        assertEquals("", flags("com.example.fresh"));
        assertFalse(manager.isWhite("com.example.fresh"));

        // Adding a fresh package inserts one row; adding it again adds no second one.
        manager.addToWhiteList("com.example.fresh");
        // The second add must leave the single row flagged 1.
        manager.addToWhiteList("com.example.fresh");
        assertEquals("1", flags("com.example.fresh"));
        assertTrue(manager.isWhite("com.example.fresh"));
        assertTrue(manager.getWhiteSet().contains("com.example.fresh"));

        // A known package is flagged 0 on removal and back to 1 on adding, in the same row.
        manager.removeFromWhiteList("com.example.fresh");
        assertEquals("0", flags("com.example.fresh"));
        assertFalse(manager.isWhite("com.example.fresh"));
        assertFalse(manager.getWhiteSet().contains("com.example.fresh"));
        manager.addToWhiteList("com.example.fresh");
        assertEquals("1", flags("com.example.fresh"));
        assertTrue(manager.isWhite("com.example.fresh"));

        // The stored flags are what a later load sees.
        manager.addToWhiteList("com.example.known");
        manager.removeFromWhiteList("com.example.known");
        // The reload keeps fresh, whose row is flagged 1, and drops known, whose row was set to 0
        // by the removal.
        manager.loadWhiteList(true);
        assertTrue(manager.getWhiteSet().contains("com.example.fresh"));
        assertFalse(manager.getWhiteSet().contains("com.example.known"));
    }
}
