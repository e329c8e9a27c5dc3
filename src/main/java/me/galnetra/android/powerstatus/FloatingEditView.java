/*
 * Editor for the floating speed window's appearance. The constructor loads stored values into a
 * Settings2 draft, and onViewCreated wires each control so a change updates the draft and the live
 * FloatingSpeedLayout preview together; nothing reaches storage until saveSettings. A
 * ServiceConnector bound by startSpeedMonitor feeds real speeds into the preview through
 * onTrafficUpdate and carries preference keys to the service on save, so startSpeedMonitor must
 * precede saveSettings and stopSpeedMonitor. Radius and scale are edited in drop-down seek-bar
 * popups that share this view as their listener.
 */
package me.galnetra.android.powerstatus;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.colorpicker.ColorPanelView;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;

import me.galnetra.android.powerstatus.pro.R;

public class FloatingEditView extends BaseFragmentView<FloatingEditFragment> implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ServiceConnector.TrafficListener {


    ColorPanelView backgroundColorPanel;
    ColorPanelView textColorPanel;
    FloatingSpeedLayout floatingPreview;
    ServiceConnector speedMonitor;

    private final Settings2 settings = new Settings2();

    private TextView textColorText;
    private TextView backgroundColorText;
    private CheckBox showUpSpeedCheckBox;
    private CheckBox lightBgCheckBox;
    private Button radiusSizeButton;
    /**
     * Kept so the fragment can close the popup on pause; each open replaces it.
     */
    private PopupWindow radiusPopup;
    private CheckBox showIconCheckBox;
    private Button textAlignmentButton;
    /**
     * Backdrop behind the preview, switched by the light-background checkbox to judge readability;
     * it is never saved.
     */
    private View testBackground;
    private PopupWindow scalePopup;
    private Button scaleSizeButton;

