package me.galnetra.android.powerstatus;

import android.app.Service;
import android.content.Intent;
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
    public void onDestroy() {
        core.onDestroy();
        super.onDestroy();
    }
}
