/*
 * A content provider over three tables, DailyUsage, AppItem and DailyUsage2, each reached by its
 * own path under one authority. URI_MATCHER turns each path into code 0, 1 or 2. Every operation
 * switches on that code and passes the table name with the caller's arguments to FlowManager calls
 * made with the name "netspeed", the same name a() returns. Writes notify the content resolver for
 * the URI, and query registers its cursor against that URI. Unknown URIs throw, except in query,
 * which returns null.
 */
package me.galnetra.android.powerstatus.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.g;

public final class AppDatabase_Provider extends com.raizlabs.android.dbflow.d.a_2 {

    /**
     * The URI Matcher used by this content provider.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {

        URI_MATCHER.addURI("me.galnetra.android.powerstatus.pro.provider", "DailyUsage", 0);

        URI_MATCHER.addURI("me.galnetra.android.powerstatus.pro.provider", "AppItem", 1);

        URI_MATCHER.addURI("me.galnetra.android.powerstatus.pro.provider", "DailyUsage2", 2);

    }


    @Override
    public final String getType(Uri uri) {
        // Each code maps to a dir-style MIME type named after its table; an unmatched URI throws
        // IllegalArgumentException.
        switch (URI_MATCHER.match(uri)) {
            case 0: return "vnd.android.cursor.dir/DailyUsage";

            case 1: return "vnd.android.cursor.dir/AppItem";

            case 2: return "vnd.android.cursor.dir/DailyUsage2";

            default:
                throw new IllegalArgumentException("Unknown URI" + uri);

        }
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        // An unmatched URI leaves the cursor null, and null is returned instead of an exception.
        switch (URI_MATCHER.match(uri)) {
            case 0:
                cursor = FlowManager.a("netspeed").m().a("DailyUsage", projection, selection, selectionArgs, null, null,sortOrder);
                break;

            case 1:
                cursor = FlowManager.a("netspeed").m().a("AppItem", projection, selection, selectionArgs, null, null,sortOrder);
                break;

            case 2:
                cursor = FlowManager.a("netspeed").m().a("DailyUsage2", projection, selection, selectionArgs, null, null,sortOrder);
                break;
            default:
                cursor = null;
                break;
        }
        if (cursor != null) {
            // Registering the notification URI lets observers of this cursor hear the notifyChange
            // calls that insert, a, delete and update make on the same URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        switch (URI_MATCHER.match(uri)) {
            case 0:
                // The adapter's i() value goes through the a_2.a call and becomes the last
                // argument of the insert call; the change notification then fires whatever id
                // comes back.
                g adapter = FlowManager.h(FlowManager.a("netspeed", "DailyUsage"));
                final long id = FlowManager.a("netspeed").m()
                    .a("DailyUsage", null, values, com.raizlabs.android.dbflow.a.a_2
                        .a(adapter.i()));

                getContext().getContentResolver().notifyChange(uri, null);

                // Appends the returned id to the request URI, so id 7 on .../DailyUsage gives
                // .../DailyUsage/7.
                return ContentUris.withAppendedId(uri, id);
            case 1:
                g adapter2 = FlowManager.h(FlowManager.a("netspeed", "AppItem"));
                final long id2 = FlowManager.a("netspeed").m()
                    .a("AppItem", null, values, com.raizlabs.android.dbflow.a.a_2
                        .a(adapter2.i()));

                getContext().getContentResolver().notifyChange(uri, null);

                return ContentUris.withAppendedId(uri, id2);
            case 2:
                g adapter3 = FlowManager.h(FlowManager.a("netspeed", "DailyUsage2"));
                final long id3 = FlowManager.a("netspeed").m()
                    .a("DailyUsage2", null, values, com.raizlabs.android.dbflow.a.a_2
                        .a(adapter3.i()));

                getContext().getContentResolver().notifyChange(uri, null);

                return ContentUris.withAppendedId(uri, id3);
            default:
                // Unknown URIs here throw IllegalStateException, not the IllegalArgumentException
                // thrown by getType and delete.
                throw new IllegalStateException("Unknown Uri" + uri);
        }
    }

    /**
     * Takes the same insert path as insert() but reports a count instead of a URI: 1 when the
     * returned id is positive and 0 otherwise, so -1 gives 0. The notification is sent in both
     * cases.
     */
    @Override
    protected final int a(Uri uri, ContentValues values) {
        g adapter;
        long id;
        switch (URI_MATCHER.match(uri)) {
            case 0:
                adapter = FlowManager.h(FlowManager.a("netspeed", "DailyUsage"));
                id = FlowManager.a("netspeed").m()
                    .a("DailyUsage", null, values, com.raizlabs.android.dbflow.a.a_2
                        .a(adapter.i()));

                getContext().getContentResolver().notifyChange(uri, null);

                return id >0?1:0;
            case 1:
                adapter = FlowManager.h(FlowManager.a("netspeed", "AppItem"));
                id = FlowManager.a("netspeed").m()
                    .a("AppItem", null, values, com.raizlabs.android.dbflow.a.a_2
                        .a(adapter.i()));

                getContext().getContentResolver().notifyChange(uri, null);

                return id >0?1:0;
            case 2:
                adapter = FlowManager.h(FlowManager.a("netspeed", "DailyUsage2"));
                id = FlowManager.a("netspeed").m()
                    .a("DailyUsage2", null, values, com.raizlabs.android.dbflow.a.a_2
                        .a(adapter.i()));

                getContext().getContentResolver().notifyChange(uri, null);

                return id >0?1:0;
            default:
                throw new IllegalStateException("Unknown Uri" + uri);
        }
    }

    @Override
    public final int delete(Uri uri, String where, String[] whereArgs) {
        switch (URI_MATCHER.match(uri)) {
            case 0:
                long count = FlowManager.a("netspeed").m().a("DailyUsage", where, whereArgs);
                // Notifies only when at least one row was removed; the long count is narrowed to
                // int for the return value.
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) count;
            case 1:
                long count2 = FlowManager.a("netspeed").m().a("AppItem", where, whereArgs);
                if (count2 > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) count2;
            case 2:
                long count3 = FlowManager.a("netspeed").m().a("DailyUsage2", where, whereArgs);
                if (count3 > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) count3;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        switch (URI_MATCHER.match(uri)) {
            case 0:
                // Unlike insert, update passes the adapter's h() value through a_2.a rather than
                // i().
                g adapter = FlowManager.h(FlowManager.a("netspeed", "DailyUsage"));
                long count = FlowManager.a("netspeed").m()
                    .a("DailyUsage", values, where, whereArgs, com.raizlabs.android.dbflow.a.a_2
                        .a(adapter.h()));

                // As in delete, observers are notified only when the count is positive.
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) count;
            case 1:
                g adapter2 = FlowManager.h(FlowManager.a("netspeed", "AppItem"));
                long count2 = FlowManager.a("netspeed").m()
                    .a("AppItem", values, where, whereArgs, com.raizlabs.android.dbflow.a.a_2
                        .a(adapter2.h()));

                if (count2 > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) count2;
            case 2:
                g adapter3 = FlowManager.h(FlowManager.a("netspeed", "DailyUsage2"));
                long count3 = FlowManager.a("netspeed").m()
                    .a("DailyUsage2", values, where, whereArgs, com.raizlabs.android.dbflow.a.a_2
                        .a(adapter3.h()));

                if (count3 > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) count3;
            default:
                throw new IllegalStateException("Unknown Uri" + uri);
        }
    }

    @Override
    public final String a() {
        return "netspeed";
    }


}
