package me.galnetra.android.powerstatus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.util.Pair;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import me.galnetra.android.powerstatus.data.DailyUsage2;
import me.galnetra.android.powerstatus.pro.R;

/**
 * The speed service's work, hosted by MainService before Android O and by NotificationListener
 * from O. Each second it reads the traffic counters, sends the speed to the bound clients, updates
 * the notification and the floating speed meter, and adds the traffic to the current hour's
 * DailyUsage2 row.
 */
public class ServiceCore {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "speed";
    private static final long INTERVAL = 1000;
    /**
     * Traffic is written to the database once a minute, when the hour changes and on destroy.
     */
    private static final int FLUSH_TICKS = 60;

    public static void startService(Context context) {
        context.startService(new Intent(context, AppUtils.getNotificationServiceClass(context)));
    }

    public static void stopService(Context context) {
        AppPrefs.setServicePaused(context, true);
        context.stopService(new Intent(context, AppUtils.getNotificationServiceClass(context)));
    }

    /**
     * The accounting month holding today: from monthStartDay at midnight to the same day a month
     * later. A start day past the end of a month falls on that month's last day.
     */
    public static Pair<Long, Long> getMonthRange(int monthStartDay) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        Calendar start = monthDay(year, month, monthStartDay);
        if (start.after(now)) {
            start = monthDay(year, month - 1, monthStartDay);
        }
        Calendar end = monthDay(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, monthStartDay);
        return new Pair<>(start.getTimeInMillis(), end.getTimeInMillis());
    }

    private static Calendar monthDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar;
    }

    static String formatSpeed(long speed) {
        return AppUtils.formatTrafficValue(AppUtils.toSpeedValue(speed), true) + AppUtils.getSpeedUnit();
    }

    private final Service service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Messenger messenger = new Messenger(new IncomingHandler(this));
    private final ArrayList<Messenger> clients = new ArrayList<>();
    private final Set<Integer> ignoredUids = new HashSet<>();
    private SpeedIconRenderer iconRenderer;
    private FloatingSpeedLayout speedLayout;
    private FloatingController floatingController;
    private boolean started;

    private String[] titlePattern;
    private String[] infoPattern;
    private boolean upDownIcon;
    private int monthStartDay;
    private long monthOffset;

    private long lastTime;
    private long lastTx;
    private long lastRx;
    private long lastTotal;
    private long lastMobile;
    private long upSpeed;
    private long downSpeed;

    private long day;
    private int hour;
    private int ticks;
    private long pendingTotal;
    private long pendingMobile;
    /** Recorded rows of today and of this accounting month. */
    private long todayTotal;
    private long todayMobile;
    private long monthMobile;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
            handler.postDelayed(this, INTERVAL);
        }
    };

    public ServiceCore(Service service) {
        this.service = service;
    }

    public void onCreate() {
        iconRenderer = new SpeedIconRenderer(service);
        AppUtils.unitLimit = Integer.parseInt(AppPrefs.getString(service, R.string.pref_max_unit_key, "0"));
        titlePattern = AppPrefs.getNotiTitlePattern(service);
        infoPattern = AppPrefs.getNotiInfoPattern(service);
        upDownIcon = AppPrefs.getBoolean2(service, R.string.pref_noti_up_down_key, false);
        monthStartDay = AppPrefs.getMonthStartDay(service);

        day = AppUtils.getStartOfDay();
        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        loadRecorded();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.noti_channel_speed), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }

        // the meter starts with the saved floating style
        speedLayout = new FloatingSpeedLayout(service);
        floatingController = new FloatingController(service, new FloatingUsageView(service));
        floatingController.setSpeedLayout(speedLayout);
        onStartCommand();
    }

    /**
     * Starts the notification, the meter and the per-second work, unless the disclaimer's Exit
     * paused the service: then it stays quiet, however it was created or bound, until the main
     * screen clears the flag and starts it again.
     */
    public void onStartCommand() {
        if (started || AppPrefs.isServicePaused(service)) {
            return;
        }
        started = true;
        readCounters();
        service.startForeground(NOTIFICATION_ID, buildNotification());
        updateFloating();
        handler.postDelayed(tick, INTERVAL);
    }

    /**
     * A rotation moves the meter to the position saved for the new orientation.
     */
    public void onConfigurationChanged() {
        floatingController.refresh();
    }

    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    public void onDestroy() {
        handler.removeCallbacks(tick);
        floatingController.release();
        flush();
        clients.clear();
        service.stopForeground(true);
    }

    /**
     * Reads the counters; the sent and received totals leave out the apps ruled as ignored.
     */
    private void readCounters() {
        long ignoredTx = 0;
        long ignoredRx = 0;
        for (int uid : ignoredUids) {
            ignoredTx += TrafficStats.getUidTxBytes(uid);
            ignoredRx += TrafficStats.getUidRxBytes(uid);
        }
        lastTime = SystemClock.elapsedRealtime();
        lastTx = TrafficStats.getTotalTxBytes() - ignoredTx;
        lastRx = TrafficStats.getTotalRxBytes() - ignoredRx;
        lastTotal = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();
        lastMobile = TrafficStats.getMobileTxBytes() + TrafficStats.getMobileRxBytes();
    }

    private void update() {
        long time = lastTime;
        long tx = lastTx;
        long rx = lastRx;
        long total = lastTotal;
        long mobile = lastMobile;
        readCounters();
        long elapsed = Math.max(1, lastTime - time);
        upSpeed = Math.max(0, lastTx - tx) * 1000 / elapsed;
        downSpeed = Math.max(0, lastRx - rx) * 1000 / elapsed;
        record(Math.max(0, lastTotal - total), Math.max(0, lastMobile - mobile));

        for (int i = clients.size() - 1; i >= 0; i--) {
            Bundle data = new Bundle();
            data.putLong("up", upSpeed);
            data.putLong("down", downSpeed);
            Message msg = Message.obtain(null, 3);
            msg.obj = data;
            try {
                clients.get(i).send(msg);
            } catch (RemoteException e) {
                // the client is gone
                clients.remove(i);
            }
        }
        updateNotification();
        updateFloating();
    }

    /**
     * The meter shows while the app may draw over other apps, and hides while no network is
     * connected.
     */
    private void updateFloating() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(service)) {
            floatingController.showSpeedLayout();
        } else {
            floatingController.hideSpeedLayout();
        }
        NetworkInfo info = ((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        floatingController.setNetworkAvailable(info != null && info.isConnected());
        floatingController.setSpeed(upSpeed, downSpeed);
    }

    /**
     * Adds the traffic to the current hour; a new hour first writes out the old one.
     */
    private void record(long totalBytes, long mobileBytes) {
        long today = AppUtils.getStartOfDay();
        int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (today != day || nowHour != hour) {
            flush();
            day = today;
            hour = nowHour;
            loadRecorded();
        }
        pendingTotal += totalBytes;
        pendingMobile += mobileBytes;
        if (++ticks >= FLUSH_TICKS) {
            flush();
        }
    }

    /**
     * Adds the pending traffic to the (day, hour) row through the DailyUsage2 provider.
     */
    private void flush() {
        ticks = 0;
        if (pendingTotal == 0 && pendingMobile == 0) {
            return;
        }
        ContentResolver resolver = service.getContentResolver();
        String where = "date=? AND hour=?";
        String[] args = {String.valueOf(day), String.valueOf(hour)};
        long[] row = sumRows(where, args);
        ContentValues values = new ContentValues();
        values.put("date", day);
        values.put("hour", hour);
        values.put("mobileBytes", row[1] + pendingMobile);
        values.put("totalBytes", row[0] + pendingTotal);
        if (row[2] > 0) {
            resolver.update(DailyUsage2.CONTENT_URI, values, where, args);
        } else {
            resolver.insert(DailyUsage2.CONTENT_URI, values);
        }
        todayTotal += pendingTotal;
        todayMobile += pendingMobile;
        monthMobile += pendingMobile;
        pendingTotal = 0;
        pendingMobile = 0;
    }

    /**
     * Total bytes, mobile bytes and row count of the matching DailyUsage2 rows.
     */
    private long[] sumRows(String where, String[] args) {
        long[] sum = new long[3];
        Cursor cursor = service.getContentResolver().query(DailyUsage2.CONTENT_URI, null, where, args, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                sum[0] += cursor.getLong(cursor.getColumnIndex("totalBytes"));
                sum[1] += cursor.getLong(cursor.getColumnIndex("mobileBytes"));
                sum[2]++;
            }
            cursor.close();
        }
        return sum;
    }

    /**
     * Today's recorded traffic, this accounting month's recorded mobile traffic and the month's
     * saved offset (kept per calendar year and month, as the notification editor saves it).
     */
    private void loadRecorded() {
        long[] today = sumRows("date=?", new String[]{String.valueOf(day)});
        todayTotal = today[0];
        todayMobile = today[1];
        Pair<Long, Long> range = getMonthRange(monthStartDay);
        monthMobile = sumRows("date>=? AND date<?",
                new String[]{String.valueOf(range.first), String.valueOf(range.second)})[1];
        Calendar c = Calendar.getInstance();
        monthOffset = AppPrefs.getMonthDataOffset(service, c.get(Calendar.YEAR), c.get(Calendar.MONTH));
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // renderIcon draws into one reused bitmap, so the posted notification keeps a copy
            builder.setSmallIcon(Icon.createWithBitmap(
                    iconRenderer.renderIcon(upSpeed, downSpeed, upDownIcon).copy(Bitmap.Config.ARGB_8888, false)));
        } else {
            builder.setSmallIcon(R.drawable.ic_speed_notification);
        }
        return builder.setContentTitle(formatPattern(titlePattern))
                .setContentText(formatPattern(infoPattern))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    private void updateNotification() {
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_ID, buildNotification());
    }

    private String formatPattern(String[] pattern) {
        StringBuilder text = new StringBuilder();
        for (String token : pattern) {
            String item = formatToken(token);
            if (item.isEmpty()) {
                continue;
            }
            if (text.length() > 0) {
                text.append("  ");
            }
            text.append(item);
        }
        return text.toString();
    }

    /**
     * One notification item. "free" shows nothing: no data plan is held anywhere in the app.
     */
    private String formatToken(String token) {
        switch (token) {
            case "speed":
                return formatSpeed(upSpeed + downSpeed);
            case "updown":
                return "\u2191" + formatSpeed(upSpeed) + " \u2193" + formatSpeed(downSpeed);
            case "traffic":
                return service.getString(R.string.noti_traffic_today,
                        AppUtils.formatTraffic(todayTotal + pendingTotal));
            case "traffic_data":
                return service.getString(R.string.noti_traffic_data,
                        AppUtils.formatTraffic(todayMobile + pendingMobile));
            case "traffic_wifi":
                return service.getString(R.string.noti_traffic_wifi,
                        AppUtils.formatTraffic(todayTotal + pendingTotal - todayMobile - pendingMobile));
            case "month":
                return service.getString(R.string.noti_traffic_month,
                        AppUtils.formatTraffic(monthMobile + pendingMobile + monthOffset));
            case "netname":
                return getNetworkName();
            case "ip":
                return getIpAddress();
            default:
                return "";
        }
    }

    /**
     * The Wi-Fi SSID on Wi-Fi, otherwise the mobile operator's name.
     */
    private String getNetworkName() {
        ConnectivityManager connectivity = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
            return ssid != null ? ssid.replace("\"", "") : "";
        }
        TelephonyManager telephony = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony.getNetworkOperatorName();
        return operator != null ? operator : "";
    }

    /**
     * The first IPv4 address of an interface that is up, other than loopback.
     */
    private static String getIpAddress() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!face.isUp() || face.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A changed preference, named by the key an editor sent: re-read it and apply it at once.
     */
    private void onKeyChanged(String key) {
        if (key == null) {
            return;
        }
        if (key.equals("KEY_NOTI_TITLE_PATTERN")) {
            titlePattern = AppPrefs.getNotiTitlePattern(service);
        } else if (key.equals("KEY_NOTI_INFO_PATTERN")) {
            infoPattern = AppPrefs.getNotiInfoPattern(service);
        } else if (key.equals(service.getString(R.string.pref_noti_up_down_key))) {
            upDownIcon = AppPrefs.getBoolean2(service, R.string.pref_noti_up_down_key, false);
        } else if (key.equals(service.getString(R.string.pref_max_unit_key))) {
            AppUtils.unitLimit = Integer.parseInt(AppPrefs.getString(service, R.string.pref_max_unit_key, "0"));
        } else if (key.equals(AppPrefs.KEY_MONTH_START_DAY) || key.startsWith(AppPrefs.KEY_MONTH_DATA_OFFSET)) {
            monthStartDay = AppPrefs.getMonthStartDay(service);
            loadRecorded();
        } else if (key.equals(AppPrefs.KEY_FLOATING_BG_COLOR)) {
            floatingController.setBackgroundColor(AppPrefs.getFloatingBgColor(service));
        } else if (key.equals(AppPrefs.KEY_FLOATING_TEXT_COLOR)) {
            floatingController.setTextColor(AppPrefs.getFloatingTextColor(service));
        } else if (key.equals(AppPrefs.KEY_FLOATING_BG_RADIUS)) {
            floatingController.setBackgroundRadius(AppPrefs.getFloatingBgRadius(service));
        } else if (key.equals(AppPrefs.KEY_FLOATING_SHOW_ICON)) {
            speedLayout.setShowIcon(AppPrefs.isFloatingShowIcon(service));
        } else if (key.equals(AppPrefs.KEY_FLOATING_TEXT_ALIGNMENT)) {
            floatingController.setChildrenAlignment(AppPrefs.getFloatingTextAlignment(service));
        } else if (key.equals(AppPrefs.KEY_FLOATING_SCALE)) {
            floatingController.setWindowScale(AppPrefs.getFloatingScale(service));
        } else if (key.equals(service.getString(R.string.pref_floating_show_up_key))) {
            floatingController.setUpSpeedShown(AppPrefs.getBoolean2(service, R.string.pref_floating_show_up_key, false));
        }
        updateNotification();
    }

    /**
     * An app rule as ServiceConnector.sendAppRule sends it: an ignored app's traffic is left out
     * of the speed.
     */
    private void onAppRule(Bundle data) {
        int uid = data.getInt("uid");
        long tx = TrafficStats.getUidTxBytes(uid);
        long rx = TrafficStats.getUidRxBytes(uid);
        // the last readings change with the rule, so the next speed is measured the same way
        if (data.getBoolean("ignore")) {
            if (ignoredUids.add(uid)) {
                lastTx -= tx;
                lastRx -= rx;
            }
        } else if (ignoredUids.remove(uid)) {
            lastTx += tx;
            lastRx += rx;
        }
    }

    /**
     * Messages from ServiceConnector: 0 key, 1 register, 2 unregister, 3 app rule.
     */
    static class IncomingHandler extends Handler {
        private final WeakReference<ServiceCore> coreRef;

        IncomingHandler(ServiceCore core) {
            super(Looper.getMainLooper());
            coreRef = new WeakReference<>(core);
        }

        @Override
        public void handleMessage(Message msg) {
            ServiceCore core = coreRef.get();
            if (core == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    core.onKeyChanged(((Bundle) msg.obj).getString("key"));
                    break;
                case 1:
                    core.clients.add(msg.replyTo);
                    break;
                case 2:
                    core.clients.remove(msg.replyTo);
                    break;
                case 3:
                    core.onAppRule((Bundle) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
