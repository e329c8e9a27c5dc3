/*
 * Maps DailyUsage2 objects to the DailyUsage2 table and back. The untyped overrides cast their
 * model and delegate to the typed methods below. Those methods write the four fields into
 * ContentValues or a prepared statement, read them from a cursor, and build the date-and-hour
 * condition that checkExists and f(model) both use. The column order in DailyUsage2Columns, the
 * bind order and the INSERT text must stay aligned.
 */
package me.galnetra.android.powerstatus.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.e.b.l;
import com.raizlabs.android.dbflow.e.b.n;
import com.raizlabs.android.dbflow.e.b.p;

public final class DailyUsage2Adapter extends com.raizlabs.android.dbflow.structure.g {

    @Override
    public com.raizlabs.android.dbflow.structure.f a() {
        return newModel();
    }

    @Override
    public void a(ContentValues contentValues, com.raizlabs.android.dbflow.structure.f model) {
        bindToInsertValues(contentValues, (DailyUsage2) model);
    }

    @Override
    public void a(Cursor cursor, com.raizlabs.android.dbflow.structure.f model) {
        loadFromCursor(cursor, (DailyUsage2) model);
    }

    @Override
    public void a(com.raizlabs.android.dbflow.structure.a.f databaseStatement, com.raizlabs.android.dbflow.structure.f model, int start) {
        bindStatementFields(databaseStatement, (DailyUsage2) model, start);
    }

    @Override
    public boolean a(com.raizlabs.android.dbflow.structure.f model, com.raizlabs.android.dbflow.structure.a.g databaseWrapper) {
        return checkExists((DailyUsage2) model, databaseWrapper);
    }

    @Override
    public void b(ContentValues contentValues, com.raizlabs.android.dbflow.structure.f model) {
        bindToContentValues(contentValues, (DailyUsage2) model);
    }

    @Override
    public com.raizlabs.android.dbflow.e.b.e f(com.raizlabs.android.dbflow.structure.f model) {
        return buildPrimaryCondition((DailyUsage2) model);
    }

