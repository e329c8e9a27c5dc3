// Stand-in for DBFlow 3.x (ConflictAction, called as a_2): the SQLite conflict algorithms.
package com.raizlabs.android.dbflow.a;

import android.database.sqlite.SQLiteDatabase;

public enum a_2 {
    NONE, ROLLBACK, ABORT, FAIL, IGNORE, REPLACE;

    /** getSQLiteDatabaseAlgorithmInt(ConflictAction) */
    public static int a(a_2 action) {
        switch (action) {
            case ROLLBACK:
                return SQLiteDatabase.CONFLICT_ROLLBACK;
            case ABORT:
                return SQLiteDatabase.CONFLICT_ABORT;
            case FAIL:
                return SQLiteDatabase.CONFLICT_FAIL;
            case IGNORE:
                return SQLiteDatabase.CONFLICT_IGNORE;
            case REPLACE:
                return SQLiteDatabase.CONFLICT_REPLACE;
            default:
                return SQLiteDatabase.CONFLICT_NONE;
        }
    }
}
