/*
 * Exercises the speed service under Robolectric by faking the platform traffic counters with
 * ShadowTrafficStats and moving the main looper clock so the service's timed work runs.
 * startAndBind creates NotificationListener, hands its own binder to bindService and binds a
 * ServiceConnector whose traffic listener stores every (up, down) pair in updates. Each test then
 * inspects what the service produced: the foreground notification, the floating meter view held by
 * the window manager, or the DailyUsage2 rows read back through the content resolver. Preferences
 * written through AppPrefs only reach a running service when connector.sendKey names the key and
 * the looper is idled. tearDown destroys the service and restores the counters so no test sees
 * another's state.
 */
package me.galnetra.android.powerstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import me.galnetra.android.powerstatus.data.DailyUsage2;
import me.galnetra.android.powerstatus.pro.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedServiceTest {
    private Application app;
    private ServiceController<NotificationListener> service;
    private ServiceConnector connector;
    /**
     * Each entry is {up, down} as delivered to the connector's listener, so its size counts how
     * many ticks reached the bound client.
     */
    private final List<long[]> updates = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Zeroing all four counters before any service starts gives it a zero baseline, so the
        // values a test sets next are exactly the bytes of the following tick.
        setCounters(0, 0, 0, 0);
    }

    @After
    public void tearDown() {
        // Null when a test fails before any service has been built.
        if (service != null) {
            service.destroy();
        }
        // The shadow keeps the counters in static state, so without this reset the next test would
        // start from this test's last values.
        ShadowTrafficStats.restoreDefaults();
    }

    private static void setCounters(int totalTx, int totalRx, int mobileTx, int mobileRx) {
        ShadowTrafficStats.setTotalTxBytes(totalTx);
        ShadowTrafficStats.setTotalRxBytes(totalRx);
        ShadowTrafficStats.setMobileTxBytes(mobileTx);
        ShadowTrafficStats.setMobileRxBytes(mobileRx);
    }

    /** Starts the service class the app uses and binds to it as the editors do. */
    private void startAndBind() {
        // Fails at once if the app would choose another service class, since everything after this
        // builds NotificationListener directly.
        assertEquals(NotificationListener.class, AppUtils.getNotificationServiceClass(app));
        service = Robolectric.buildService(NotificationListener.class).create();
        // Registers the service's own binder for its component, so the connector's bindService
        // call is answered with it without the system.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationListener.class),
                service.get().onBind(new Intent(app, NotificationListener.class)));
        connector = new ServiceConnector(app);
        connector.setTrafficListener((up, down) -> updates.add(new long[]{up, down}));
        connector.bind();
        // The connection callback is queued on the main looper; idling delivers it so the listener
        // is registered before any tick.
        idle();
    }

    private static void idle() {
        // Runs only the tasks already due; advance also moves the clock so delayed tasks fire.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads back the notification posted under id 1, the id these tests expect the speed
        // notification to use.
        return shadowOf(manager).getNotification(1);
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into the text "null" instead of throwing, so an
        // absent value fails the equality assert readably.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void speedReachesBoundClientEachSecond() {
        startAndBind();
        setCounters(2048, 10240, 0, 0);
        // After one second the change from the zero baseline is 2048 up and 10240 down, so the
        // single update carries those two byte counts.
        advance(1);
        assertEquals(1, updates.size());
        assertEquals(2048, updates.get(0)[0]);
        assertEquals(10240, updates.get(0)[1]);

        // unregistered clients get nothing more
        connector.unbind();
        // Lets the unbind reach the service before the counters move again.
        idle();
        setCounters(4096, 20480, 0, 0);
        advance(2);
        // Still one entry after two more seconds of ticks.
        assertEquals(1, updates.size());
    }

    @Test
    public void notificationShowsIconAndPatternLinesFromCounters() {
        startAndBind();
        // The service is already in the foreground before the first tick.
        assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null);
        setCounters(2048, 10240, 1024, 1024);
        // One tick: the title speed is up plus down, 2048 + 10240 = 12288 bytes per second, shown
        // as 12KB/s.
        advance(1);

        Notification n = notification();
        assertEquals(Icon.TYPE_BITMAP, n.getSmallIcon().getType());
        // default patterns: "speed" over "traffic_data traffic_wifi"
        assertEquals("12KB/s", title(n));
        // Data is the mobile sum 1024 + 1024 = 2KB; Wi-Fi is total minus mobile, 12288 - 2048 =
        // 10240, shown as 10KB.
        assertEquals("Data 2KB  Wi-Fi 10KB", text(n));
    }

    @Test
    public void savedKeyChangesNotificationAtOnce() {
        startAndBind();
        setCounters(2048, 10240, 0, 0);
        advance(1);

        // Saving alone changes nothing in the service; it rereads only the keys sent below.
        AppPrefs.setNotiTitlePattern(app, "updown traffic");
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        // The offset key is built from the year and the zero-based Calendar month, the same parts
        // sent as a key string further down.
        AppPrefs.setMonthDataOffset(app, year, month, 5 * 1024 * 1024);
        AppPrefs.setNotiInfoPattern(app, "month");
        // Only the title key is sent, so the text keeps its old traffic pattern although "month"
        // is already saved, as the second assert shows.
        connector.sendKey("KEY_NOTI_TITLE_PATTERN");
        idle();
        // The title pattern shows up and down speed of the single tick and today's traffic of 2048
        // + 10240 bytes, 12KB.
        assertEquals("\u21912KB/s \u219310KB/s  Today 12KB", title(notification()));
        // Mobile counters stayed zero, so all 12KB count as Wi-Fi.
        assertEquals("Data 0B  Wi-Fi 12KB", text(notification()));

        connector.sendKey("KEY_NOTI_INFO_PATTERN");
        // Both the pattern key and this month's offset key are sent; with no mobile bytes counted,
        // the month line shows the 5MB offset alone.
        connector.sendKey("KEY_MONTH_DATA_OFFSET" + year + month);
        idle();
        assertEquals("Month 5MB", text(notification()));
    }

    @Test
    public void trafficLandsInItsHourRowOfDailyUsage2() {
        startAndBind();
        // Slot as start-of-day millis and hour of day, the same form built from each row below.
        String before = AppUtils.getStartOfDay() + "/" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The counters are cumulative: the first minute brings 500 + 1500 = 2000 mobile and 10000
        // total bytes.
        setCounters(3000, 7000, 500, 1500);
        // written once a minute; a later write adds to the same row
        advance(60);
        // The second minute adds another 2000 mobile and 10000 total, so the rows must sum to 4000
        // and 20000.
        setCounters(6000, 14000, 1000, 3000);
        advance(60);
        String after = AppUtils.getStartOfDay() + "/" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        long mobile = 0;
        long total = 0;
        Cursor cursor = app.getContentResolver().query(DailyUsage2.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            // the real clock sets the row: the hour the test ran in (two rows only if it crossed one)
            String slot = cursor.getLong(cursor.getColumnIndex("date")) + "/"
                    + cursor.getInt(cursor.getColumnIndex("hour"));
            assertTrue(slot, slot.equals(before) || slot.equals(after));
            mobile += cursor.getLong(cursor.getColumnIndex("mobileBytes"));
            total += cursor.getLong(cursor.getColumnIndex("totalBytes"));
        }
        // More than one row is accepted only when the hour changed while the test ran.
        assertTrue(cursor.getCount() == 1 || !before.equals(after));
        cursor.close();
        assertEquals(4000, mobile);
        assertEquals(20000, total);
    }

    /**
     * Writes the same value as mobile and total bytes, so the row carries no Wi-Fi traffic.
     */
    private void insertRow(long date, int hour, long mobile) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("hour", hour);
        values.put("mobileBytes", mobile);
        values.put("totalBytes", mobile);
        app.getContentResolver().insert(DailyUsage2.CONTENT_URI, values);
    }

    @Test
    public void monthCountsMobileFromTheAccountingMonthStart() {
        long today = AppUtils.getStartOfDay();
        // Yesterday's row holds 1MB and today's hour-0 row 2MB; only the latter may count once the
        // month start day is today.
        insertRow(today - 24 * 3600 * 1000L, 10, 1024 * 1024);
        insertRow(today, 0, 2 * 1024 * 1024);
        AppPrefs.setNotiInfoPattern(app, "month");
        AppPrefs.setMonthStartDay(app, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // Started after the rows and preferences exist, so the very first foreground notification
        // already reflects them.
        startAndBind();
        // the month starts today: yesterday's row is last month's
        assertEquals("Month 2MB", text(shadowOf(service.get()).getLastForegroundNotification()));
    }

    private FloatingSpeedLayout meter() {
        WindowManager manager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Searches the views the shadow window manager holds; null when the service has added no
        // meter.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (view instanceof FloatingSpeedLayout) {
                return (FloatingSpeedLayout) view;
            }
        }
        return null;
    }

    @Test
    public void meterShowsWithSavedStyleWhenOverlaysAllowed() {
        ShadowSettings.setCanDrawOverlays(false);
        AppPrefs.setFloatingTextAlignment(app, 2);
        startAndBind();
        // With overlays denied the meter is not added, even though the service is running.
        assertNull(meter());

        // Permission granted later: the meter appears on the next tick without restarting the
        // service.
        ShadowSettings.setCanDrawOverlays(true);
        AppPrefs.setFloatingShowUp(app, true);
        AppPrefs.setFloatingTextColor(app, Color.YELLOW);
        AppPrefs.setFloatingBgColor(app, Color.BLUE);
        setCounters(2048, 10240, 0, 0);
        advance(1);
        FloatingSpeedLayout meter = meter();
        TextView up = (TextView) meter.getChildAt(0);
        TextView down = (TextView) meter.getChildAt(1);
        // Show-up was saved but its key not yet sent, so the up view stays hidden; alignment 2,
        // saved before start, already gives right gravity.
        assertEquals(View.GONE, up.getVisibility());
        assertEquals("2KB/s", up.getText().toString());
        assertEquals("10KB/s", down.getText().toString());
        assertEquals(Gravity.RIGHT, down.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // the saved keys apply at once
        connector.sendKey(app.getString(R.string.pref_floating_show_up_key));
        connector.sendKey("KEY_FLOATING_TEXT_COLOR");
        connector.sendKey("KEY_FLOATING_BG_COLOR");
        idle();
        assertEquals(View.VISIBLE, up.getVisibility());
        assertEquals(Color.YELLOW, down.getCurrentTextColor());
        // The background is a GradientDrawable whose color state list holds the saved color.
        assertEquals(Color.BLUE, ((GradientDrawable) meter.getBackground()).getColor().getDefaultColor());
    }

    private int rows() {
        Cursor cursor = app.getContentResolver().query(DailyUsage2.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void disclaimerExitKeepsTheListenerQuietUntilTheMainScreenOpens() {
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Walks every shown dialog and presses the negative button only on the disclaimer.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message.getText().toString().equals(app.getString(R.string.disclaimer_notice_msg))) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        }
        idle();
        // the system binds the listener again for notification access
        service = Robolectric.buildService(NotificationListener.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind();
        // Traffic moves during this quiet minute, yet nothing may be shown or stored for it.
        setCounters(4096, 6144, 1024, 1024);
        advance(60);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        assertNull(meter());
        // No DailyUsage2 row was written while the listener stayed quiet.
        assertEquals(0, rows());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(NotificationListener.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Delivers that start to the already bound service.
        service.startCommand(0, 1);
        // From the start the mobile delta is 4096 - 2048 = 2048 (2KB); the total delta 20480 -
        // 10240 = 10240 minus that mobile part leaves 8192 (8KB) Wi-Fi.
        setCounters(8192, 12288, 2048, 2048);
        advance(60);
        // only the traffic since the start counts
        assertEquals("Data 2KB  Wi-Fi 8KB", text(notification()));
        assertTrue(meter() != null);
        assertTrue(rows() > 0);
    }

    @Test
    public void meterMovesToThePositionSavedForTheNewOrientation() {
        ShadowSettings.setCanDrawOverlays(true);
        AppPrefs.setFloatingWindowX(app, Configuration.ORIENTATION_LANDSCAPE, 50);
        AppPrefs.setFloatingWindowY(app, Configuration.ORIENTATION_LANDSCAPE, 60);
        // Only a landscape position is saved beforehand; the portrait one comes from the drag
        // below.
        startAndBind();
        // dragged to (200, 300) in portrait
        long now = SystemClock.uptimeMillis();
        // Down at (0, 0) and up at (200, 300) move the meter by that offset; the later portrait
        // asserts show the result was kept.
        meter().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        meter().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 300, 0));
        // Read once: the asserts below pass only because the service updates this same params
        // object on each orientation change.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) meter().getLayoutParams();

        RuntimeEnvironment.setQualifiers("land");
        // Changing qualifiers alone does not notify the service, so the new configuration is
        // passed in by hand.
        service.get().onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(50, params.x);
        assertEquals(60, params.y);
        RuntimeEnvironment.setQualifiers("port");
        service.get().onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(200, params.x);
        assertEquals(300, params.y);
    }
}