    public FloatingEditView(FloatingEditFragment fragment, LayoutInflater inflater, ViewGroup container) {
        super(fragment, inflater, container);

        // Runs during onCreateView, so getActivity() already returns the attached activity; the
        // up-speed flag is read by a string-resource key with default false, while the other
        // values come from dedicated AppPrefs getters.
        settings.showUpSpeed = AppPrefs.getBoolean2(getActivity(), R.string.pref_floating_show_up_key, false);
        settings.backgroundColor = AppPrefs.getFloatingBgColor(getActivity());
        settings.textColor = AppPrefs.getFloatingTextColor(getActivity());
        settings.backgroundRadius = AppPrefs.getFloatingBgRadius(getActivity());
        settings.showIcon = AppPrefs.isFloatingShowIcon(getActivity());
        settings.textAlignment = AppPrefs.getFloatingTextAlignment(getActivity());
        settings.windowScale = AppPrefs.getFloatingScale(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initialize floating preview
        floatingPreview = view.findViewById(R.id.floatingDemo);
        floatingPreview.setUpSpeedShow(settings.showUpSpeed);
        // Zero speeds are shown until the service sends its first traffic update.
        floatingPreview.setSpeed(0L, 0L);
        floatingPreview.setBackgroundRadius(settings.backgroundRadius);
        floatingPreview.setBackgroundColor(settings.backgroundColor);

        // initialize background color picker
        backgroundColorPanel = view.findViewById(R.id.backgroundColorPicker);
        backgroundColorPanel.setOnClickListener(this);
        backgroundColorPanel.setColor(settings.backgroundColor);

        // initialize text color picker
        textColorPanel = view.findViewById(R.id.textColorPicker);
        textColorPanel.setOnClickListener(this);
        textColorPanel.setColor(settings.textColor);

        // initialize background color text
        backgroundColorText = (TextView) view.findViewById(R.id.backgroundColorText);
        backgroundColorText.setText(AppUtils.formatColor(backgroundColorPanel.getColor()));

        // initialize text color text
        textColorText = (TextView) view.findViewById(R.id.textColorText);
        textColorText.setText(AppUtils.formatColor(textColorPanel.getColor()));

        // initialize showUpSpeed checkbox
        showUpSpeedCheckBox = (CheckBox) view.findViewById(R.id.showUpSpeed);
        showUpSpeedCheckBox.setChecked(settings.showUpSpeed);
        showUpSpeedCheckBox.setOnCheckedChangeListener(this::onShowUpSpeedChanged);

        // initialize light background checkbox
        testBackground = view.findViewById(R.id.testBg);
        lightBgCheckBox = (CheckBox) view.findViewById(R.id.lightBg);
        // The light-background toggle is not restored from settings and only changes the backdrop
        // and its own text color.
        lightBgCheckBox.setOnCheckedChangeListener(this::onLightBgChanged);

        // setup background radius setting
        radiusSizeButton = view.findViewById(R.id.radiusSize);
        radiusSizeButton.setText(String.format("%d", settings.backgroundRadius));
        radiusSizeButton.setOnClickListener(this);
        // setup window scale setting
        scaleSizeButton = view.findViewById(R.id.scaleSize);
        scaleSizeButton.setText(formatScale(settings.windowScale));
        scaleSizeButton.setOnClickListener(this);

        showIconCheckBox = (CheckBox) view.findViewById(R.id.showIcon);
        showIconCheckBox.setChecked(settings.showIcon);
        showIconCheckBox.setOnCheckedChangeListener(this::onShowIconChanged);

        textAlignmentButton = (Button) view.findViewById(R.id.textAlignment);
        // alignmentLabelResId maps the stored index 0, 1 or anything else to left, center or
        // right, the order the alignment dialog lists them in.
        textAlignmentButton.setText(alignmentLabelResId(settings.textAlignment));
        textAlignmentButton.setOnClickListener(this);

    }

    private void onShowUpSpeedChanged(CompoundButton button, boolean checked) {
        floatingPreview.setUpSpeedShow(checked);
        settings.showUpSpeed = checked;
    }

    private void onShowIconChanged(CompoundButton button, boolean checked) {
        floatingPreview.setShowIcon(checked);
        settings.showIcon = checked;
    }

    /**
     * Light mode pairs a white backdrop with dark-gray label text; otherwise the backdrop is
     * transparent and the label white.
     */
    private void onLightBgChanged(CompoundButton button, boolean checked) {
        testBackground.setBackgroundColor(checked ? Color.WHITE : Color.TRANSPARENT);
        lightBgCheckBox.setTextColor(checked ? Color.DKGRAY : Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        // Every clickable control registers this view as its listener, so dispatch is by view id;
        // ids not listed are ignored.
        switch (v.getId()) {
            case R.id.backgroundColorPicker:
                showBackgroundColorPicker();
                break;
            case R.id.textColorPicker:
                showTextColorPicker();
                break;

            case R.id.radiusSize:
                showRadiusPopup();
                break;
            case R.id.textAlignment:
                showAlignmentDialog();
                break;
            case R.id.scaleSize:
                showScalePopup();
                break;
        }
    }


    /**
     * The listener is set before bind(), so updates arriving as soon as the connection is made
     * already reach the preview.
     */
    public void startSpeedMonitor() {
        speedMonitor = new ServiceConnector(getActivity());
        speedMonitor.setTrafficListener(this);
        speedMonitor.bind();
    }

    @Override
    public void onTrafficUpdate(long speedUp, long speedDown) {
        floatingPreview.setSpeed(speedUp, speedDown);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Both popups share this listener, so the seek bar id tells them apart: the id seekbar
        // drives the radius, and any seek bar with another id is treated as the scale control.
        switch (seekBar.getId()) {
            case R.id.seekbar:
                Log.d("FloatingEditUI", "Radius onProgressChanged: " + progress);
                // Progress is used directly as the radius, so the radius range equals the seek
                // bar's range.
                settings.backgroundRadius = progress;
                radiusSizeButton.setText(String.format("%d", progress));
                floatingPreview.setBackgroundRadius(progress);
                break;
            default:
                Log.d("FloatingEditUI", "Radius onProgressChanged: " + progress);
                // Progress goes through progressToScale, so 25 becomes 0.75 and 75 becomes 1.5,
                // and the button shows it with one decimal.
                settings.windowScale = progressToScale(progress);
                scaleSizeButton.setText(formatScale(settings.windowScale));
                floatingPreview.setWindowScale(settings.windowScale);
                break;

        }

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    /**
     * Every draft value is written to AppPrefs first and only then is each preference key sent
     * through the connector, so values are stored by the time the keys go out; speedMonitor must
     * already exist from startSpeedMonitor.
     */
    public void saveSettings() {
        AppPrefs.setFloatingBgColor(getActivity(), settings.backgroundColor);
        AppPrefs.setFloatingTextColor(getActivity(), settings.textColor);
        AppPrefs.setFloatingShowUp(getActivity(), settings.showUpSpeed);
        AppPrefs.setFloatingBgRadius(getActivity(), settings.backgroundRadius);
        AppPrefs.setFloatingShowIcon(getActivity(), settings.showIcon);
        AppPrefs.setFloatingTextAlignment(getActivity(), settings.textAlignment);
        AppPrefs.setFloatingScale(getActivity(), settings.windowScale);

        speedMonitor.sendKey("KEY_FLOATING_BG_COLOR");
        speedMonitor.sendKey("KEY_FLOATING_TEXT_COLOR");
        speedMonitor.sendKey("KEY_FLOATING_BG_RADIUS");
        speedMonitor.sendKey("KEY_FLOATING_SHOW_ICON");
        // The up-speed key comes from a string resource, as in the constructor, while the other
        // keys are literal names.
        speedMonitor.sendKey(getString2(R.string.pref_floating_show_up_key));
        speedMonitor.sendKey("KEY_FLOATING_TEXT_ALIGNMENT");
        speedMonitor.sendKey("KEY_FLOATING_SCALE");
    }

    /**
     * One decimal place, so 0.99 is shown as 1.0.
     */
    private String formatScale(float scale) {
        return String.format("%.1f", scale);
    }

    private void showTextColorPicker() {
        // The picker starts from the panel's current color with an alpha slider; only
        // onColorSelected changes anything, so dismissing keeps the previous color.
        ColorPickerDialog picker = ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setShowAlphaSlider(true)
                .setColor(textColorPanel.getColor())
                .create();
        picker.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                textColorPanel.setColor(color);
                floatingPreview.setTextColor(color);
                textColorText.setText(AppUtils.formatColor(color));
                settings.textColor = color;
            }

            @Override
            public void onDialogDismissed(int dialogId) {

            }

        });
        picker.show(getActivity().getFragmentManager(), "TextColorPicker");
    }

