// Stand-in for DBFlow 3.x (DatabaseDefinition): one SQLite database on
// android.database.sqlite. A new database runs each table's creation query; an older one is brought
// up by running the creation queries (they only add missing tables) and then the migrations
// registered for each version above the old one, in order.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.g;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class DatabaseDefinition {

    private final Map<Class<?>, g> modelAdapters = new LinkedHashMap<>();
    private final Map<String, Class<?>> modelClassForName = new LinkedHashMap<>();
    private final Map<Integer, List<com.raizlabs.android.dbflow.e.c.a_2>> migrations = new TreeMap<>();
    private SQLiteOpenHelper helper;
    private com.raizlabs.android.dbflow.structure.a.g writableDatabase;

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    protected void addModelAdapter(g adapter, DatabaseHolder holder) {
        modelAdapters.put(adapter.j(), adapter);
        modelClassForName.put(com.raizlabs.android.dbflow.e.b_2.e(adapter.b()), adapter.j());
        holder.putDatabaseForTable(adapter.j(), this);
    }

    /** The migration runs when a database older than {@code version} is opened. */
    protected void addMigration(int version, com.raizlabs.android.dbflow.e.c.a_2 migration) {
        List<com.raizlabs.android.dbflow.e.c.a_2> list = migrations.get(version);
        if (list == null) {
            list = new ArrayList<>();
            migrations.put(version, list);
        }
        list.add(migration);
    }

    public g getModelAdapterForTable(Class<?> table) {
        return modelAdapters.get(table);
    }

    public Class<?> getModelClassForName(String tableName) {
        return modelClassForName.get(com.raizlabs.android.dbflow.e.b_2.e(tableName));
    }

    /** getWritableDatabase() */
    public synchronized com.raizlabs.android.dbflow.structure.a.g m() {
        if (writableDatabase == null) {
            if (helper == null) {
                helper = new OpenHelper(getDatabaseName() + ".db", getDatabaseVersion());
            }
            writableDatabase = new com.raizlabs.android.dbflow.structure.a.g(helper.getWritableDatabase());
        }
        return writableDatabase;
    }

    private void createTables(com.raizlabs.android.dbflow.structure.a.g database) {
        for (g adapter : modelAdapters.values()) {
            database.a(adapter.e());
        }
    }

    private class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(String fileName, int version) {
            super(FlowManager.b(), fileName, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(new com.raizlabs.android.dbflow.structure.a.g(db));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            com.raizlabs.android.dbflow.structure.a.g database = new com.raizlabs.android.dbflow.structure.a.g(db);
            createTables(database);
            // The stub runs no migration SQL files from the app's assets and calls no pre-migrate
            // step before each migration, both of which DBFlow does.
            for (Map.Entry<Integer, List<com.raizlabs.android.dbflow.e.c.a_2>> entry : migrations.entrySet()) {
                if (entry.getKey() > oldVersion && entry.getKey() <= newVersion) {
                    for (com.raizlabs.android.dbflow.e.c.a_2 migration : entry.getValue()) {
                        migration.a(database);
                        migration.b();
                    }
                }
            }
        }
    }
}
