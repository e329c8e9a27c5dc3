// Stand-in for DBFlow 3.x (DatabaseHolder, called as d): the databases by name and by table class.
package com.raizlabs.android.dbflow.config;

import java.util.HashMap;
import java.util.Map;

public class d {

    private final Map<String, c> databases = new HashMap<>();
    private final Map<Class<?>, c> databaseForTable = new HashMap<>();

    public void putDatabaseForTable(Class<?> table, c database) {
        databaseForTable.put(table, database);
        databases.put(database.getDatabaseName(), database);
    }

    public c getDatabase(String databaseName) {
        return databases.get(databaseName);
    }

    public c getDatabaseForTable(Class<?> table) {
        return databaseForTable.get(table);
    }
}
