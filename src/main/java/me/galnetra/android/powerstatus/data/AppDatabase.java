package me.galnetra.android.powerstatus.data;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * The "netspeed" database definition. Version 1 held DailyUsage and AppItem; DailyUsage2 arrived in
 * version 2, and DbMigrations.PostMigrate copies the DailyUsage rows into it when a version 1
 * database is opened.
 */
public final class AppDatabase extends DatabaseDefinition {

    public static final String NAME = "netspeed";

    public static final int VERSION = 2;

    public AppDatabase(DatabaseHolder holder) {
        addModelAdapter(new DailyUsageAdapter(holder, this), holder);
        addModelAdapter(new AppItemAdapter(holder, this), holder);
        addModelAdapter(new DailyUsage2Adapter(holder, this), holder);
        addMigration(2, new DbMigrations.PostMigrate(DailyUsage2.class));
    }

    @Override
    public String getDatabaseName() {
        return NAME;
    }

    @Override
    public int getDatabaseVersion() {
        return VERSION;
    }
}
