// Stand-in for DBFlow 3.x (DatabaseWrapper, called as g): an android.database.sqlite database.
package com.raizlabs.android.dbflow.structure.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Every method here passes its arguments straight to the wrapped SQLiteDatabase and returns its
 * result unchanged; in DBFlow, DatabaseWrapper is an interface, and its Android implementation
 * does the forwarding.
 */
public class g {

    private final SQLiteDatabase database;

    public g(SQLiteDatabase database) {
        this.database = database;
    }

    /** execSQL(String) */
    public void a(String sql) {
        database.execSQL(sql);
    }

    /** query(table, columns, selection, selectionArgs, groupBy, having, orderBy) */
    public Cursor a(String table, String[] columns, String selection, String[] selectionArgs,
                    String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /** insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm) */
    public long a(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    /** updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm) */
    public long a(String table, ContentValues values, String whereClause, String[] whereArgs,
                  int conflictAlgorithm) {
        return database.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
    }

    /** delete(table, whereClause, whereArgs) */
    public int a(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return database.rawQuery(sql, args);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
