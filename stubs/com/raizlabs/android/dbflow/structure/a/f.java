// Stand-in for DBFlow 3.x (DatabaseStatement, called as f): binds values to a compiled statement.
package com.raizlabs.android.dbflow.structure.a;

import android.database.sqlite.SQLiteStatement;

public class f {

    private final SQLiteStatement statement;

    public f(SQLiteStatement statement) {
        this.statement = statement;
    }

    /** bindString(int, String) */
    public void a(int index, String value) {
        statement.bindString(index, value);
    }

    /** bindNull(int) */
    public void a(int index) {
        statement.bindNull(index);
    }

    /** bindLong(int, long) */
    public void a(int index, long value) {
        statement.bindLong(index, value);
    }
}
