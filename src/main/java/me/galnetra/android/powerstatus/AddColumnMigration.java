/*
 * Migration that, for one model class, can run a rename statement for the model's table and then
 * add any listed columns the table still lacks. Method a takes its statement prefix from the
 * builder that getAlterBuilder seeds with ALTER and TABLE. It checks the existing columns through
 * a cursor over the model's table and passes each statement to database.a. Method b sets the
 * builder, the table query and both column lists back to null, so the next getAlterBuilder call
 * starts a new builder.
 */
package me.galnetra.android.powerstatus;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.e.b_2;

import java.util.List;

public class AddColumnMigration<TModel extends com.raizlabs.android.dbflow.structure.f> extends com.raizlabs.android.dbflow.e.c.a_2 {

    private final Class<TModel> modelClass;
    private String tableName;
    private List<String> columnNames;
    private b_2 alterBuilder;
    private b_2 tableQuery;
    private List<b_2> columns;

    public AddColumnMigration(Class<TModel> modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public void a(com.raizlabs.android.dbflow.structure.a.g database) {

        String tableQuery = getAlterBuilder().a();
        String newTableName = FlowManager.a(modelClass);

        // first, change the name of the table.
        if (this.tableQuery != null) {
            database.a(new b_2(tableQuery).a(tableName)
                    .b(this.tableQuery.a()).b(newTableName).toString());
        }

        // The column step needs columns to be non-null. The query result is used only for its
        // column names, and a null cursor skips the step entirely.
        if (columns != null) {
            Cursor cursor = com.raizlabs.android.dbflow.e.b.o.a(new com.raizlabs.android.dbflow.e.b.a.b[0])
                    .a(modelClass)
                    .a(0)
                    .b(database);
            if (cursor != null) {
                try {
                    // add new columns.
                    String baseAlterQuery = new b_2<>(tableQuery).b(newTableName).toString();
                    for (int i = 0; i < columns.size(); i++) {
                        b_2 column = columns.get(i);
                        // getColumnIndex returns -1 for a name the cursor does not have, so only
                        // missing columns get an ADD COLUMN statement. columns and columnNames are
                        // read with the same index i, so their entries must line up one for one.
                        int index = cursor.getColumnIndex(b_2.e(columnNames.get(i)));
                        if (index == -1) {
                            String columnQuery = column.a();
                            database.a(baseAlterQuery + " ADD COLUMN " + columnQuery);
                        }
                    }
                } finally {
                    // Closed in finally, so the cursor is released even if one of the statements
                    // throws.
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void b() {
        alterBuilder = null;
        tableQuery = null;
        columns = null;
        columnNames = null;
    }

    /**
     * Builds the builder lazily and caches it until b() clears it.
     */
    public b_2 getAlterBuilder() {
        if (alterBuilder == null) {
            alterBuilder = new b_2().b("ALTER")
                    .a((Object) "TABLE");
        }
        return alterBuilder;
    }
}
