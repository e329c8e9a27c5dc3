package me.galnetra.android.powerstatus;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

/**
 * Hosts ServiceCore before Android O.
 */
public class MainService extends Service {
    private ServiceCore core;

    @Override
    public void onCreate() {
        super.onCreate();
        core = new ServiceCore(this);
        core.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return core.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        core.onStartCommand();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        core.onConfigurationChanged();
    }

    @Override
    public void onDestroy() {
        core.onDestroy();
        super.onDestroy();
    }
}
