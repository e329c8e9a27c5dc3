// Stand-in for DBFlow 3.x (Where): runs the select with its conditions bound as parameters.
package com.raizlabs.android.dbflow.e.b;

import android.database.Cursor;

import com.raizlabs.android.dbflow.structure.a.g;

import java.util.ArrayList;
import java.util.List;

public class Where {

    private final From from;
    private final n[] conditions;
    private final int limit;

    Where(From from, n[] conditions, int limit) {
        this.from = from;
        this.conditions = conditions;
        this.limit = limit;
    }

    /** count(DatabaseWrapper): the first column of the first row, 0 when there is none. */
    public long a(g database) {
        Cursor cursor = b(database);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** query(DatabaseWrapper) */
    public Cursor b(g database) {
        StringBuilder query = new StringBuilder(from.getQuery());
        List<String> args = new ArrayList<>();
        for (int i = 0; i < conditions.length; i++) {
            query.append(i == 0 ? " WHERE " : " AND ");
            conditions[i].appendConditionToQuery(query, args);
        }
        if (limit >= 0) {
            query.append(" LIMIT ").append(limit);
        }
        return database.rawQuery(query.toString(), args.toArray(new String[0]));
    }
}
