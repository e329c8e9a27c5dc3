/*
 * Binds to the notification service class chosen by AppUtils and talks to it through Messengers.
 * On connect it registers replyMessenger (what 1); it can then send keys (what 0) and per-app
 * rules (what 3), and it unregisters (what 2) before unbinding. Replies arrive on IncomingHandler,
 * which passes the up and down values of what-3 messages to the TrafficListener. Sends are no-ops
 * until onServiceConnected sets bound, so calls made right after bind are dropped.
 */
package me.galnetra.android.powerstatus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.lang.ref.WeakReference;

public class ServiceConnector {
    private final Context context;
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so this
     * connector must be created on a thread that has one, such as the main thread. The handler
     * holds only a weak reference back to this object.
     */
    final Messenger replyMessenger = new Messenger(new IncomingHandler(this));
    Messenger serviceMessenger = null;
    boolean bound;

    TrafficListener listener;

    public void setTrafficListener(TrafficListener listener) {
        this.listener = listener;
    }

    interface TrafficListener {
        void onTrafficUpdate(long up, long down);
    }
    public ServiceConnector(Context context) {
        this.context = context;
    }

    /**
     * Binding is asynchronous; serviceMessenger and bound are set later, in onServiceConnected.
     */
    public void bind() {
        Intent intent = new Intent(context, AppUtils.getNotificationServiceClass(context));
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void sendKey(String key) {
        if (!bound) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("key", key);

        // Sends what 0 with a Bundle as obj; a Bundle is Parcelable, which a Messenger requires
        // for obj across processes.
        Message msg = Message.obtain(null, 0, 0, 0);
        msg.obj = data;

        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends what 3 carrying the app's package id, ignore flag and uid, using the same code the
     * service uses for traffic replies.
     */
    public void sendAppRule(me.galnetra.android.powerstatus.data.AppItem appItem) {
        if (!bound) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("packageid", appItem.packageId);
        data.putBoolean("ignore", appItem.ignored);
        data.putInt("uid", appItem.uid);

        Message msg = Message.obtain(null,
                3, 0, 0);
        msg.obj = data;

        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceMessenger = new Messenger(service);
            bound = true;
            // register the reply messenger with the service
            try {
                // Registers replyMessenger so the service can send traffic updates back; a failed
                // send is ignored and bound stays true.
                Message msg = Message.obtain(null,
                        1);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- its process crashed.
            serviceMessenger = null;
            bound = false;
        }
    };

    /**
     * Unregisters only while bound and holding a messenger, then always calls unbindService.
     * Calling unbind without an earlier bind makes unbindService throw.
     */
    public void unbind() {
        // If we have received the service, and hence registered with
        // it, then now is the time to unregister.
        if (bound) {
            // If there was an error the service maybe already dead
            if (serviceMessenger != null) {
                try {
                    Message msg = Message.obtain(null,
                            2);
                    msg.replyTo = replyMessenger;
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }
            bound = false;
        }
        context.unbindService(serviceConnection);
    }

    static class IncomingHandler extends Handler {
        WeakReference<ServiceConnector> connectorRef;

        IncomingHandler(ServiceConnector connector) {
            this.connectorRef = new WeakReference<>(connector);
        }

        @Override
        public void handleMessage(Message msg) {
            ServiceConnector connector = connectorRef.get();
            if (connector == null) {
                return;
            }
            // Only what 3 is handled, as a traffic update; any other code goes to the default
            // Handler behavior.
            switch (msg.what) {
                case 3:
                    // traffic update from the service
                    connector.notifyTraffic((Bundle) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Runs on the handler's Looper thread. Missing "up" or "down" keys read as 0, and nothing
     * happens while no listener is set.
     */
    private void notifyTraffic(Bundle data) {
        if (listener != null) {
            final long up = data.getLong("up");
            final long down = data.getLong("down");
            listener.onTrafficUpdate(up, down);
        }
    }
}
