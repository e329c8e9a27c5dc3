/*
 * Robolectric tests for the floating-window and notification editor screens. Before each test,
 * bindService creates the real NotificationListener service and registers a forwarding Messenger
 * as the binder any bind to that service receives. The forwarder records the "key" of every what
 * == 0 message and passes a copy on to the service, so tests can check which preference keys an
 * editor sent and in what order. Tests drive controls through clicks, popups and dialogs, idling
 * the main looper after each, save with OK or Cancel, then compare AppPrefs and the recorded keys.
 */
package me.galnetra.android.powerstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;

import com.jrummyapps.android.colorpicker.ColorPickerDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import me.galnetra.android.powerstatus.data.DailyUsage2;
import me.galnetra.android.powerstatus.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The keys the editors sent to the service, in order. */
    private final List<String> keys = new ArrayList<>();

    /** Binds the speed service as ServiceConnector does, noting each key on its way there. */
    @Before
    public void bindService() {
        // Fixed counters of 1000 bytes each give the speed readings a known base; the first
        // floating test adds 300 * 1024 received bytes on top.
        ShadowTrafficStats.setTotalTxBytes(1000);
        ShadowTrafficStats.setTotalRxBytes(1000);
        Intent intent = new Intent(app, NotificationListener.class);
        Messenger service = new Messenger(
                Robolectric.buildService(NotificationListener.class, intent).create().get().onBind(intent));
        Messenger noting = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 0 messages are recorded, and their obj must be a Bundle holding
                // "key"; other messages pass through unrecorded.
                if (msg.what == 0) {
                    keys.add(((Bundle) msg.obj).getString("key"));
                }
                try {
                    // A copy is sent, since the original is still in use by this dispatch and
                    // sending an in-use message throws.
                    service.send(Message.obtain(msg));
                } catch (RemoteException e) {
                    // A failed send becomes a test failure rather than a silently dropped message.
                    throw new AssertionError(e);
                }
            }
        });
        // Robolectric then hands the forwarder's binder to any bindService for
        // NotificationListener, so the editors reach the service only through it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationListener.class), noting.getBinder());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after setup lets work posted during creation run before a test reads any views.
     */
    private static <T extends Activity> T start(Class<T> host) {
        T activity = Robolectric.buildActivity(host).setup().get();
        idle();
        return activity;
    }

    /** Save from the toolbar's options menu, then OK or Cancel in the dialog. */
    private static void save(Activity activity, int button) {
        activity.<Toolbar>findViewById(R.id.toolbar).findViewById(R.id.action_save).performClick();
        idle();
        // The confirmation is the most recently shown dialog.
        click(button);
    }

    /**
     * Presses a DialogInterface BUTTON_ constant on the latest AlertDialog, then idles so its
     * handler's posted work completes.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Opens a color picker, finds its dialog by tag in the platform FragmentManager, sets the
     * color as if picked and confirms with the positive button.
     */
    private static void pickColor(Activity activity, int picker, String tag, int color) {
        activity.findViewById(picker).performClick();
        idle();
        ColorPickerDialog dialog = (ColorPickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
        dialog.onColorChanged(color);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private SeekBar popupSeekBar(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // The popup just opened is the latest one, and its content view is the SeekBar itself.
        return (SeekBar) shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void floatingEditorPreviewsTheLiveSpeedAndEachControlAndSavesOnOk() {
        FloatingEditActivity activity = start(FloatingEditActivity.class);
        FloatingSpeedLayout preview = activity.findViewById(R.id.floatingDemo);
        TextView up = (TextView) preview.getChildAt(0);
        TextView down = (TextView) preview.getChildAt(1);
        // Text before any traffic, used to show that the preview changes.
        String still = down.getText().toString();

        // 300 * 1024 more received bytes and one second of looper time make the download speed
        // read "300KB/s", so the preview updates within a second and counts 1024 bytes to a KB.
        ShadowTrafficStats.setTotalRxBytes(1000 + 300 * 1024);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(still.equals(down.getText().toString()));
        assertEquals("300KB/s", down.getText().toString());

        pickColor(activity, R.id.backgroundColorPicker, "ColorPicker", 0x80112233);
        assertEquals("#80112233", text(activity, R.id.backgroundColorText));
        // The color text shows ARGB as upper-case #AARRGGBB, and the preview's GradientDrawable
        // takes the same value.
        assertEquals(0x80112233, ((GradientDrawable) preview.getBackground()).getColor().getDefaultColor());
        pickColor(activity, R.id.textColorPicker, "TextColorPicker", 0xFF00FF00);
        assertEquals("#FF00FF00", text(activity, R.id.textColorText));
        assertEquals(0xFF00FF00, down.getCurrentTextColor());

        popupSeekBar(activity, R.id.radiusSize).setProgress(12);
        assertEquals("12", text(activity, R.id.radiusSize));
        // The radius is in dp: progress 12 times the display density gives the corner radius in
        // pixels.
        assertEquals(12 * app.getResources().getDisplayMetrics().density,
                ((GradientDrawable) preview.getBackground()).getCornerRadius(), 0.01);
        float size = down.getTextSize();
        // Progress 100 gives scale 2.0, which doubles the text size measured before.
        popupSeekBar(activity, R.id.scaleSize).setProgress(100);
        assertEquals("2.0", text(activity, R.id.scaleSize));
        assertEquals(2 * size, down.getTextSize(), 0.01);

        activity.findViewById(R.id.textAlignment).performClick();
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 2 picks the third entry, "right"; it is saved below as alignment 2 and shows as
        // RIGHT gravity.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        idle();
        assertEquals(app.getString(R.string.right), text(activity, R.id.textAlignment));
        assertEquals(Gravity.RIGHT, down.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // The up speed starts hidden; showUpSpeed reveals it, and showIcon prefixes the down text
        // with the arrow U+2193.
        assertEquals(View.GONE, up.getVisibility());
        activity.findViewById(R.id.showUpSpeed).performClick();
        assertEquals(View.VISIBLE, up.getVisibility());
        activity.findViewById(R.id.showIcon).performClick();
        assertTrue(down.getText().toString().startsWith("\u2193"));

        save(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0x80112233, AppPrefs.getFloatingBgColor(app));
        assertEquals(0xFF00FF00, AppPrefs.getFloatingTextColor(app));
        assertEquals(12, AppPrefs.getFloatingBgRadius(app));
        assertEquals(2.0f, AppPrefs.getFloatingScale(app), 0.001);
        assertEquals(2, AppPrefs.getFloatingTextAlignment(app));
        assertTrue(AppPrefs.getBoolean2(app, R.string.pref_floating_show_up_key, false));
        assertTrue(AppPrefs.isFloatingShowIcon(app));
        // One key per changed setting, in the order the editor sends them; the show-up key comes
        // from a string resource, the others are literals.
        assertEquals(Arrays.asList("KEY_FLOATING_BG_COLOR", "KEY_FLOATING_TEXT_COLOR", "KEY_FLOATING_BG_RADIUS",
                "KEY_FLOATING_SHOW_ICON", app.getString(R.string.pref_floating_show_up_key),
                "KEY_FLOATING_TEXT_ALIGNMENT", "KEY_FLOATING_SCALE"), keys);
        // OK also finishes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floatingEditorCancelKeepsTheOldValues() {
        FloatingEditActivity activity = start(FloatingEditActivity.class);
        popupSeekBar(activity, R.id.radiusSize).setProgress(30);
        activity.findViewById(R.id.showIcon).performClick();

        save(activity, DialogInterface.BUTTON_NEGATIVE);
        // Cancel leaves the radius at 2 and the icon off as they were on a fresh start, sends no
        // key, and keeps the editor open.
        assertEquals(2, AppPrefs.getFloatingBgRadius(app));
        assertFalse(AppPrefs.isFloatingShowIcon(app));
        assertTrue(keys.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void reopeningTheScalePopupKeepsTheSavedScale() {
        FloatingEditActivity activity = start(FloatingEditActivity.class);
        popupSeekBar(activity, R.id.scaleSize).setProgress(30);
        save(activity, DialogInterface.BUTTON_POSITIVE);
        float saved = AppPrefs.getFloatingScale(app);

        FloatingEditActivity again = start(FloatingEditActivity.class);
        // A new editor reopens the popup at the saved progress 30, and saving it unchanged keeps
        // exactly the same scale, so the progress-to-scale conversion round-trips.
        assertEquals(30, popupSeekBar(again, R.id.scaleSize).getProgress());
        save(again, DialogInterface.BUTTON_POSITIVE);
        assertEquals(saved, AppPrefs.getFloatingScale(app), 0f);
    }

    /**
     * Reads the type tag of each item in a line, left to right.
     */
    private static List<String> types(DragTargetLayout line) {
        List<String> types = new ArrayList<>();
        for (int i = 0; i < line.getChildCount(); i++) {
            types.add((String) line.getChildAt(i).getTag(R.id.key_noti_item_type));
        }
        return types;
    }

    /**
     * Sends DRAG_STARTED then DROP with the dragged view as local state; x sets where it lands, 0
     * at the front and the line's width at the end.
     */
    private static void drop(DragTargetLayout line, View item, float x) {
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            line.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setLocalState(item).build());
        }
    }

    @Test
    public void notificationEditorLoadsTheLinesAndSavesMovedItemsIconStyleAndStartDay() {
        AppPrefs.setNotiTitlePattern(app, "speed ip");
        AppPrefs.setNotiInfoPattern(app, "traffic unknown month");
        NotificationEditActivity activity = start(NotificationEditActivity.class);
        DragTargetLayout line1 = activity.findViewById(R.id.line1);
        DragTargetLayout line2 = activity.findViewById(R.id.line2);
        assertEquals(Arrays.asList("speed", "ip"), types(line1));
        assertEquals(Arrays.asList("traffic", "month"), types(line2));

        drop(line1, activity.findViewById(R.id.noti_info_month_data), 0);
        drop(line1, activity.findViewById(R.id.noti_info_netspeed), line1.getWidth());
        assertEquals(Arrays.asList("month", "ip", "speed"), types(line1));
        assertEquals(Arrays.asList("traffic"), types(line2));

        CheckBox iconStyle = activity.findViewById(R.id.iconStyle);
        // The check box text switches from total to up_and_down, and the icon preview holds a
        // bitmap.
        assertEquals(app.getString(R.string.total), iconStyle.getText().toString());
        iconStyle.performClick();
        assertEquals(app.getString(R.string.up_and_down), iconStyle.getText().toString());
        assertNotNull(((BitmapDrawable) activity.<ImageView>findViewById(R.id.icon).getDrawable()).getBitmap());
        ((Spinner) activity.findViewById(R.id.daySpinner)).setSelection(4);

        // Spinner position 4, chosen above, is saved as month start day 5.
        save(activity, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{"month", "ip", "speed"}, AppPrefs.getNotiTitlePattern(app));
        assertArrayEquals(new String[]{"traffic"}, AppPrefs.getNotiInfoPattern(app));
        assertTrue(AppPrefs.getBoolean2(app, R.string.pref_noti_up_down_key, false));
        assertEquals(5, AppPrefs.getMonthStartDay(app));
        // Four keys: title pattern, info pattern, up/down icon and month start day.
        assertEquals(Arrays.asList("KEY_NOTI_TITLE_PATTERN", "KEY_NOTI_INFO_PATTERN",
                app.getString(R.string.pref_noti_up_down_key), "KEY_MONTH_START_DAY"), keys);
        assertTrue(activity.isFinishing());
    }

    /**
     * One row per day at hour 0, with mobile and total bytes equal.
     */
    private static ContentValues usage(long date, long mobile) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("hour", 0);
        values.put("mobileBytes", mobile);
        values.put("totalBytes", mobile);
        return values;
    }

    /**
     * Opens the month data dialog, types the amount and confirms with OK.
     */
    private void enterMonthData(Activity activity, String amount) {
        activity.findViewById(R.id.setMonthData).performClick();
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_month_data)).setText(amount);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void monthDataStoresTheOffsetToTheEnteredAmountAndRejectsBadEntries() {
        Pair<Long, Long> month = ServiceCore.getMonthRange(AppPrefs.getMonthStartDay(app));
        // The row a day before the month starts falls outside the range; the two inside sum to
        // 600,000 + 400,000 = 1,000,000 bytes.
        app.getContentResolver().insert(DailyUsage2.CONTENT_URI, usage(month.first - 86_400_000L, 9_000_000));
        app.getContentResolver().insert(DailyUsage2.CONTENT_URI, usage(month.first, 600_000));
        app.getContentResolver().insert(DailyUsage2.CONTENT_URI, usage(month.first + 86_400_000L, 400_000));
        NotificationEditActivity activity = start(NotificationEditActivity.class);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int monthOfYear = now.get(Calendar.MONTH);

        // Empty, non-numeric and negative entries each toast input_error and store nothing.
        for (String bad : new String[]{"", "abc", "-1"}) {
            enterMonthData(activity, bad);
            assertEquals(app.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, AppPrefs.getMonthDataOffset(app, year, monthOfYear));
        assertTrue(keys.isEmpty());

        enterMonthData(activity, "1.5");
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        // "1.5" is read as 1.5 * 1,048,576 = 1,572,864 bytes; the stored offset is that minus the
        // 1,000,000 bytes counted this month, i.e. 572,864.
        assertEquals(1_572_864 - 1_000_000, AppPrefs.getMonthDataOffset(app, year, monthOfYear));
        // The key is KEY_MONTH_DATA_OFFSET followed by the year and the zero-based month, with no
        // separator.
        assertEquals(Arrays.asList("KEY_MONTH_DATA_OFFSET" + year + monthOfYear), keys);
    }
}
