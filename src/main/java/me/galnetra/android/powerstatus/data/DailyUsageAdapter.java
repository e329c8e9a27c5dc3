/*
 * Maps DailyUsage objects to the DailyUsage table, whose autoincrement id is the primary key while
 * date and hour are only kept unique. The untyped overrides cast the model and delegate to the
 * typed methods. Writes and statement binds cover the four data columns; only putInsertValues adds
 * id. setIdValue stores a number passed to a(model, number) as the id. checkExists and the key
 * condition use id alone, so a model must carry its id before it can be found.
 */
package me.galnetra.android.powerstatus.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.e.b.l;
import com.raizlabs.android.dbflow.e.b.n;
import com.raizlabs.android.dbflow.e.b.p;

public final class DailyUsageAdapter extends com.raizlabs.android.dbflow.structure.g {

    @Override
    public com.raizlabs.android.dbflow.structure.f a() {
        return newModel();
    }

    @Override
    public void a(ContentValues contentValues, com.raizlabs.android.dbflow.structure.f model) {
        putInsertValues(contentValues, (DailyUsage) model);
    }

    @Override
    public void a(Cursor cursor, com.raizlabs.android.dbflow.structure.f model) {
        loadFromCursorFields(cursor, (DailyUsage) model);
    }

    @Override
    public void a(com.raizlabs.android.dbflow.structure.a.f databaseStatement, com.raizlabs.android.dbflow.structure.f model, int start) {
        bindStatementFields(databaseStatement, (DailyUsage) model, start);
    }

    @Override
    public void a(com.raizlabs.android.dbflow.structure.f model, Number number) {
        setIdValue((DailyUsage) model, number);
    }

    @Override
    public boolean a(com.raizlabs.android.dbflow.structure.f model, com.raizlabs.android.dbflow.structure.a.g databaseWrapper) {
        return checkExists((DailyUsage) model, databaseWrapper);
    }

    @Override
    public void b(ContentValues contentValues, com.raizlabs.android.dbflow.structure.f model) {
        putColumnValues(contentValues, (DailyUsage) model);
    }

    @Override
    public com.raizlabs.android.dbflow.e.b.e f(com.raizlabs.android.dbflow.structure.f model) {
        return buildPrimaryCondition((DailyUsage) model);
    }

