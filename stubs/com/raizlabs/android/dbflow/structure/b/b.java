// Stand-in for DBFlow 3.x (ContentUtils, called as b): content URIs, and model lists queried through
// the ContentResolver and filled by the table's model adapter.
package com.raizlabs.android.dbflow.structure.b;

import android.database.Cursor;
import android.net.Uri;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.f;
import com.raizlabs.android.dbflow.structure.g;

import java.util.ArrayList;
import java.util.List;

public final class b {

    private b() {
    }

    /** buildUriWithAuthority(String, String...) */
    public static Uri a(String authority, String... paths) {
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority);
        for (String path : paths) {
            builder.appendPath(path);
        }
        return builder.build();
    }

    /** queryList(Uri, Class, ConditionGroup, String orderBy, String... columns): all columns when none given. */
    public static <TModel extends f> List<TModel> a(Uri uri, Class<TModel> table,
                                                    com.raizlabs.android.dbflow.e.b.e where,
                                                    String orderBy, String... columns) {
        List<String> args = new ArrayList<>();
        String selection = where == null ? null : where.getSelection(args);
        Cursor cursor = FlowManager.b().getContentResolver().query(uri,
                columns.length == 0 ? null : columns, selection, args.toArray(new String[0]), orderBy);
        List<TModel> models = new ArrayList<>();
        if (cursor != null) {
            try {
                g adapter = FlowManager.h(table);
                while (cursor.moveToNext()) {
                    f model = adapter.a();
                    adapter.a(cursor, model);
                    models.add(table.cast(model));
                }
            } finally {
                cursor.close();
            }
        }
        return models;
    }
}
