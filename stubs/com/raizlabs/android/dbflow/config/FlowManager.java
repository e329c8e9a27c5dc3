// Stand-in for DBFlow 3.x (FlowManager), which no reachable registry serves: it looks the databases,
// tables and model adapters up in the DatabaseHolder the app hands to init.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.g;

public final class FlowManager {

    private static Context context;
    private static DatabaseHolder holder;

    private FlowManager() {
    }

    /** Called once from the Application with the databases it defines. */
    public static synchronized void init(Context appContext, DatabaseHolder databaseHolder) {
        context = appContext.getApplicationContext();
        holder = databaseHolder;
    }

    /** getContext() */
    public static Context b() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init has not been called");
        }
        return context;
    }

    /** getDatabase(String) */
    public static DatabaseDefinition a(String databaseName) {
        DatabaseDefinition database = holder().getDatabase(databaseName);
        if (database == null) {
            throw new IllegalArgumentException("No database named " + databaseName);
        }
        return database;
    }

    /** getTableName(Class): the quoted name the model adapter gives. */
    public static String a(Class<?> table) {
        return h(table).b();
    }

    /** getTableClassForName(String, String) */
    public static Class<?> a(String databaseName, String tableName) {
        Class<?> table = a(databaseName).getModelClassForName(tableName);
        if (table == null) {
            throw new IllegalArgumentException("No table " + tableName + " in " + databaseName);
        }
        return table;
    }

    /** getModelAdapter(Class) */
    public static g h(Class<?> table) {
        DatabaseDefinition database = holder().getDatabaseForTable(table);
        g adapter = database == null ? null : database.getModelAdapterForTable(table);
        if (adapter == null) {
            throw new IllegalArgumentException(table + " is not a registered table");
        }
        return adapter;
    }

    private static DatabaseHolder holder() {
        if (holder == null) {
            throw new IllegalStateException("FlowManager.init has not been called");
        }
        return holder;
    }
}