    /**
     * holder is accepted but not kept; only databaseDefinition is passed to the superclass.
     */
    public DailyUsage2Adapter(final com.raizlabs.android.dbflow.config.DatabaseHolder holder, final com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<DailyUsage2> j() {
        return DailyUsage2.class;
    }

    @Override
    public final String b() {
        return "`DailyUsage2`";
    }

    @Override
    public final com.raizlabs.android.dbflow.e.b.a.b[] f() {
        return DailyUsage2Columns.getAllColumns();
    }

    public final void bindToContentValues(final ContentValues contentValues, final DailyUsage2 dailyUsage2) {

        contentValues.put(DailyUsage2Columns.DATE.d(), dailyUsage2.date);

        contentValues.put(DailyUsage2Columns.HOUR.d(), dailyUsage2.hour);

        contentValues.put(DailyUsage2Columns.MOBILE_BYTES.d(), dailyUsage2.mobileBytes);

        contentValues.put(DailyUsage2Columns.TOTAL_BYTES.d(), dailyUsage2.totalBytes);
    }

    /**
     * Insert values equal the plain column values, because every column, key included, comes from
     * the model itself. DailyUsageAdapter differs here: it adds id only for inserts.
     */
    public final void bindToInsertValues(final ContentValues contentValues, final DailyUsage2 dailyUsage2) {
        bindToContentValues(contentValues, dailyUsage2);
    }

    /**
     * Statement indices are one-based and offset by start, so start 0 fills placeholders 1 to 4
     * and start 3 fills 4 to 7, in the order date, hour, mobileBytes, totalBytes.
     */
    public final void bindStatementFields(final com.raizlabs.android.dbflow.structure.a.f databaseStatement, final DailyUsage2 dailyUsage2, final int start) {

        databaseStatement.a(start + 1, dailyUsage2.date);

        databaseStatement.a(start + 2, dailyUsage2.hour);

        databaseStatement.a(start + 3, dailyUsage2.mobileBytes);

        databaseStatement.a(start + 4, dailyUsage2.totalBytes);
    }

    /**
     * Each column is looked up by name. A column missing from the cursor (index -1) or holding SQL
     * NULL sets its field to 0 rather than keeping the old value, so a reused object carries no
     * stale numbers.
     */
    public final void loadFromCursor(final Cursor cursor, final DailyUsage2 dailyUsage2) {
        final int id = cursor.getColumnIndex("date");
        if (id != -1 && !cursor.isNull(id)) {
            dailyUsage2.date = cursor.getLong(id);
        } else {
            dailyUsage2.date = 0;
        }

        final int id1 = cursor.getColumnIndex("hour");
        if (id1 != -1 && !cursor.isNull(id1)) {
            dailyUsage2.hour = cursor.getInt(id1);
        } else {
            dailyUsage2.hour = 0;
        }

        final int id2 = cursor.getColumnIndex("mobileBytes");
        if (id2 != -1 && !cursor.isNull(id2)) {
            dailyUsage2.mobileBytes = cursor.getLong(id2);
        } else {
            dailyUsage2.mobileBytes = 0;
        }

        final int id3 = cursor.getColumnIndex("totalBytes");
        if (id3 != -1 && !cursor.isNull(id3)) {
            dailyUsage2.totalBytes = cursor.getLong(id3);
        } else {
            dailyUsage2.totalBytes = 0;
        }
    }

    // Counts the rows matching the (date, hour) key.
    public final boolean checkExists(final DailyUsage2 dailyUsage2, final com.raizlabs.android.dbflow.structure.a.g databaseWrapper) {
        // Both key fields are always put into the condition. A model whose date or hour is still 0
        // is therefore matched against the row with that zero key, not skipped as in
        // DailyUsageAdapter.
        return new p(l.a(new com.raizlabs.android.dbflow.e.b.a.b[0])).a(DailyUsage2.class).a(new n[]{buildPrimaryCondition(dailyUsage2)}).a(databaseWrapper) > 0;
    }

    /**
     * Adds one equality test for date and one for hour to a fresh builder. Under the table's
     * composite key, neither column alone picks out a single row.
     */
    public final com.raizlabs.android.dbflow.e.b.e buildPrimaryCondition(final DailyUsage2 dailyUsage2) {
        final com.raizlabs.android.dbflow.e.b.e conditionQueryBuilderBase = com.raizlabs.android.dbflow.e.b.e.h();
        conditionQueryBuilderBase.b(DailyUsage2Columns.DATE.a(dailyUsage2.date));
        conditionQueryBuilderBase.b(DailyUsage2Columns.HOUR.a(dailyUsage2.hour));
        return conditionQueryBuilderBase;
    }

    /**
     * Creates the table only if it is absent. ON CONFLICT FAIL on the (date, hour) constraint
     * makes a second insert for the same hour fail instead of replacing the row. mobileBytes and
     * totalBytes may be NULL, which loadFromCursor reads as 0.
     */
    @Override
    public final String e() {
        return "CREATE TABLE IF NOT EXISTS `DailyUsage2`(`date` INTEGER NOT NULL,`hour` INTEGER NOT NULL,`mobileBytes` INTEGER,`totalBytes` INTEGER, UNIQUE(`date`,`hour`) ON CONFLICT FAIL, PRIMARY KEY(`date`,`hour`));";
    }

    /**
     * The placeholder order must match bindStatementFields, which binds date, hour, mobileBytes,
     * totalBytes at start + 1 to start + 4.
     */
    @Override
    public final String g() {
        return "INSERT INTO `DailyUsage2`(`date`,`hour`,`mobileBytes`,`totalBytes`) VALUES (?,?,?,?)";
    }

    public final DailyUsage2 newModel() {
        return new DailyUsage2();
    }
}
