// Stand-in for DBFlow 3.x (IProperty, called as b): a column.
package com.raizlabs.android.dbflow.e.b.a;

public interface b {

    /** getCursorKey(): the column name as a cursor and ContentValues know it. */
    String d();

    /** The column as written in SQL. */
    String getQuery();
}
