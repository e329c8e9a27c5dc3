// Stand-in for DBFlow 3.x (BaseContentProvider, called as a_2; its PropertyConverter as a_3): a
// ContentProvider over a FlowManager database whose bulkInsert inserts row by row in one transaction.
package com.raizlabs.android.dbflow.d;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.a.g;

public abstract class a_2 extends ContentProvider {

    /** PropertyConverter: the column tables name one with an empty body. */
    public interface a_3 {
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** getDatabaseName() */
    public abstract String a();

    /** bulkInsert(Uri, ContentValues): inserts one row, returns the rows inserted. */
    protected abstract int a(Uri uri, ContentValues values);

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        g database = FlowManager.a(a()).m();
        int count = 0;
        database.beginTransaction();
        try {
            for (ContentValues row : values) {
                count += a(uri, row);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return count;
    }
}
