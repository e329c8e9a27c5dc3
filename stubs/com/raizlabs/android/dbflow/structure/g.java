// Stand-in for DBFlow 3.x (ModelAdapter, called as g): what a table's adapter tells about its model
// (creation and insert SQL, columns, cursor and ContentValues mapping, conflict actions).
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

public abstract class g {

    /** The generated adapters pass their database definition; nothing here needs it. */
    public g(DatabaseDefinition databaseDefinition) {
    }

    /** newInstance() */
    public abstract f a();

    /** bindToInsertValues(ContentValues, Model) */
    public abstract void a(ContentValues values, f model);

    /** loadFromCursor(Cursor, Model) */
    public abstract void a(Cursor cursor, f model);

    /** bindToInsertStatement(DatabaseStatement, Model, int) */
    public abstract void a(com.raizlabs.android.dbflow.structure.a.f statement, f model, int start);

    /** updateAutoIncrement(Model, Number): only tables with a generated id use it. */
    public void a(f model, Number id) {
    }

    /** exists(Model, DatabaseWrapper) */
    public abstract boolean a(f model, com.raizlabs.android.dbflow.structure.a.g database);

    /** bindToContentValues(ContentValues, Model) */
    public abstract void b(ContentValues values, f model);

    /** getPrimaryConditionClause(Model) */
    public abstract com.raizlabs.android.dbflow.e.b.e f(f model);

    /** getModelClass() */
    public abstract Class<? extends f> j();

    /** getTableName(): quoted. */
    public abstract String b();

    /** getAllColumnProperties() */
    public abstract com.raizlabs.android.dbflow.e.b.a.b[] f();

    /** getCreationQuery() */
    public abstract String e();

    /** getInsertStatementQuery() */
    public abstract String g();

    /** getUpdateOnConflictAction(): none, so the table's own constraints decide. */
    public com.raizlabs.android.dbflow.a.a_2 h() {
        return com.raizlabs.android.dbflow.a.a_2.NONE;
    }

    /** getInsertOnConflictAction(): none, so the table's own constraints decide. */
    public com.raizlabs.android.dbflow.a.a_2 i() {
        return com.raizlabs.android.dbflow.a.a_2.NONE;
    }
}
