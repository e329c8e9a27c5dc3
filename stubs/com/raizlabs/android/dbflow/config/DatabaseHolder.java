// Stand-in for DBFlow 3.x (DatabaseHolder): the databases by name and by table class.
package com.raizlabs.android.dbflow.config;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHolder {

    private final Map<String, DatabaseDefinition> databases = new HashMap<>();
    private final Map<Class<?>, DatabaseDefinition> databaseForTable = new HashMap<>();

    public void putDatabaseForTable(Class<?> table, DatabaseDefinition database) {
        databaseForTable.put(table, database);
        databases.put(database.getDatabaseName(), database);
    }

    public DatabaseDefinition getDatabase(String databaseName) {
        return databases.get(databaseName);
    }

    public DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseForTable.get(table);
    }
}