    /**
     * Same flow as the text picker, applied to the background panel, preview, label and draft.
     */
    private void showBackgroundColorPicker() {
        ColorPickerDialog picker = ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setShowAlphaSlider(true)
                .setColor(backgroundColorPanel.getColor())
                .create();
        picker.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                backgroundColorPanel.setColor(color);
                floatingPreview.setBackgroundColor(color);
                backgroundColorText.setText(AppUtils.formatColor(color));
                settings.backgroundColor = color;
            }

            @Override
            public void onDialogDismissed(int dialogId) {

            }

        });

        picker.show(getActivity().getFragmentManager(), "ColorPicker");
    }

    private void showAlignmentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(),
                        android.R.layout.select_dialog_item);

        // Items go in left, center, right order, so the clicked position is stored directly as
        // alignment index 0, 1 or 2.
        adapter.add(getActivity().getString(R.string.left));
        adapter.add(getActivity().getString(R.string.center));
        adapter.add(getActivity().getString(R.string.right));

        builder.setAdapter(adapter, (di, which) -> onAlignmentSelected(adapter, di, which));
        builder.show();
    }

    /**
     * The button label comes from the adapter item rather than alignmentLabelResId; both give the
     * same text for indexes 0 to 2.
     */
    private void onAlignmentSelected(ArrayAdapter<String> adapter, DialogInterface di, int which) {
        settings.textAlignment = which;
        floatingPreview.setChildrenAlignment(which);
        textAlignmentButton.setText(adapter.getItem(which));
    }

    /**
     * The listener is cleared before unbinding, so no traffic update reaches the preview during
     * teardown.
     */
    public void stopSpeedMonitor() {
        speedMonitor.setTrafficListener(null);
        speedMonitor.unbind();
    }

    /**
     * Builds a fresh popup on each open, starting at the draft radius and dropped 7 pixels below
     * the radius button; touching outside dismisses it.
     */
    public void showRadiusPopup() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final SeekBar seekBar = (SeekBar) inflater.inflate(R.layout.popup_radius_seeker, null, false);
        seekBar.setOnSeekBarChangeListener(this);
        // The listener is already attached, so with a nonzero radius this fires onProgressChanged
        // with the same value, leaving the draft unchanged.
        seekBar.setProgress(settings.backgroundRadius);

        int width = getActivity().getResources().getDimensionPixelSize(R.dimen.radius_seek_width);
        radiusPopup = new PopupWindow(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        radiusPopup.setContentView(seekBar);
        radiusPopup.setOutsideTouchable(true);
        radiusPopup.showAsDropDown(radiusSizeButton, 0, 7);
        // On dismiss the listener is removed, so the detached seek bar can no longer change the
        // draft.
        radiusPopup.setOnDismissListener(() -> clearRadiusSeekBar(seekBar));
    }

    private static void clearRadiusSeekBar(SeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(null);
    }

    private void showScalePopup() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final SeekBar seekBar = (SeekBar) inflater.inflate(R.layout.popup_scale_seeker, null, false);
        seekBar.setOnSeekBarChangeListener(this);
        // scaleToProgress inverts progressToScale, so the knob starts at the saved scale.
        seekBar.setProgress(scaleToProgress(settings.windowScale));

        int width = getActivity().getResources().getDimensionPixelSize(R.dimen.radius_seek_width);
        scalePopup = new PopupWindow(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        scalePopup.setContentView(seekBar);
        scalePopup.setOutsideTouchable(true);
        scalePopup.showAsDropDown(scaleSizeButton, 0, 7);
        scalePopup.setOnDismissListener(() -> clearScaleSeekBar(seekBar));
    }

    private static void clearScaleSeekBar(SeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(null);
    }

    /**
     * Does nothing when the popup was never opened or is already closed.
     */
    public void dismissRadiusPopup() {
        if (radiusPopup != null && radiusPopup.isShowing()) {
            radiusPopup.dismiss();
        }
    }

    public void dismissScalePopup() {
        if (scalePopup != null && scalePopup.isShowing()) {
            scalePopup.dismiss();
        }
    }

    /**
     * Inverse of progressToScale with rounding: below 1 the scale counts up from 0.5 in steps of
     * 0.01, so 0.75 gives 25; from 1 up it is scale divided by 0.02, so 1.5 gives 75.
     */
    private int scaleToProgress(float scale) {
        if (scale < 1) {
            return Math.round((scale - 0.5f) * 100);
        } else {
            return Math.round(scale / 0.02f);
        }
    }

    /**
     * Any index other than 0 or 1 falls back to the right label.
     */
    private int alignmentLabelResId(int alignment) {
        if (alignment == 0) {
            return R.string.left;
        } else if (alignment == 1){
            return R.string.center;
        } else {
            return R.string.right;
        }
    }

    /**
     * Two linear pieces meeting at progress 50: below it each step adds 0.01 to 0.5, so 0 gives
     * 0.5 and 49 gives 0.99; from 50 each step is 0.02, so 50 gives 1.0 and 100 gives 2.0.
     */
    private float progressToScale(int progress) {
        if (progress < 50) {
            return 0.5f + progress * 0.01f;
        } else {
            return 0.02f * progress;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_floating_edit;
    }

    /**
     * Mutable draft; textAlignment holds 0, 1 or 2 for left, center, right, and windowScale the
     * multiplier produced by progressToScale.
     */
    class Settings2 {
        public int backgroundColor;
        public int textColor;
        public boolean showUpSpeed;
        public int backgroundRadius;
        public boolean showIcon;
        public int textAlignment;
        public float windowScale;
    }
}