    public DailyUsageAdapter(final com.raizlabs.android.dbflow.config.DatabaseHolder holder, final com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<DailyUsage> j() {
        return DailyUsage.class;
    }

    @Override
    public final String b() {
        return "`DailyUsage`";
    }

    @Override
    public final com.raizlabs.android.dbflow.e.b.a.b[] f() {
        return DailyUsageColumns.getAllColumns();
    }

    /**
     * Stores number.intValue() in id; from then on buildPrimaryCondition and checkExists target
     * that row.
     */
    public final void setIdValue(final DailyUsage dailyUsage, final Number number) {

        dailyUsage.id = number.intValue();
    }

    /**
     * Leaves out id, so these values never rewrite the key column.
     */
    public final void putColumnValues(final ContentValues contentValues, final DailyUsage dailyUsage) {

        contentValues.put(DailyUsageColumns.DATE.d(), dailyUsage.date);

        contentValues.put(DailyUsageColumns.HOUR.d(), dailyUsage.hour);

        contentValues.put(DailyUsageColumns.MOBILE_BYTES.d(), dailyUsage.mobileBytes);

        contentValues.put(DailyUsageColumns.TOTAL_BYTES.d(), dailyUsage.totalBytes);
    }

    /**
     * Unlike putColumnValues, this includes the model's current id, so an insert through
     * ContentValues carries whatever id the model holds.
     */
    public final void putInsertValues(final ContentValues contentValues, final DailyUsage dailyUsage) {

        contentValues.put(DailyUsageColumns.ID.d(), dailyUsage.id);
        putColumnValues(contentValues, dailyUsage);
    }

    /**
     * Binds the same four fields in the same order as the INSERT from g(), which leaves id out.
     * start offsets the one-based indices, so start 0 fills 1 to 4.
     */
    public final void bindStatementFields(final com.raizlabs.android.dbflow.structure.a.f databaseStatement, final DailyUsage dailyUsage, final int start) {

        databaseStatement.a(start + 1, dailyUsage.date);

        databaseStatement.a(start + 2, dailyUsage.hour);

        databaseStatement.a(start + 3, dailyUsage.mobileBytes);

        databaseStatement.a(start + 4, dailyUsage.totalBytes);
    }

    /**
     * id is read as well here. Any column missing from the cursor or NULL sets its field to 0, so
     * a cursor holding only id leaves date, hour and both counters at 0.
     */
    public final void loadFromCursorFields(final Cursor cursor, final DailyUsage dailyUsage) {
        final int id = cursor.getColumnIndex("id");
        if (id != -1 && !cursor.isNull(id)) {
            dailyUsage.id = cursor.getInt(id);
        } else {
            dailyUsage.id = 0;
        }

        final int id1 = cursor.getColumnIndex("date");
        if (id1 != -1 && !cursor.isNull(id1)) {
            dailyUsage.date = cursor.getLong(id1);
        } else {
            dailyUsage.date = 0;
        }

        final int id2 = cursor.getColumnIndex("hour");
        if (id2 != -1 && !cursor.isNull(id2)) {
            dailyUsage.hour = cursor.getInt(id2);
        } else {
            dailyUsage.hour = 0;
        }

        final int id3 = cursor.getColumnIndex("mobileBytes");
        if (id3 != -1 && !cursor.isNull(id3)) {
            dailyUsage.mobileBytes = cursor.getLong(id3);
        } else {
            dailyUsage.mobileBytes = 0;
        }

        final int id4 = cursor.getColumnIndex("totalBytes");
        if (id4 != -1 && !cursor.isNull(id4)) {
            dailyUsage.totalBytes = cursor.getLong(id4);
        } else {
            dailyUsage.totalBytes = 0;
        }
    }

    // A row without an assigned id is never looked up.
    public final boolean checkExists(final DailyUsage dailyUsage, final com.raizlabs.android.dbflow.structure.a.g databaseWrapper) {
        // With id 7, the query filters on id = 7 and returns true only if the result is above 0.
        // Date and hour play no part, even though they are unique too.
        return dailyUsage.id > 0 && new p(l.a(new com.raizlabs.android.dbflow.e.b.a.b[0])).a(DailyUsage.class).a(new n[]{buildPrimaryCondition(dailyUsage)}).a(databaseWrapper) > 0;
    }

    /**
     * Only id goes into the condition, unlike DailyUsage2Adapter, which needs both date and hour.
     */
    public final com.raizlabs.android.dbflow.e.b.e buildPrimaryCondition(final DailyUsage dailyUsage) {
        final com.raizlabs.android.dbflow.e.b.e conditionQueryBuilderBase = com.raizlabs.android.dbflow.e.b.e.h();

        conditionQueryBuilderBase.b(DailyUsageColumns.ID.a(dailyUsage.id));
        return conditionQueryBuilderBase;
    }

    /**
     * AUTOINCREMENT lets SQLite assign ids that are not reused. The (date, hour) constraint with
     * ON CONFLICT FAIL still rejects a second row for the same hour, even though the key is id.
     */
    @Override
    public final String e() {
        return "CREATE TABLE IF NOT EXISTS `DailyUsage`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`date` INTEGER NOT NULL,`hour` INTEGER NOT NULL,`mobileBytes` INTEGER,`totalBytes` INTEGER, UNIQUE(`date`,`hour`) ON CONFLICT FAIL);";
    }

    /**
     * id is absent from the column list, so SQLite assigns it; bindStatementFields fills the four
     * placeholders.
     */
    @Override
    public final String g() {
        return "INSERT INTO `DailyUsage`(`date`,`hour`,`mobileBytes`,`totalBytes`) VALUES (?,?,?,?)";
    }

    public final DailyUsage newModel() {
        return new DailyUsage();
    }
}
