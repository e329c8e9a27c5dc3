/*
 * Builds the notification editor. Nine draggable info items are placed into two drop rows
 * following the saved title and info patterns. The screen also has an icon-style check box, a
 * spinner for the month start day, and a dialog for correcting this month's mobile data. Layout
 * changes are stored only when saveSettings runs. It joins each row's item types into a
 * space-separated pattern, stores the patterns together with the icon style and start day, and
 * then sends each changed key to the service through the ServiceConnector. startService must run
 * before saveSettings, saveMonthData or stopService, because all three use notifier.
 */
package me.galnetra.android.powerstatus;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.List;

import me.galnetra.android.powerstatus.data.DailyUsage2;
import me.galnetra.android.powerstatus.data.DailyUsage2Columns;
import me.galnetra.android.powerstatus.pro.R;

public class NotificationEditView extends BaseFragmentView{
    private DragTargetLayout line1Layout, line2Layout;
    private ImageView iconView;
    private DraggableText netSpeedText;
    private DraggableText trafficDayText;
    private DraggableText trafficDayDataText;
    private DraggableText trafficWifiText;
    private DraggableText upDownSpeedText;
    private DraggableText netNameText;
    private DraggableText dataFreeText;
    private DraggableText ipText;
    private DraggableText monthDataText;
    /**
     * Null until startService runs. Each call creates and binds a new connector, and stopService
     * unbinds it.
     */
    ServiceConnector notifier;
    private CheckBox iconStyleCheck;
    private Button editBuyButton;
    private Button setMonthDataButton;
    private Spinner daySpinner;

    public NotificationEditView(NotificationEditFragment p, LayoutInflater inflater, @Nullable ViewGroup container) {
        super(p, inflater, container);
    }

