package me.galnetra.android.powerstatus;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;

/**
 * Hosts ServiceCore from Android O. The system binds it as a notification listener; the app's own
 * clients bind it without that action and get ServiceCore's messenger.
 */
public class NotificationListener extends NotificationListenerService {
    private ServiceCore core;

    @Override
    public void onCreate() {
        super.onCreate();
        core = new ServiceCore(this);
        core.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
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
