package me.galnetra.android.powerstatus;

import android.app.Application;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;

import me.galnetra.android.powerstatus.data.AppDatabase;

/**
 * Starts what every part relies on: the database, the per-uid label lookup and the logger.
 */
public class PowerStatusApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.addLogAdapter(new AndroidLogAdapter());
        DatabaseHolder databases = new DatabaseHolder();
        new AppDatabase(databases);
        FlowManager.init(this, databases);
        UidDetailProvider.init(this, false);
    }
}
