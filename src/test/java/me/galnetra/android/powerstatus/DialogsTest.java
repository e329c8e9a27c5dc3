package me.galnetra.android.powerstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.galnetra.android.powerstatus.pro.R;

/**
 * The keep-running and ad dialogs, shown the way MainActivity's menu shows them. MainActivity does not
 * compile yet, so a plain FragmentActivity hosts them.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final FragmentManager fragmentManager = activity.getSupportFragmentManager();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepRunningDialogShowsTipsAndHidesProtectionButton() {
        KeepRunningDialog dialog = KeepRunningDialog.newInstance();
        dialog.show(fragmentManager, "keep_running");
        idle();

        assertTrue(dialog.getDialog().isShowing());
        ViewGroup root = (ViewGroup) dialog.getView();
        assertEquals(activity.getString(R.string.keep_running_tips),
                ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.viewProtection).getVisibility());
    }

    @Test
    public void adDialogShowsRefreshesAndReleasesPlaceholder() {
        AdDialogFragment dialog = AdDialogFragment.newInstance();
        dialog.show(fragmentManager, "ad");
        idle();

        Dialog window = dialog.getDialog();
        assertTrue(window.isShowing());
        View root = dialog.getView();
        FrameLayout container = root.findViewById(R.id.adContainer);
        assertEquals(1, container.getChildCount());
        View placeholder = container.getChildAt(0);
        assertEquals(activity.getString(R.string.ad_placeholder), ((TextView) placeholder).getText().toString());

        root.findViewById(R.id.refresh).performClick();
        assertEquals(1, container.getChildCount());
        assertNotSame(placeholder, container.getChildAt(0));

        root.findViewById(R.id.close).performClick();
        idle();
        assertFalse(window.isShowing());
        assertNull(fragmentManager.findFragmentByTag("ad"));
        assertEquals(0, container.getChildCount());
    }
}
