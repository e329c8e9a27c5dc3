/*
 * Drives the day, month and year statistics tabs of MainActivity, pages 0 to 2 of its ViewPager,
 * under Robolectric with two shadows that answer NetworkStatsManager.querySummary from the static
 * list ShadowStatsManager.usage. setUp inserts five DailyUsage2 rows through the content provider
 * and leaves usage access denied; each test then grants the phone permission, usage access or the
 * system-API preference to pick which source the tabs read. Loads run on background threads, so
 * checks wait in await, which pumps the main looper until a condition holds or five seconds pass.
 * Helpers read the adapter's items: index 1 holds the chart, index 2 the sums, and app rows have
 * viewType 0.
 */
package me.galnetra.android.powerstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import me.galnetra.android.powerstatus.data.DailyUsage2;
import me.galnetra.android.powerstatus.pro.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StatisticsTest.ShadowStatsManager.class, StatisticsTest.ShadowStats.class})
public class StatisticsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // Fixed when the test object is built; every derived day below is counted from this start of
    // day.
    private final long today = AppUtils.getStartOfDay();
    private long otherDay;
    private long otherMonth;
    private long lastYear;

    @Before
    public void setUp() {
        // Marked as shown so launching the activity does not stop on the disclaimer dialog.
        AppPrefs.setDisclaimerShown(app, true);
        // The list is static and shared by every test, so it is emptied before each one.
        ShadowStatsManager.usage.clear();
        // A null-proxy binder lets NetworkStatsManager be obtained at all; its queries are
        // answered by ShadowStatsManager.
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                ReflectionHelpers.createNullProxy(INetworkStatsService.class));
        // Usage access starts denied; tests that need it allow it themselves.
        usageAccess(AppOpsManager.MODE_IGNORED);
        // Yesterday, or tomorrow when today is the 1st, so otherDay always falls in today's month;
        // otherMonth likewise is the previous month, or February in January, so it stays in
        // today's year.
        otherDay = shift(Calendar.DAY_OF_MONTH, field(today, Calendar.DAY_OF_MONTH) == 1 ? 1 : -1);
        otherMonth = shift(Calendar.MONTH, field(today, Calendar.MONTH) == 0 ? 1 : -1);
        lastYear = shift(Calendar.YEAR, -1);
        // Rows as the speed service records them: one per (day, hour) through the provider.
        record(today, 1, 100, 300);
        record(today, 5, 50, 50);
        record(otherDay, 0, 1000, 1000);
        record(otherMonth, 0, 0, 10000);
        record(lastYear, 0, 7, 7);
    }

    // Calendar.add carries into higher fields, so subtracting a day on the 1st would leave the
    // month; setUp picks the direction to avoid that.
    private long shift(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(today);
        c.add(field, amount);
        return c.getTimeInMillis();
    }

    // Reads the field in the default time zone, the one the tests may switch.
    private static int field(long time, int field) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(field);
    }

    private void record(long day, int hour, long mobile, long total) {
        ContentValues values = new ContentValues();
        values.put("date", day);
        values.put("hour", hour);
        values.put("mobileBytes", mobile);
        values.put("totalBytes", total);
        app.getContentResolver().insert(DailyUsage2.CONTENT_URI, values);
    }

    private void grantPhone() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private void usageAccess(int mode) {
        // Usage access is checked through app ops for this process uid and package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    /** Phone permission and usage access, with the statistics already on the system API. */
    private void useSystemApi() {
        grantPhone();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        AppPrefs.setFirstAppUsageGranted(app, false);
        AppPrefs.setUseSystemApi(app, true);
    }

    /** An app with a uid, and its traffic as NetworkStatsManager reports it for today. */
    private void app(int uid, String label, long mobile, long wifi) {
        // One hour after today's start, inside the day's [start, end) query range.
        app(uid, label, mobile, wifi, today + 3600_000);
    }

    private void app(int uid, String label, long mobile, long wifi, long time) {
        PackageInfo info = new PackageInfo();
        // The package name is the lowered label, so "Big" becomes com.example.big, which the
        // settings intent test checks.
        info.packageName = "com.example." + label.toLowerCase();
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Maps the uid back to the package, so a bucket's uid can be turned into a labelled app.
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, info.packageName);
        // Two buckets per app in {type, uid, rx, tx, time} form: mobile traffic goes in as rx,
        // Wi-Fi as tx, e.g. "Big" gets a mobile bucket of 500 rx and a Wi-Fi bucket of 700 tx.
        ShadowStatsManager.usage.add(new long[]{ConnectivityManager.TYPE_MOBILE, uid, mobile, 0, time});
        ShadowStatsManager.usage.add(new long[]{ConnectivityManager.TYPE_WIFI, uid, 0, wifi, time});
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Also lets frames run, so lists lay out their new rows. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Loads run on Rx io threads and come back through the main looper. */
    private static void await(BooleanSupplier done) {
        // Wall-clock time, because the loads run on real threads that the looper's fake clock does
        // not measure.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                // A short real sleep gives the worker threads time to post their results.
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
        // One more pass so the change that met the condition is also laid out.
        idle();
    }

    private static StatisticsFragment tab(MainActivity activity, int type) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(type, false);
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Matched by argument because the pager also keeps neighbouring tabs' fragments.
            if (f instanceof StatisticsFragment && f.getArguments().getInt("KEY_STATISTICS_TYPE") == type) {
                return (StatisticsFragment) f;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static List<UsageAdapter.UsageItem> items(StatisticsFragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        return ((UsageAdapter) list.getAdapter()).getDataManager().getItems();
    }

    private static IBarDataSet chartSet(StatisticsFragment tab) {
        return items(tab).get(1).chartData.getDataSets().get(0);
    }

    /** Mobile and Wi-Fi of one bar of the stacked total set. */
    private static float[] bar(StatisticsFragment tab, int index) {
        // Each stacked entry's values are {mobile, Wi-Fi}, compared exactly by the callers.
        return ((BarEntry) chartSet(tab).getEntryForIndex(index)).getYVals();
    }

    /** The chart loads apart from the totals and the app rows: wait until its sets have come. */
    private static void awaitChart(StatisticsFragment tab) {
        await(() -> !items(tab).get(1).chartData.getDataSets().isEmpty());
    }

    /** Waits for the bar, as a picked period's chart may come after its totals. */
    private static void awaitBar(StatisticsFragment tab, int index, float mobile, float wifi) {
        awaitChart(tab);
        // Exact float equality holds because the byte counts used here are small whole numbers.
        await(() -> Arrays.equals(new float[]{mobile, wifi}, bar(tab, index)));
    }

    private static boolean sumIs(StatisticsFragment tab, long mobile, long total) {
        UsageAdapter.UsageItem sum = items(tab).get(2);
        return sum.mobileBytes == mobile && sum.totalBytes == total;
    }

    private static String text(StatisticsFragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    private static List<String> appRows(StatisticsFragment tab) {
        List<String> names = new ArrayList<>();
        for (UsageAdapter.UsageItem item : items(tab)) {
            // Only items of viewType 0 are app rows; the period, chart and sum rows are skipped.
            if (item.viewType == 0) {
                names.add(item.appEntry.label);
            }
        }
        return names;
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails if the latest dialog was already dismissed, so a stale one is never clicked.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tabsShowChartAndTotalsOfTheRecordedRowsForTodayMonthAndYear() {
        grantPhone();
        MainActivity activity = launch();

        StatisticsFragment day = tab(activity, 0);
        await(() -> sumIs(day, 150, 350));
        assertEquals(AppUtils.formatTraffic(350), text(day, R.id.allTotal));
        // The day chart has a bar per hour: hour 1 holds 100 mobile and 300 - 100 = 200 Wi-Fi,
        // hour 5 holds 50 and 0.
        awaitBar(day, 1, 100, 200);
        awaitBar(day, 5, 50, 0);
        assertEquals(activity.getString(R.string.traffic), chartSet(day).getLabel());
        assertEquals(AppUtils.formatDate(today), text(day, R.id.selector));

        StatisticsFragment month = tab(activity, 1);
        await(() -> sumIs(month, 1150, 1350));
        // Month bars are indexed by day of month minus one; otherDay's row is all mobile, so Wi-Fi
        // is 0.
        awaitBar(month, field(otherDay, Calendar.DAY_OF_MONTH) - 1, 1000, 0);

        StatisticsFragment year = tab(activity, 2);
        await(() -> sumIs(year, 1150, 11350));
        // Year bars are indexed by the zero-based month; otherMonth's row has 0 mobile and 10000
        // total.
        awaitBar(year, field(otherMonth, Calendar.MONTH), 0, 10000);
    }

    @Test
    public void pickingAnotherDayMonthAndYearReloadsForIt() {
        grantPhone();
        MainActivity activity = launch();
        StatisticsFragment day = tab(activity, 0);
        await(() -> sumIs(day, 150, 350));
        // pickDay takes the zero-based Calendar month, as field returns it.
        pickDay(activity, day, field(otherDay, Calendar.YEAR), field(otherDay, Calendar.MONTH),
                field(otherDay, Calendar.DAY_OF_MONTH));
        await(() -> sumIs(day, 1000, 1000));
        assertEquals(AppUtils.formatDate(otherDay), text(day, R.id.selector));

        StatisticsFragment month = tab(activity, 1);
        // The month picker holds one-based months, hence the +1.
        pickMonthYear(activity, month, field(otherMonth, Calendar.MONTH) + 1, field(otherMonth, Calendar.YEAR));
        await(() -> sumIs(month, 0, 10000));

        StatisticsFragment year = tab(activity, 2);
        // Only last year's 7-byte row falls in that year, so both sums become 7.
        pickMonthYear(activity, year, 1, field(lastYear, Calendar.YEAR));
        await(() -> sumIs(year, 7, 7));
    }

    private static void pickDay(MainActivity activity, StatisticsFragment tab, int year, int month, int day) {
        tab.getView().findViewById(R.id.selector).performClick();
        idle();
        // The date picker lives on the platform fragment manager under this tag, not the support
        // one.
        DatePickerDialog datePicker = (DatePickerDialog) activity.getFragmentManager()
                .findFragmentByTag("Datepickerdialog");
        datePicker.onDayOfMonthSelected(year, month, day);
        // Selecting a day only moves the picker; this call delivers the date to the tab's
        // listener.
        datePicker.notifyOnDateListener();
    }

    private static void pickMonthYear(MainActivity activity, StatisticsFragment tab, int month, int year) {
        // Waits until the first item carries a nonzero duration from the initial load before
        // opening the picker.
        await(() -> items(tab).get(0).duration != 0);
        tab.getView().findViewById(R.id.selector).performClick();
        idle();
        MonthYearPickerDialog picker = (MonthYearPickerDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("MonthYearPickerDialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker_month)).setValue(month);
        ((NumberPicker) dialog.findViewById(R.id.picker_year)).setValue(year);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void monthTabKeepsEachCalendarDayAcrossAClockChange() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // Summer time starts on 29 March 2026: that day has 23 hours.
            for (int day = 27; day <= 32; day++) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(2026, Calendar.MARCH, day);
                record(c.getTimeInMillis(), 0, day, 10 * day);
            }
            grantPhone();
            MainActivity activity = launch();
            StatisticsFragment month = tab(activity, 1);
            pickMonthYear(activity, month, 3, 2026);
            // March holds only days 27 to 31: mobile 27 + 28 + 29 + 30 + 31 = 145 and total ten
            // times that.
            await(() -> sumIs(month, 27 + 28 + 29 + 30 + 31, 10 * (27 + 28 + 29 + 30 + 31)));
            for (int day = 27; day <= 31; day++) {
                // Bar day - 1 holds that day's row alone, mobile day and Wi-Fi 10 * day - day = 9
                // * day, so each calendar day must keep its own bar.
                awaitBar(month, day - 1, day, 9 * day);
            }
        } finally {
            // The default zone is process-wide, so it is restored even when an assert fails.
            TimeZone.setDefault(zone);
        }
    }

    // A local time in the default zone, which the callers set to Europe/Berlin first.
    private static long berlin(int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, month, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void systemApiDayAndYearFollowTheClockAcrossAClockChange() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // Summer time starts on 29 March 2026 at 02:00: that day has 23 hours.
            app(10001, "Sunday", 10, 20, berlin(Calendar.MARCH, 29, 4, 30));
            // 00:30 on the following day lies only 23.5 hours after the short day's start, so a
            // day ending 24 hours after its start would wrongly take this traffic into the short
            // day.
            app(10002, "Monday", 100, 200, berlin(Calendar.MARCH, 30, 0, 30));
            app(10003, "April", 1000, 2000, berlin(Calendar.APRIL, 1, 0, 30));
            useSystemApi();
            MainActivity activity = launch();

            StatisticsFragment day = tab(activity, 0);
            awaitChart(day);
            pickDay(activity, day, 2026, Calendar.MARCH, 29);
            // The short day counts only Sunday's traffic: 10 mobile and 10 + 20 = 30 total.
            await(() -> sumIs(day, 10, 30));
            awaitBar(day, 2, 10, 20);
            await(() -> appRows(day).contains("Sunday"));
            assertEquals(Arrays.asList("Sunday"), appRows(day));

            StatisticsFragment year = tab(activity, 2);
            pickMonthYear(activity, year, 1, 2026);
            awaitBar(year, Calendar.APRIL, 1000, 2000);
            // March sums Sunday and Monday, 10 + 100 and 20 + 200; the app at 00:30 on the 1st of
            // April stays in April's bar.
            awaitBar(year, Calendar.MARCH, 110, 220);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aChartRowScrolledBackIntoAFreshHolderShowsTheChart() {
        for (int i = 0; i < 30; i++) {
            // Thirty apps, enough that the list must scroll; their rows start at adapter position
            // 4.
            app(10001 + i, "App" + i, 10 + i, 0);
        }
        useSystemApi();
        StatisticsFragment day = tab(launch(), 0);
        await(() -> appRows(day).size() == 30);
        awaitChart(day);
        RecyclerView list = day.getView().findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(1);
        // A chart holder that leaves the screen is dropped, as when the pool is full.
        list.setItemViewCacheSize(0);
        list.getRecycledViewPool().setMaxRecycledViews(4, 0);
        // Position 33 is the last of the 30 app rows, far enough to push the chart holder off
        // screen.
        list.scrollToPosition(33);
        idle();
        list.scrollToPosition(0);
        idle();
        RecyclerView.ViewHolder fresh = list.findViewHolderForAdapterPosition(1);
        assertTrue(fresh != first);
        // The new holder must show the very chart data object the item already holds.
        assertSame(items(day).get(1).chartData, ((BarChart) fresh.itemView).getData());
    }

    @Test
    public void withUsageAccessAndPhonePermissionAppsAreListedByTrafficAndOpenTheirSettings() {
        grantPhone();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        app(10001, "Small", 10, 20);
        app(10002, "Big", 500, 700);
        app(10003, "Middle", 300, 0);
        StatisticsFragment day = tab(launch(), 0);
        await(() -> appRows(day).size() == 3);
        // Ordered by traffic: Big 1200, Middle 300, Small 30 bytes.
        assertEquals(Arrays.asList("Big", "Middle", "Small"), appRows(day));
        // The first fast query switched the statistics to the system API (toast, then reload).
        assertTrue(AppPrefs.isUseSystemApi(app));
        // Sums now come from the system API alone: 10 + 500 + 300 = 810 mobile and 30 + 1200 + 300
        // = 1530 total; the recorded rows no longer count.
        await(() -> sumIs(day, 810, 1530));

        RecyclerView list = day.getView().findViewById(R.id.recycler_view);
        list.scrollToPosition(4);
        idle();
        // Position 4 is the first app row, Big, so its settings page is opened.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        android.content.Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.big", settings.getDataString());
    }

    @Test
    public void tappingTheMobileAndWifiSumRowsSwitchesChartSetAndAppOrder() {
        app(10001, "Phone", 500, 100);
        app(10002, "Laptop", 100, 900);
        useSystemApi();
        StatisticsFragment day = tab(launch(), 0);
        await(() -> appRows(day).size() == 2);
        awaitChart(day);
        // Initial order by total traffic: Laptop 1000 over Phone 600.
        assertEquals(Arrays.asList("Laptop", "Phone"), appRows(day));

        day.getView().findViewById(R.id.mobile).performClick();
        idle();
        // After one tap on the mobile row the chart shows the Wi-Fi set, and rows rank by Wi-Fi
        // traffic, Laptop's 900 over Phone's 100.
        assertEquals(app.getString(R.string.wifi), chartSet(day).getLabel());
        assertEquals(Arrays.asList("Laptop", "Phone"), appRows(day));
        assertEquals(900, items(day).get(4).appEntry.getTraffic());

        day.getView().findViewById(R.id.wifi).performClick();
        day.getView().findViewById(R.id.mobile).performClick();
        idle();
        assertEquals(app.getString(R.string.data), chartSet(day).getLabel());
        // After tapping Wi-Fi then mobile the chart shows the data set and rows rank by mobile
        // traffic, Phone's 500 over Laptop's 100.
        assertEquals(Arrays.asList("Phone", "Laptop"), appRows(day));
    }

    @Test
    public void withoutPhonePermissionTheRationalesAskAndANeverAskAgainDenialShowsTheWarning() {
        MainActivity activity = launch();
        StatisticsFragment day = tab(activity, 0);
        AlertDialog first = dialog();
        assertEquals(app.getString(R.string.permission_phone_rationale), message(first));
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        // With the rationale flag set, pressing the first rationale's button leads to a second
        // rationale dialog rather than straight to the request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(phone[0], true);
        click(first, DialogInterface.BUTTON_POSITIVE);
        AlertDialog second = dialog();
        assertTrue(second != first);
        assertEquals(app.getString(R.string.permission_phone_rationale), message(second));
        click(second, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(phone, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        View warning = day.getView().findViewById(R.id.phone_permission_warning);
        // Request code 1 with result -1, a denial; while a rationale may still be shown the
        // warning stays hidden.
        day.onRequestPermissionsResult(1, phone, new int[]{-1});
        assertEquals(View.GONE, warning.getVisibility());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(phone[0], false);
        // Same denial with the rationale flag cleared, as after a never-ask-again denial: now the
        // warning appears.
        day.onRequestPermissionsResult(1, phone, new int[]{-1});
        assertEquals(View.VISIBLE, warning.getVisibility());
        warning.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutUsageAccessTheDialogOffersEnableNeverShowAndCancel() {
        grantPhone();
        StatisticsFragment day = tab(launch(), 0);
        AlertDialog prompt = dialog();
        assertEquals(app.getString(R.string.network_usage_permission_msg), message(prompt));
        assertEquals(app.getString(R.string.cancel), prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Access is still denied, so refreshing brings the prompt back as a new dialog.
        day.refresh();
        await(() -> dialog() != prompt);
        // The neutral button stores the never-show choice.
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(AppPrefs.isAppUsageNeverShown(app));
        day.refresh();
        // With the prompt suppressed, the permission warning in the tab is shown instead.
        await(() -> day.getView().findViewById(R.id.permission_warning).getVisibility() == View.VISIBLE);
    }

    @Test
    public void swipeToRefreshReloads() {
        grantPhone();
        StatisticsFragment day = tab(launch(), 0);
        await(() -> sumIs(day, 150, 350));
        // A new hour-9 row of one byte, which only a reload can pick up.
        record(today, 9, 1, 1);
        SwipeRefreshLayout layout = day.getView().findViewById(R.id.refresh_layout);
        // What the layout calls at the end of a pull (its spinner animation does not finish here).
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        // The refreshing flag is already off right after the call; the new totals of 151 and 351
        // arrive later through await.
        assertFalse(layout.isRefreshing());
        await(() -> sumIs(day, 151, 351));
    }

    /** NetworkStatsManager answering from the traffic the test registers: {type, uid, rx, tx, time}. */
    @Implements(NetworkStatsManager.class)
    public static class ShadowStatsManager {
        /**
         * Static so the shadow instances created by Robolectric see what the test added.
         */
        static final List<long[]> usage = new ArrayList<>();

        @Implementation
        protected NetworkStats querySummary(int networkType, String subscriberId, long start, long end) {
            // Each query gets a new stats object whose shadow is filled with the entries of the
            // asked network type and a time in [start, end); the subscriber id is not used.
            NetworkStats stats = Shadow.newInstanceOf(NetworkStats.class);
            ShadowStats shadow = Shadow.extract(stats);
            for (long[] u : usage) {
                if (u[0] == networkType && u[4] >= start && u[4] < end) {
                    shadow.buckets.add(u);
                }
            }
            return stats;
        }
    }

    @Implements(NetworkStats.class)
    public static class ShadowStats {
        /**
         * Drained by getNextBucket, so each stats object can be iterated only once.
         */
        final List<long[]> buckets = new ArrayList<>();

        @Implementation
        protected boolean hasNextBucket() {
            return !buckets.isEmpty();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            // Takes entries in insertion order; callers check hasNextBucket first, since remove on
            // an empty list throws.
            long[] u = buckets.remove(0);
            // Bucket exposes no setters, so uid, rx and tx are written by reflection; its other
            // fields keep their existing values.
            ReflectionHelpers.setField(bucket, "mUid", (int) u[1]);
            ReflectionHelpers.setField(bucket, "mRxBytes", u[2]);
            ReflectionHelpers.setField(bucket, "mTxBytes", u[3]);
            return true;
        }

        @Implementation
        protected void close() {
        }
    }
}