    public void startService(){
        notifier = new ServiceConnector(getActivity());
        notifier.bind();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        line1Layout = view.findViewById(R.id.line1);
        line2Layout = view.findViewById(R.id.line2);
        editBuyButton = view.findViewById(R.id.edit_buy);

        if ("paid".equals("google")){
            view.findViewById(R.id.edit_preview_notice).setVisibility(View.VISIBLE);
        }

        iconView = view.findViewById(R.id.icon);
        netSpeedText = view.findViewById(R.id.noti_info_netspeed);
        trafficDayText = view.findViewById(R.id.noti_info_traffic_day);
        trafficDayDataText = view.findViewById(R.id.noti_info_traffic_day_data);
        trafficWifiText = view.findViewById(R.id.noti_info_traffic_day_wifi);
        upDownSpeedText = view.findViewById(R.id.noti_info_up_down_speed);
        netNameText = view.findViewById(R.id.noti_info_netname);
        ipText = view.findViewById(R.id.noti_info_ip);
        monthDataText = view.findViewById(R.id.noti_info_month_data);
        dataFreeText = view.findViewById(R.id.noti_info_data_free);
        iconStyleCheck = view.findViewById(R.id.iconStyle);
        setMonthDataButton = view.findViewById(R.id.setMonthData);
        daySpinner = view.findViewById(R.id.daySpinner);

        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.O_MR1)) {
            view.findViewById(R.id.netname_permission_tip).setVisibility(View.VISIBLE);
        }

        // These tokens must match the cases in findTextByTag, which turns saved pattern entries
        // back into these views.
        ipText.setTag("ip");
        netSpeedText.setTag("speed");
        netNameText.setTag("netname");
        trafficDayText.setTag("traffic");
        trafficDayDataText.setTag("traffic_data");
        trafficWifiText.setTag("traffic_wifi");
        upDownSpeedText.setTag("updown");
        monthDataText.setTag("month");
        dataFreeText.setTag("free");

        // The listener is attached before setChecked, so a saved true value immediately renders
        // the preview icon and label. If the saved value is false, the box is already unchecked,
        // so no change fires and the layout's own icon and label stay.
        iconStyleCheck.setOnCheckedChangeListener((buttonView, isChecked) -> updateIconStyle(buttonView, isChecked));
        boolean notiUpDown = AppPrefs.getBoolean2(view.getContext(), R.string.pref_noti_up_down_key, false);
        iconStyleCheck.setChecked(notiUpDown);

        ViewGroup parent = (ViewGroup) iconStyleCheck.getParent();
        // The style row is shown only on Android 6.0 and later, except on Samsung devices running
        // exactly 6.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && AppUtils.isSamsung()) {
                parent.setVisibility(View.GONE);
            }else {
                parent.setVisibility(View.VISIBLE);
            }
        } else {
            parent.setVisibility(View.GONE);
        }

        editBuyButton.setOnClickListener((v)-> onBuyClicked(v));
        setMonthDataButton.setOnClickListener((v)-> onMonthDataClicked(v));

        // The instance initializer fills the adapter with days 1 to 31, so position p holds day p
        // + 1. That is why the saved start day is selected at day - 1; for example, day 15 is at
        // position 14.
        daySpinner.setAdapter(new ArrayAdapter<Integer>(getActivity(),
                android.R.layout.simple_list_item_1) {
            {
                for (int i = 0; i < 31; i++) {
                    add(i + 1);
                }
            }
        });
        daySpinner.setSelection(AppPrefs.getMonthStartDay(getActivity()) - 1);

        // Runs after the tags are set, since the patterns are resolved to views through
        // findTextByTag.
        loadLine1Items();
        loadLine2Items();
    }

    private void updateIconStyle(CompoundButton buttonView, boolean isChecked) {
        if (isChecked){
            iconStyleCheck.setText(R.string.up_and_down);
            SpeedIconRenderer renderer = new SpeedIconRenderer(getActivity());
            // Fixed sample values render a preview only. The boolean chooses the split up/down
            // style or the total style.
            iconView.setImageBitmap(renderer.renderIcon(88_000L, 200_000L, true));
        }else {
            iconStyleCheck.setText(R.string.total);
            SpeedIconRenderer renderer = new SpeedIconRenderer(getActivity());
            iconView.setImageBitmap(renderer.renderIcon(88_000L, 200_000L, false));
        }
    }

    private void onBuyClicked(View view) {
        openMarketPage();
    }

    private void onMonthDataClicked(View view) {
        showMonthDataDialog();
    }

    private void showMonthDataDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(getActivity(), R.layout.dialog_edit_month, null);
        EditText inputText = dialogView.findViewById(R.id.edit_month_data);
        builder.setView(dialogView);
        // The EditText is captured so that saveMonthData reads its text when Save is pressed.
        builder.setPositiveButton(R.string.action_save, (dialog, which) -> saveMonthData(inputText, dialog, which));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> doNothing(dialog, which));
        builder.setTitle(R.string.adjust_month_data);
        builder.show();
    }

    private void saveMonthData(EditText inputText, DialogInterface dialog, int which) {
        String input = inputText.getText().toString();
        try {
            float inputFloat = Float.parseFloat(input);
            if (inputFloat < 0) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.input_error, Toast.LENGTH_SHORT).show();
            } else {
                // The input is scaled by 1024 × 1024. For example, 1.5 becomes 1,572,864, the unit
                // that getMobileBytes is summed in below.
                long targetData = (long) (inputFloat * 1024 * 1024);
                androidx.core.util.Pair<Long, Long> monthRange = ServiceCore.getMonthRange(AppPrefs.getMonthStartDay(getActivity()));
                // Loads DailyUsage2 rows through the content provider, filtered on DATE against
                // the first value of the month range that the configured start day gives.
                List<DailyUsage2> dailyUsages = com.raizlabs.android.dbflow.structure.b.b.a(DailyUsage2.CONTENT_URI,
                        DailyUsage2.class,
                        com.raizlabs.android.dbflow.e.b.e.a(DailyUsage2Columns.DATE.b(monthRange.first)), null);
                // If the entered total is 1,572,864 and the rows sum to 1,000,000, the offset
                // stored below is 572,864. If more has been recorded than entered, the offset is
                // negative.
                long monthRealData = 0;
                for (DailyUsage2 usage : dailyUsages) {
                    monthRealData += usage.getMobileBytes();
                }
                // The offset is keyed by calendar year and zero-based month, not by the start-day
                // range used for the query.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                // The offset makes this month's recorded usage add up to the entered amount
                AppPrefs.setMonthDataOffset(getActivity(), year, month, targetData - monthRealData);
                // The key is the prefix followed by the year and the zero-based month concatenated
                // with no separator, so month index 11 appends "11" right after the year.
                notifier.sendKey("KEY_MONTH_DATA_OFFSET" + year + month);
                Toast.makeText(getActivity().getApplicationContext(), R.string.saved, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        } catch (Exception e) {
            // Empty or non-numeric input throws from parseFloat and ends up here, as does any
            // failure in the query or the send. If the failure comes after the offset was stored,
            // the stored offset stays.
            Toast.makeText(getActivity().getApplicationContext(), R.string.input_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the store listing through a market: URI, handled by whichever app claims that scheme.
     */
    public void openMarketPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=me.galnetra.android.powerstatus.pro"));
        getActivity().startActivity(intent);
    }

    public void saveSettings() {
        // Each row becomes its children's item-type tags in order, joined by single spaces. Three
        // children give three tokens with no trailing space, because the separator is skipped
        // after the last child. An empty row gives an empty string.
        String title = "";
        for (int i = 0; i < line1Layout.getChildCount(); i++) {
            title += line1Layout.getChildAt(i).getTag(R.id.key_noti_item_type);
            if (i != line1Layout.getChildCount() - 1) {
                title += " ";
            }
        }
        String info = "";
        for (int i = 0; i < line2Layout.getChildCount(); i++) {
            info += line2Layout.getChildAt(i).getTag(R.id.key_noti_item_type);
            if (i != line2Layout.getChildCount() - 1) {
                info += " ";
            }
        }
        AppPrefs.setNotiTitlePattern(getActivity(), title);
        AppPrefs.setNotiInfoPattern(getActivity(), info);
        boolean newUpDown = iconStyleCheck.isChecked();
        AppPrefs.setNotiUpDown(getActivity(), newUpDown);
        // The spinner always holds 31 Integer items, so the selected item unboxes to a day from 1
        // to 31.
        int monthStartDay = (int) daySpinner.getSelectedItem();
        AppPrefs.setMonthStartDay(getActivity(), monthStartDay);

        // The keys are sent only after every preference is written, so each key names a value that
        // is already stored.
        notifier.sendKey("KEY_NOTI_TITLE_PATTERN");
        notifier.sendKey("KEY_NOTI_INFO_PATTERN");
        notifier.sendKey(getString2(R.string.pref_noti_up_down_key));
        notifier.sendKey("KEY_MONTH_START_DAY");
    }

    private void loadLine1Items() {
        // A token with no matching case gives null from findTextByTag, and that null is passed to
        // addItem as is. refresh runs once, after all items are added.
        for (String item : AppPrefs.getNotiTitlePattern(getActivity())) {
            line1Layout.addItem(findTextByTag(item));
        }
        line1Layout.refresh();
    }

    private void loadLine2Items() {
        for (String item : AppPrefs.getNotiInfoPattern(getActivity())) {
            line2Layout.addItem(findTextByTag(item));
        }
        line2Layout.refresh();
    }

    /**
     * Reverse of the tags set in onViewCreated. Any other token returns null, and a null string
     * throws NullPointerException at the switch.
     */
    private DraggableText findTextByTag(String item) {
        switch (item) {
            case "ip":
                return ipText;
            case "speed":
                return netSpeedText;
            case "netname":
                return netNameText;
            case "traffic":
                return trafficDayText;
            case "updown":
                return upDownSpeedText;
            case "month":
                return monthDataText;
            case "free":
                return dataFreeText;
            case "traffic_data":
                return trafficDayDataText;
            case "traffic_wifi":
                return trafficWifiText;
        }
        return null;
    }

    /**
     * Unbinds the connector created by startService, which must have run first.
     */
    public void stopService() {
        notifier.unbind();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_notification_edit;
    }

    /**
     * Negative-button handler. The AlertDialog closes itself after any button click, so the body
     * is empty.
     */
    private static void doNothing(DialogInterface dialog, int which){

    }
}
