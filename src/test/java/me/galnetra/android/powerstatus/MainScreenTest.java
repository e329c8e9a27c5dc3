/*
 * Robolectric tests of MainActivity at startup and from its menu. launch sets up the activity and
 * idles the main looper; dialogWith looks among all recorded dialogs for a showing AlertDialog
 * with a given message, because other dialogs may be open at once; click presses a button and
 * idles. The tests cover the service start, the three statistics tabs, accepting or exiting the
 * disclaimer, the location permission rationale asked for the network name item, and the screens
 * the menu starts.
 */
package me.galnetra.android.powerstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.galnetra.android.powerstatus.pro.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling after setup lets dialogs and work posted during creation appear before a test looks
     * for them.
     */
    private MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The showing dialog with this message; the statistics tabs may show their own dialogs too. */
    private AlertDialog dialogWith(int message) {
        String text = app.getString(message);
        // The shown-dialogs list keeps dismissed dialogs too, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && text.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        // Null when nothing matches, which tests use to assert a dialog is absent.
        return null;
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartStartsServiceShowsTabsAndDisclaimerOkRecordsIt() {
        MainActivity activity = launch();
        // Launch started a service.
        assertNotNull(shadowOf(app).getNextStartedService());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.pager_title_hour), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.pager_title_date), tabs.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.pager_title_month), tabs.getTabAt(2).getText());

        // The disclaimer is recorded only once OK is pressed.
        assertFalse(AppPrefs.isDisclaimerShown(activity));
        click(dialogWith(R.string.disclaimer_notice_msg), DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppPrefs.isDisclaimerShown(activity));
        assertFalse(activity.isFinishing());

        // Recorded: the next start shows no disclaimer.
        ShadowDialog.reset();
        // The dialog list was reset just above, so only this second launch's dialogs are searched.
        launch();
        assertNull(dialogWith(R.string.disclaimer_notice_msg));
    }

    @Test
    public void disclaimerExitStopsServiceAndFinishes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        click(dialogWith(R.string.disclaimer_notice_msg), DialogInterface.BUTTON_NEGATIVE);
        // Exit stops the service, finishes the activity and leaves the disclaimer unrecorded.
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertTrue(activity.isFinishing());
        assertFalse(AppPrefs.isDisclaimerShown(activity));
        // Finishing runs the fragment's onDestroy, which refreshes the pager views.
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    private MainActivity launchWithNetworkName() {
        // The disclaimer is preset so it does not appear; with netname in the info line the
        // activity asks for coarse location, and a true rationale flag makes it show its rationale
        // dialog first.
        AppPrefs.setDisclaimerShown(app, true);
        AppPrefs.setNotiInfoPattern(app, "netname traffic_data");
        shadowOf(app.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        return launch();
    }

    @Test
    public void locationRationaleProceedsOrReportsDenial() {
        MainActivity activity = launchWithNetworkName();
        click(dialogWith(R.string.location_permission_rationale), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request is made with code 0, the code the result below must carry.
        assertEquals(0, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        // The answer comes back with request code 0.
        activity.onRequestPermissionsResult(0, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denied result toasts location_permission_denied.
        assertEquals(activity.getString(R.string.location_permission_denied), ShadowToast.getTextOfLatestToast());

        // Clearing the toast makes the last assertion see only the toast from the second launch.
        ShadowToast.reset();
        activity = launchWithNetworkName();
        click(dialogWith(R.string.location_permission_rationale), DialogInterface.BUTTON_NEGATIVE);
        request = shadowOf(activity).getLastRequestedPermission();
        // Cancel makes no request with code 0, either none at all or another one, yet still toasts
        // the denial.
        assertTrue(request == null || request.requestCode != 0);
        assertEquals(activity.getString(R.string.location_permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensTheOtherScreens() {
        AppPrefs.setDisclaimerShown(app, true);
        MainActivity activity = launch();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

        // Each menu item id paired with the activity class it must start.
        Object[][] screens = {
                {R.id.action_floating_window, FloatingEditActivity.class},
                {R.id.action_notification, NotificationEditActivity.class},
                {R.id.action_current_usage, CurrentUsageActivity.class},
        };
        for (Object[] screen : screens) {
            // performIdentifierAction returns true only when the item was handled.
            assertTrue(menu.performIdentifierAction((Integer) screen[0], 0));
            // getNextStartedActivity takes the intent off the queue, so each pass sees the one its
            // own item started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), started.getComponent().getClassName());
        }
    }
}
