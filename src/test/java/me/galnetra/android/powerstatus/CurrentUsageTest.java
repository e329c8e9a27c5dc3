/*
 * Robolectric tests of the current-usage screen. The first test feeds fake byte counters, per uid
 * and in total, and steps the screen one second at a time. It then checks the speeds the floating
 * window lists and charts. The second test checks that every way out of the overlay-permission
 * prompt finishes the activity. Setup swaps RxJava's io scheduler for a TestScheduler and empties
 * the static counter map shared with the shadow; tearDown restores the default schedulers. After
 * each action the tests call idle() so main-looper work runs before they assert.
 */
package me.galnetra.android.powerstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.galnetra.android.powerstatus.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Registers the per-uid shadow below for every test in the class, while setTotalTxBytes and
 * setTotalRxBytes still come from the Robolectric shadow it extends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CurrentUsageTest.ShadowUidTrafficStats.class)
public class CurrentUsageTest {

    /** The kernel's per-uid counters, which Robolectric's own TrafficStats shadow leaves unsupported. */
    @Implements(TrafficStats.class)
    public static class ShadowUidTrafficStats extends ShadowTrafficStats {
        /**
         * Keyed by uid, each array holds {tx, rx} in the order count() writes it; it is static, so
         * setUp clears it between tests.
         */
        static final Map<Integer, long[]> COUNTERS = new HashMap<>();

        @Implementation
        protected static long getUidTxBytes(int uid) {
            long[] c = COUNTERS.get(uid);
            // A uid with no entry reports TrafficStats.UNSUPPORTED rather than zero.
            return c == null ? TrafficStats.UNSUPPORTED : c[0];
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            long[] c = COUNTERS.get(uid);
            return c == null ? TrafficStats.UNSUPPORTED : c[1];
        }
    }

    private final TestScheduler ticks = new TestScheduler();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every Schedulers.io() call now gets this one TestScheduler, whose clock stands still
        // until tick() advances it, so work the app schedules on io runs only at those points.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> ticks);
        ShadowUidTrafficStats.COUNTERS.clear();
    }

    @After
    public void tearDown() {
        // Without this reset, the replaced io scheduler would carry over into later tests in the
        // same process.
        RxJavaPlugins.reset();
    }

    @Test
    public void windowListsTheAppsWhoseTrafficGrewHighestFirstAndChartsUpAndDown() {
        // The permission is granted up front, so the screen adds its window instead of showing the
        // prompt the other test covers.
        ShadowSettings.setCanDrawOverlays(true);
        install("com.example.alpha", "Alpha", 10101);
        install("com.example.beta", "Beta", 10102);
        count(10101, 1000, 1000);
        count(10102, 5000, 5000);
        // The totals are set apart from the per-uid sums, and the chart is checked against how
        // much the totals grow.
        ShadowTrafficStats.setTotalTxBytes(10000);
        ShadowTrafficStats.setTotalRxBytes(20000);

        Robolectric.buildActivity(CurrentUsageActivity.class).setup();
        idle();
        FloatingUsageView window = usageWindow();
        assertNotNull(window);

        tick(); // the first tick only takes the totals
        count(10101, 1000, 1000 + 1024);         // 1 KB in the second
        count(10102, 5000 + 1024, 5000 + 2048);  // 3 KB: listed first though its uid is higher
        ShadowTrafficStats.setTotalTxBytes(10000 + 2048);
        ShadowTrafficStats.setTotalRxBytes(20000 + 4096);
        // On this tick Beta grew 1024 tx plus 2048 rx, which is 3072 bytes and shows as 3KB/s.
        // Alpha grew 1024 rx, which is 1KB/s. The totals grew 2048 up and 4096 down.
        tick();

        window.findViewById(R.id.show_chart).performClick(); // from P the list is the part it shows
        idle();
        RecyclerView list = window.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertRow(list, 0, "Beta", "3KB/s");
        assertRow(list, 1, "Alpha", "1KB/s");

        MyLineChart chart = window.findViewById(R.id.lineChart);
        ILineDataSet up = chart.getLineData().getDataSetByIndex(0);
        ILineDataSet down = chart.getLineData().getDataSetByIndex(1);
        // Only the second tick yields a speed, so each data set holds one point.
        assertEquals(1, up.getEntryCount());
        assertEquals(2048f, up.getEntryForIndex(0).getY(), 0f);
        assertEquals(1, down.getEntryCount());
        assertEquals(4096f, down.getEntryForIndex(0).getY(), 0f);

        // go_to_main opens the main screen and takes the window away
        window.findViewById(R.id.go_to_main).performClick();
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(usageWindow());
    }

    @Test
    public void withoutOverlayPermissionEveryWayOutOfThePromptEndsTheScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        // 0: OK opens the overlay settings; 1: OK without such a screen shows a toast; 2: Cancel; 3: Back
        for (int way = 0; way < 4; way++) {
            // Only on pass 1 does Robolectric check that a started intent resolves, so the
            // settings intent fails and the screen must show its toast instead.
            shadowOf(app).checkActivities(way == 1);
            ActivityController<CurrentUsageActivity> controller =
                    Robolectric.buildActivity(CurrentUsageActivity.class).setup();
            idle();
            AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt.isShowing());
            assertNull(usageWindow());
            assertFalse(controller.get().isFinishing());

            if (way == 3) {
                // Back cancels the dialog without pressing either button.
                prompt.onBackPressed();
            } else {
                prompt.getButton(way == 2 ? DialogInterface.BUTTON_NEGATIVE
                        : DialogInterface.BUTTON_POSITIVE).performClick();
            }
            idle();
            assertTrue(controller.get().isFinishing());
            if (way == 0) {
                Intent settings = shadowOf(controller.get()).getNextStartedActivity();
                assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
                // The settings intent names this app through a package: URI.
                assertEquals("package:" + app.getPackageName(), settings.getDataString());
            } else if (way == 1) {
                assertEquals(app.getString(R.string.cannot_find_activity), ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * Registers the package with its uid and label, and maps the uid back to the package name so a
     * lookup by uid finds the label.
     */
    private void install(String packageName, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
    }

    /**
     * Sets absolute counter values, not increments; the speeds come from the difference between
     * ticks.
     */
    private static void count(int uid, long tx, long rx) {
        ShadowUidTrafficStats.COUNTERS.put(uid, new long[] {tx, rx});
    }

    /**
     * Moves the io clock one second to fire what was due, then drains the main looper so the
     * results that work posted get applied.
     */
    private void tick() {
        ticks.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The usage window among the windows the app has added, or null. */
    private FloatingUsageView usageWindow() {
        // Windows added through the WindowManager are not in the activity's view tree, so they are
        // found in the shadow's record of added views.
        WindowManagerImpl windowManager = (WindowManagerImpl) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            if (view instanceof FloatingUsageView) {
                return (FloatingUsageView) view;
            }
        }
        return null;
    }

    private static void assertRow(RecyclerView list, int position, String name, String speed) {
        // Rows are fetched by adapter position, so position 0 is the first row listed.
        View row = list.getLayoutManager().findViewByPosition(position);
        assertEquals(name, ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertEquals(speed, ((TextView) row.findViewById(R.id.app_speed)).getText().toString());
    }
}
