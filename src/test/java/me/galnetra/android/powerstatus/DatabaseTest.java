/*
 * Robolectric tests that drive the app's content provider through the application's
 * ContentResolver. The crud helper inserts, queries, updates and deletes one row of a table and
 * counts the change notifications gathered by the observers that watch registers. The first test
 * runs crud for the three table URIs, then checks the unique (date, hour) rule on DailyUsage2 and
 * the errors raised for an unknown path. The second test writes a version 1 netspeed.db by hand,
 * then queries it through the provider and expects its DailyUsage rows in DailyUsage2 and its
 * AppItem row kept.
 */
package me.galnetra.android.powerstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.galnetra.android.powerstatus.data.AppItem;
import me.galnetra.android.powerstatus.data.DailyUsage;
import me.galnetra.android.powerstatus.data.DailyUsage2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Used as the date of every test row; the tests only need the same value on the write and read
     * sides.
     */
    private static final long DAY = 1700000000000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * URIs delivered to the observers that watch registers, in arrival order; crud clears it at
     * its start and counts it after each writing step.
     */
    private final List<Uri> changes = new ArrayList<>();

    /**
     * Builds one row with the columns DailyUsage and DailyUsage2 share, the same four that the
     * version 1 schema in the second test declares.
     */
    private static ContentValues usage(long date, int hour, long mobile, long total) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("hour", hour);
        values.put("mobileBytes", mobile);
        values.put("totalBytes", total);
        return values;
    }

    private void watch(Uri uri) {
        // With a null Handler, onChange runs on the thread that sends the notification, so each
        // change is already in the list when the provider call returns and crud can count without
        // idling a looper.
        resolver.registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                changes.add(changed);
            }
        });
    }

    /** Insert, query, update and delete one row of a table by its URI, each change notified. */
    private void crud(Uri uri, String type, ContentValues row, String key, String keyValue,
                      String column, String newValue) {
        // The list is shared by the observers of all three URIs, so clearing it makes the counts
        // below cover only this table's steps.
        changes.clear();
        assertEquals(type, resolver.getType(uri));
        Uri inserted = resolver.insert(uri, row);
        // parseId reads the last path segment as the new row id; a positive id shows insert
        // returned a row URI.
        assertTrue(ContentUris.parseId(inserted) > 0);
        assertEquals(1, changes.size());

        try (Cursor cursor = resolver.query(uri, null, key + "=?", new String[]{keyValue}, null)) {
            assertEquals(1, cursor.getCount());
            // The cursor must carry the table URI as its notification URI so that observers of
            // that URI hear of later changes to the result.
            assertEquals(uri, cursor.getNotificationUri());
        }
        ContentValues update = new ContentValues();
        update.put(column, newValue);
        assertEquals(1, resolver.update(uri, update, key + "=?", new String[]{keyValue}));
        // The key "-1" matches no row; the update returns 0, and the count staying at 2 shows it
        // sent no notification.
        assertEquals(0, resolver.update(uri, update, key + "=?", new String[]{"-1"}));
        assertEquals(2, changes.size());
        // getString also reads integer columns, because SQLite hands the value back as text; for
        // example totalBytes 25 comes back as "25".
        try (Cursor cursor = resolver.query(uri, new String[]{column}, key + "=?", new String[]{keyValue}, null)) {
            cursor.moveToFirst();
            assertEquals(newValue, cursor.getString(0));
        }
        assertEquals(1, resolver.delete(uri, key + "=?", new String[]{keyValue}));
        // The row is already gone, so this delete returns 0, and the count of 3 shows it sent no
        // notification.
        assertEquals(0, resolver.delete(uri, key + "=?", new String[]{keyValue}));
        assertEquals(3, changes.size());
        // The delete notification carries the table URI itself rather than a row URI.
        assertEquals(uri, changes.get(2));
    }

    @Test
    public void providerServesEachTableByItsUri() {
        // The checks below rely on the Robolectric application being the app's own PowerStatusApp
        // class.
        assertTrue(app instanceof PowerStatusApp);
        // Observers go in before crud runs, since crud expects one notification for each step that
        // changes a row.
        Uri[] uris = {DailyUsage.CONTENT_URI, AppItem.URI, DailyUsage2.CONTENT_URI};
        for (Uri uri : uris) {
            watch(uri);
        }

        // Row for hour 3 with totalBytes 20, which the update raises to 25.
        crud(DailyUsage.CONTENT_URI, "vnd.android.cursor.dir/DailyUsage", usage(DAY, 3, 10, 20),
                "hour", "3", "totalBytes", "25");

        ContentValues appItem = new ContentValues();
        appItem.put("label", "Browser");
        appItem.put("packageid", "org.example.browser");
        appItem.put("ignore", 0);
        // AppItem is keyed by packageid; the update flips ignore from 0 to 1.
        crud(AppItem.URI, "vnd.android.cursor.dir/AppItem", appItem,
                "packageid", "org.example.browser", "ignore", "1");

        crud(DailyUsage2.CONTENT_URI, "vnd.android.cursor.dir/DailyUsage2", usage(DAY, 5, 30, 40),
                "hour", "5", "mobileBytes", "35");

        // A second row for one (date, hour) is refused.
        resolver.insert(DailyUsage2.CONTENT_URI, usage(DAY, 1, 3, 4));
        // The refusal surfaces as a SQLiteConstraintException thrown out of resolver.insert, not
        // as a null result.
        assertThrows(SQLiteConstraintException.class,
                () -> resolver.insert(DailyUsage2.CONTENT_URI, usage(DAY, 1, 5, 6)));

        // Same authority as the tables, but a path that names no table.
        Uri unknown = Uri.parse("content://me.galnetra.android.powerstatus.pro.provider/Nothing");
        // For an unknown URI, query returns null, getType and delete throw
        // IllegalArgumentException, and insert and update throw IllegalStateException; each kind
        // of call is checked on its own.
        assertNull(resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        assertThrows(IllegalStateException.class, () -> resolver.insert(unknown, new ContentValues()));
        assertThrows(IllegalStateException.class,
                () -> resolver.update(unknown, new ContentValues(), null, null));
    }

    @Test
    public void olderDatabaseHasItsDailyUsageRowsInDailyUsage2() {
        // Version 1 as the older app left it: DailyUsage and AppItem, no DailyUsage2.
        File file = app.getDatabasePath("netspeed.db");
        // The databases directory may not exist yet in a fresh sandbox, and openOrCreateDatabase
        // needs it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The unique (date, hour) constraint with ON CONFLICT FAIL is the same rule the first test
        // expects DailyUsage2 to enforce.
        old.execSQL("CREATE TABLE IF NOT EXISTS `DailyUsage`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`date` INTEGER NOT NULL,`hour` INTEGER NOT NULL,`mobileBytes` INTEGER,`totalBytes` INTEGER, UNIQUE(`date`,`hour`) ON CONFLICT FAIL);");
        old.execSQL("CREATE TABLE IF NOT EXISTS `AppItem`(`label` TEXT,`packageid` TEXT NOT NULL,`ignore` INTEGER, PRIMARY KEY(`packageid`));");
        String insert = "INSERT INTO `DailyUsage`(`date`,`hour`,`mobileBytes`,`totalBytes`) VALUES (?,?,?,?)";
        // Two rows on one date: hour 8 with 100 mobile and 300 total bytes, and hour 9 with 0 and
        // 50.
        old.execSQL(insert, new Object[]{DAY, 8, 100, 300});
        old.execSQL(insert, new Object[]{DAY, 9, 0, 50});
        old.execSQL("INSERT INTO `AppItem`(`label`,`packageid`,`ignore`) VALUES (?,?,?)",
                new Object[]{"Mail", "org.example.mail", 1});
        // Setting user version 1 and closing the file leaves an existing version 1 database for
        // the provider to open.
        old.setVersion(1);
        old.close();

        // Sorting by hour fixes the order: the hour 8 row comes first, then hour 9.
        try (Cursor cursor = resolver.query(DailyUsage2.CONTENT_URI, null, null, null, "hour")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(DAY, cursor.getLong(cursor.getColumnIndex("date")));
            assertEquals(8, cursor.getInt(cursor.getColumnIndex("hour")));
            assertEquals(100, cursor.getLong(cursor.getColumnIndex("mobileBytes")));
            assertEquals(300, cursor.getLong(cursor.getColumnIndex("totalBytes")));
            cursor.moveToNext();
            assertEquals(9, cursor.getInt(cursor.getColumnIndex("hour")));
            assertEquals(50, cursor.getLong(cursor.getColumnIndex("totalBytes")));
        }
        try (Cursor cursor = resolver.query(AppItem.URI, null, null, null, null)) {
            // The AppItem row from version 1 is kept.
            assertEquals(1, cursor.getCount());
        }
    }
}
