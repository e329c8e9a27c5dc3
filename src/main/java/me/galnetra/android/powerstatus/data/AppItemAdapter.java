/*
 * Maps AppItem objects to and from the AppItem table's three columns: label, packageid and ignore.
 * The single-letter overrides cast the generic model to AppItem and forward to the named methods.
 * Those methods build ContentValues, bind statement arguments in column order, read a Cursor back
 * into a model, and match rows by packageid, the table's primary key. The table name and the
 * CREATE TABLE and INSERT text are returned as fixed strings.
 */
package me.galnetra.android.powerstatus.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.e.b.e;
import com.raizlabs.android.dbflow.e.b.l;
import com.raizlabs.android.dbflow.e.b.n;
import com.raizlabs.android.dbflow.e.b.p;

/**
 * Adapter used to write the AppItem to and from a {@link Cursor}. Performs operations without reflection.
 */

public final class AppItemAdapter extends com.raizlabs.android.dbflow.structure.g {

    @Override
    public com.raizlabs.android.dbflow.structure.f a() {
        return newModel();
    }

    @Override
    public void a(ContentValues values, com.raizlabs.android.dbflow.structure.f model) {
        putInsertValues(values, (AppItem) model);
    }

    @Override
    public void a(Cursor cursor, com.raizlabs.android.dbflow.structure.f model) {
        readCursor(cursor, (AppItem) model);
    }

    @Override
    public void a(com.raizlabs.android.dbflow.structure.a.f statement, com.raizlabs.android.dbflow.structure.f model,
                  int start) {
        bindStatement(statement, (AppItem) model, start);
    }

    @Override
    public boolean a(com.raizlabs.android.dbflow.structure.f model, com.raizlabs.android.dbflow.structure.a.g wrapper) {
        return exists((AppItem) model, wrapper);
    }

    @Override
    public void b(ContentValues values, com.raizlabs.android.dbflow.structure.f model) {
        putValues(values, (AppItem) model);
    }

    @Override
    public e f(com.raizlabs.android.dbflow.structure.f model) {
        return getPrimaryConditionClause((AppItem) model);
    }

    public AppItemAdapter(com.raizlabs.android.dbflow.config.DatabaseHolder holder,
                          com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<AppItem> j() {
        return AppItem.class;
    }

    @Override
    public final String b() {
        return "`AppItem`";
    }

    @Override
    public final com.raizlabs.android.dbflow.e.b.a.b[] f() {
        return AppItemProperties.getAllProperties();
    }

    /**
     * Null strings are stored as explicit nulls rather than left out, and ignored is written as 1
     * or 0; putInsertValues writes exactly the same set.
     */
    public final void putValues(ContentValues values, final AppItem appItem) {

        if (appItem.label != null) {
            values.put(AppItemProperties.LABEL.d(), appItem.label);
        } else {
            values.putNull(AppItemProperties.LABEL.d());
        }

        if (appItem.packageId != null) {
            values.put(AppItemProperties.PACKAGE_ID.d(), appItem.packageId);
        } else {
            values.putNull(AppItemProperties.PACKAGE_ID.d());
        }

        values.put(AppItemProperties.IGNORE.d(), appItem.ignored ? 1 : 0);

    }

    public final void putInsertValues(ContentValues values, final AppItem appItem) {
        putValues(values, appItem);
    }

    /**
     * Positions are offset by start: with start 0, label binds to 1, packageid to 2 and ignore to
     * 3, the same order as the placeholders in the INSERT text from g().
     */
    public final void bindStatement(com.raizlabs.android.dbflow.structure.a.f statement, final AppItem appItem,
                                    int start) {

        if (appItem.label != null) {
            statement.a(1 + start, appItem.label);
        } else {
            statement.a(1 + start);
        }

        if (appItem.packageId != null) {
            statement.a(2 + start, appItem.packageId);
        } else {
            statement.a(2 + start);
        }

        statement.a(3 + start, appItem.ignored ? 1L : 0L);

    }

    /**
     * Columns are looked up by name, so the cursor may hold them in any order; a missing or null
     * column sets the field to null, or to false for ignored.
     */
    public final void readCursor(Cursor cursor, final AppItem appItem) {

        int columnIndex = cursor.getColumnIndex("label");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            appItem.label = cursor.getString(columnIndex);
        } else {
            appItem.label = null;
        }

        columnIndex = cursor.getColumnIndex("packageid");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            appItem.packageId = cursor.getString(columnIndex);
        } else {
            appItem.packageId = null;
        }

        columnIndex = cursor.getColumnIndex("ignore");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            // Only a stored 1 reads as ignored; 0, 2 or any other value reads as false.
            appItem.ignored = cursor.getInt(columnIndex) == 1;
        } else {
            appItem.ignored = false;
        }

    }

    /**
     * True when the value returned for the packageid condition is above zero; since packageid is
     * the primary key, at most one row can match.
     */
    public final boolean exists(AppItem appItem, com.raizlabs.android.dbflow.structure.a.g wrapper) {
        return new p(l.a(new com.raizlabs.android.dbflow.e.b.a.b[0])).a(AppItem.class)
            .a(new n[]{getPrimaryConditionClause(appItem)}).a(wrapper) > 0L;
    }

    /**
     * Matching uses packageId alone, so two AppItems with the same packageId but different labels
     * refer to the same row.
     */
    public final e getPrimaryConditionClause(AppItem appItem) {
        e clause = e.h();
        clause.b(AppItemProperties.PACKAGE_ID.a(appItem.packageId));
        return clause;
    }

    @Override
    public final String e() {
        // packageid is NOT NULL and the primary key, so a row can only be stored with a non-null
        // packageId.
        return "CREATE TABLE IF NOT EXISTS `AppItem`(`label` TEXT,`packageid` TEXT NOT NULL,`ignore` INTEGER, PRIMARY KEY(`packageid`));";
    }

    @Override
    public final String g() {
        return "INSERT INTO `AppItem`(`label`,`packageid`,`ignore`) VALUES (?,?,?)";
    }

    public final AppItem newModel() {
        return new AppItem();
    }
}
