/*
 * Robolectric tests that open two dialog fragments from the toolbar menu of a fully set-up
 * MainActivity and check their views. openFromMenu fires the menu item, idles the main looper so
 * the fragment transaction runs, and looks the fragment up by its tag.
 */
package me.galnetra.android.powerstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.galnetra.android.powerstatus.pro.R;

/**
 * The keep-running and ad dialogs, opened from MainActivity's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Each test gets a new activity; setup takes it through create, start and resume.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final FragmentManager fragmentManager = activity.getSupportFragmentManager();

    private <T> T openFromMenu(int itemId, String tag) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        // Showing a dialog fragment commits a transaction that runs later on the main looper, so
        // without idling the tag lookup would find nothing.
        idle();
        // Unchecked cast: the caller's variable picks T, so a wrong tag or class fails with a
        // ClassCastException at the caller.
        return (T) fragmentManager.findFragmentByTag(tag);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepRunningDialogHidesProtectionButton() {
        KeepRunningDialog dialog = openFromMenu(R.id.action_keep_running, "keep_running");

        assertTrue(dialog.getDialog().isShowing());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.viewProtection).getVisibility());
    }

    @Test
    public void adDialogCloseDismissesAndReleasesAd() {
        AdDialogFragment dialog = openFromMenu(R.id.action_ad, "ad");

        Dialog window = dialog.getDialog();
        assertTrue(window.isShowing());
        View root = dialog.getView();
        FrameLayout container = root.findViewById(R.id.adContainer);
        // The ad view is the container's only child while the dialog is open.
        assertEquals(1, container.getChildCount());

        // Close must dismiss the dialog, remove the fragment and take the ad view out of its
        // container.
        root.findViewById(R.id.close).performClick();
        idle();
        assertFalse(window.isShowing());
        assertNull(fragmentManager.findFragmentByTag("ad"));
        assertEquals(0, container.getChildCount());
    }
}
