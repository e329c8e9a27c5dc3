/*
 * Renders a usage statistics page as one flat RecyclerView list whose rows come from
 * UsageDataManager. The rows are a period picker, a bar chart, a mobile/wifi sum row and a time
 * title, followed by either per-app rows or per-period rows. Each row is a UsageItem whose
 * viewType integer selects the layout in onCreateViewHolder and the binding in onBindViewHolder: 0
 * app, 1 daily, 2 picker, 3 sum, 4 chart, 5 time. The adapter creates its data manager, and the
 * manager calls back into it with notify calls and invalidateChart whenever it rebuilds or patches
 * items. The adapter is also the click listener: the picker button goes to the host, and the
 * mobile and wifi rows toggle the manager's filters after marking the chart dirty.
 */
package me.galnetra.android.powerstatus;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import me.galnetra.android.powerstatus.data.AppUsage;
import me.galnetra.android.powerstatus.data.DailyUsage2;
import me.galnetra.android.powerstatus.pro.R;

public class UsageAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private final Activity activity;
    /**
     * Receives picker button clicks through showPicker; its picker mode also fixes the manager's
     * period.
     */
    private final StatisticsFragment2 host;
    /**
     * Owns the items list and every value the rows show; all binding reads go through it.
     */
    private UsageDataManager dataManager;
    /**
     * A chart holder showing the row's data is only rebound while this is true. It starts true so
     * the first bind fills the chart, is cleared after setData and is set again by invalidateChart.
     */
    private boolean chartDirty = true;

    /**
     * Labels for two-hour buckets, looked up by x value when a day chart has 12 entries instead of
     * hourly bars.
     */
    private List<String> hourLabels = new ArrayList<String>(){
        {
            add("0-2");
            add("2-4");
            add("4-6");
            add("6-8");
            add("8-10");
            add("10-12");

            add("12-14");
            add("14-16");
            add("16-18");
            add("18-20");
            add("20-22");
            add("22-24");
        }
    };

    /**
     * The activity is read once here, so the host must already be attached to one. The manager
     * builds its items inside its constructor and calls notifyDataSetChanged on this adapter
     * before dataManager is assigned.
     */
    public UsageAdapter(StatisticsFragment2 host){
        this.host = host;
        this.activity = host.getActivity();

        dataManager = new UsageDataManager(this.activity, this, host.getPickerMode());
    }

    /**
     * The chart layout's root view is the BarChart itself; onCreateViewHolder casts the inflated
     * view directly.
     */
    public static class ChartViewHolder extends RecyclerView.ViewHolder {
        BarChart chart;
        public ChartViewHolder(View itemView) {
            super(itemView);
            this.chart = (BarChart) itemView.findViewById(R.id.chart);
        }
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView iconView;
        TextView trafficText;
        ProgressBar progressBar;

        public AppViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.appName);
            iconView = (ImageView) itemView.findViewById(R.id.appIcon);
            trafficText = (TextView) itemView.findViewById(R.id.appTraffic);
            progressBar = (ProgressBar) itemView.findViewById(R.id.appProgress);
        }
    }

    public static class DailyViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView mobileText;
        TextView wifiText;
        TextView totalText;

        public DailyViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.colTime);
            mobileText = (TextView) itemView.findViewById(R.id.colMobile);
            wifiText = (TextView) itemView.findViewById(R.id.colWifi);
            totalText = (TextView) itemView.findViewById(R.id.colTotal);
        }
    }

    public static class PickerViewHolder extends RecyclerView.ViewHolder {
        Button selectorButton;

        public PickerViewHolder(View view) {
            super(view);
            this.selectorButton = (Button) view.findViewById(R.id.selector);
        }
    }

    public static class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public TimeViewHolder(View view) {
            super(view);
            this.titleText = (TextView) view.findViewById(R.id.titleTime);
        }
    }

    public static class SumViewHolder extends RecyclerView.ViewHolder {
        ViewGroup mobileRow;
        ViewGroup wifiRow;

        TextView mobileTotalText;
        TextView wifiTotalText;
        TextView allTotalText;

        public SumViewHolder(View itemView) {
            super(itemView);
            mobileRow = (ViewGroup) itemView.findViewById(R.id.mobile);
            wifiRow = (ViewGroup) itemView.findViewById(R.id.wifi);

            mobileTotalText = (TextView) itemView.findViewById(R.id.mobileTotal);
            wifiTotalText = (TextView) itemView.findViewById(R.id.wifiTotal);
            allTotalText = (TextView) itemView.findViewById(R.id.allTotal);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The cases mirror the viewType values set by the UsageItem factory methods.
        switch (viewType) {
            case 0:
                View appView = inflater.inflate(R.layout.item_page_app_usage, parent, false);
                return new AppViewHolder(appView);
            case 1:
                View dailyView = inflater.inflate(R.layout.item_page_daily_usage, parent, false);
                return new DailyViewHolder(dailyView);
            case 2:
                View pickerView = inflater.inflate(R.layout.item_page_picker, parent, false);
                return new PickerViewHolder(pickerView);
            case 3:
                View sumView = inflater.inflate(R.layout.item_page_sum, parent, false);
                return new SumViewHolder(sumView);
            case 4:
                View chartView = inflater.inflate(R.layout.item_page_chart, parent, false);
                // Axis setup depends only on the period, which is fixed for the manager, so it
                // runs once per holder here rather than on every bind.
                configureChart((BarChart) chartView);
                return new ChartViewHolder(chartView);
            case 5:
                View timeView = inflater.inflate(R.layout.item_page_time, parent, false);
                return new TimeViewHolder(timeView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Positions map one to one onto the manager's items list, which getItemCount and
        // getItemViewType also read.
        UsageItem item = dataManager.getItems().get(position);
        long traffic;
        switch (holder.getItemViewType()) {
            case 0:
                AppViewHolder appViewHolder = (AppViewHolder) holder;
                final AppUsage entry1 = item.appEntry;

                appViewHolder.iconView.setImageDrawable(entry1.icon);
                appViewHolder.nameText.setText(entry1.label);
                appViewHolder.trafficText.setText(AppUtils.formatTraffic(entry1.getTraffic()));
                appViewHolder.itemView.setOnClickListener(view -> openAppDetails(entry1, view));

                // Bars are scaled against the first entry of the manager's sorted app list, which
                // counts as 100%. Example: first entry 200 MB, this entry 100 MB total with 50 MB
                // mobile, in mode 2, gives a progress of 25 and a secondary progress of 50.
                AppUsage first = dataManager.getFirstAppEntry();
                traffic = first.getTraffic();
                int state = first.getMode();
                // Mode 2 shows the mobile share as primary and the total as secondary, so wifi
                // appears as the band between them. Mode 0 uses only the primary bar and mode 1
                // only the secondary. The manager sets the mode from the enabled filters.
                if (state == 2) {
                    appViewHolder.progressBar.setProgress((int) (entry1.mobileTotal * 100f / traffic));
                    appViewHolder.progressBar.setSecondaryProgress((int) (entry1.getTraffic() * 100f / traffic));
                } else if (state == 0) {
                    appViewHolder.progressBar.setProgress((int) (entry1.getTraffic() * 100f / traffic));
                    appViewHolder.progressBar.setSecondaryProgress(0);
                } else if (state == 1) {
                    appViewHolder.progressBar.setProgress(0);
                    appViewHolder.progressBar.setSecondaryProgress((int) (entry1.getTraffic() * 100f / traffic));
                }

                break;
            case 1:
                DailyViewHolder dailyViewHolder = (DailyViewHolder) holder;
                DailyUsage2 dailyUsage2 = item.dailyEntry;
                // The label is built from the entry's position in the manager's daily list, not
                // from the row position, which is offset by the four header rows.
                dailyViewHolder.timeText.setText(getPeriodLabel(dataManager.indexOfDaily(dailyUsage2)));

                // A missing entry shows zero for every column; the early return acts like break
                // because nothing follows the switch.
                if (dailyUsage2 == null) {
                    dailyViewHolder.mobileText.setText(AppUtils.formatTraffic(0));
                    dailyViewHolder.wifiText.setText(AppUtils.formatTraffic(0));
                    dailyViewHolder.totalText.setText(AppUtils.formatTraffic(0));
                    return;
                }

                // The total is raised to at least the mobile figure so that wifi, taken as total
                // minus mobile, never goes negative. Example: mobile 120 and total 100 become
                // total 120 and wifi 0. The entry itself is modified.
                if (dailyUsage2.getMobileBytes() > dailyUsage2.getTotalBytes()) {
                    dailyUsage2.setTotalBytes(dailyUsage2.getMobileBytes());
                }

                dailyViewHolder.mobileText.setText(AppUtils.formatTraffic(dailyUsage2.getMobileBytes()));
                dailyViewHolder.wifiText.setText(AppUtils.formatTraffic(dailyUsage2.getTotalBytes()-dailyUsage2.getMobileBytes()));
                dailyViewHolder.totalText.setText(AppUtils.formatTraffic(dailyUsage2.getTotalBytes()));
                break;
            case 2:
                PickerViewHolder pickerViewHolder = (PickerViewHolder) holder;
                // traffic is reused here for the item's duration value, which the manager fills
                // from its total traffic.
                traffic = item.duration;

                // Period 0 formats the value as a date, 1 as month and year, and 2 as a year; any
                // other period leaves the previous text.
                switch (dataManager.getPeriod()) {
                    case 0:
                        pickerViewHolder.selectorButton.setText(AppUtils.formatDate(traffic));
                        break;
                    case 1:
                        pickerViewHolder.selectorButton.setText(AppUtils.formatMonthYear(activity, traffic));
                        break;
                    case 2:
                        pickerViewHolder.selectorButton.setText(AppUtils.formatYear(activity, traffic));
                        break;
                }
                // A value of 0 hides the button with INVISIBLE, which keeps its space in the
                // layout.
                if (traffic == 0) {
                    pickerViewHolder.selectorButton.setVisibility(View.INVISIBLE);
                } else {
                    pickerViewHolder.selectorButton.setVisibility(View.VISIBLE);
                }
                // The adapter itself is the listener; onClick tells the picker, mobile and wifi
                // views apart by their ids.
                pickerViewHolder.selectorButton.setOnClickListener(this);
                break;
            case 3:
                SumViewHolder sumViewHolder1 = (SumViewHolder) holder;
                long mobile = item.mobileBytes;
                traffic = item.totalBytes;
                // Same clamp as the daily rows. Example: total 80 with mobile 100 shows all 100,
                // mobile 100 and wifi 0.
                if (traffic <= mobile) {
                    traffic = mobile;
                }

                sumViewHolder1.mobileTotalText.setText(AppUtils.formatTraffic(mobile));
                sumViewHolder1.allTotalText.setText(AppUtils.formatTraffic(traffic));
                sumViewHolder1.wifiTotalText.setText(AppUtils.formatTraffic(traffic - mobile));

                // A disabled filter paints its row in the divider colour, while an enabled filter
                // uses that network's line colour. Clicking a row flips the filter through
                // onClick.
                if (!dataManager.isWifiEnabled()) {
                    sumViewHolder1.wifiRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.dividerLine));
                } else {
                    sumViewHolder1.wifiRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.wifiLine));
                }

                if (!dataManager.isMobileEnabled()) {
                    sumViewHolder1.mobileRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.dividerLine));
                } else {
                    sumViewHolder1.mobileRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.mobileLine));
                }

                sumViewHolder1.mobileRow.setOnClickListener(this);
                sumViewHolder1.wifiRow.setOnClickListener(this);
                break;
            case 4:
                // While the chart is clean, rebinding a holder that shows the row's data leaves it
                // as it is; a fresh holder still gets the data.
                if (!chartDirty && ((ChartViewHolder) holder).chart.getData() == item.chartData) {
                    return;
                }

                ChartViewHolder chartViewHolder = (ChartViewHolder) holder;
                BarData data = item.chartData;

                // Only the day period adjusts the x axis per bind, and only when there is at least
                // one dataset. A first dataset of exactly 12 entries is drawn as two-hour buckets
                // with rotated text labels. Any other size is drawn as hourly bars from 0 to 23
                // with default numeric labels.
                if (dataManager.getPeriod() == 0 && data.getDataSets().size() > 0) {
                    int size = data.getDataSets().get(0).getEntryCount();
                    if (size == 12) {
                        chartViewHolder.chart.getXAxis().setLabelCount(12);
                        chartViewHolder.chart.getXAxis().setLabelRotationAngle(-45f);
                        chartViewHolder.chart.getXAxis().setAxisMaximum(11f);
                        chartViewHolder.chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                            @Override
                            public String getFormattedValue(float value, AxisBase axis) {
                                // The axis maximum of 11 matches the last index of the 12 hour
                                // labels.
                                return hourLabels.get((int) value);
                            }
                        });
                    } else {
                        chartViewHolder.chart.getXAxis().setLabelCount(12);
                        chartViewHolder.chart.getXAxis().setAxisMaximum(23f);
                        // Clearing the formatter restores default numbers on a holder that was
                        // earlier bound with a 12-entry chart.
                        chartViewHolder.chart.getXAxis().setValueFormatter(null);
                    }
                }

                chartViewHolder.chart.setData(data);
                chartViewHolder.chart.invalidate();
                chartDirty = false;
                break;
            case 5:
                TimeViewHolder timeViewHolder = (TimeViewHolder) holder;
                traffic = item.duration;

                switch (dataManager.getPeriod()) {
                    case 0:
                        timeViewHolder.titleText.setText(AppUtils.formatDate(traffic));
                        break;
                    case 1:
                        timeViewHolder.titleText.setText(AppUtils.formatMonthYear(activity, traffic));
                        break;
                    case 2:
                        timeViewHolder.titleText.setText(AppUtils.formatYear(activity, traffic));
                        break;
                }

                // Same hiding rule as the picker: a value of 0 keeps the title's space but does
                // not show it.
                if (traffic == 0) {
                    timeViewHolder.titleText.setVisibility(View.INVISIBLE);
                } else {
                    timeViewHolder.titleText.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * Rows whose package name is null or empty do nothing on click; the rest open that package's
     * settings screen.
     */
    private static void openAppDetails(final AppUsage entry, View v) {
        if (TextUtils.isEmpty(entry.packageName)) {
            return;
        }

        AppUtils.openAppSettings(v.getContext(), entry.packageName);
    }

    @Override
    public int getItemCount() {

        return dataManager.getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must return one of the values handled in onCreateViewHolder for the same item that
        // onBindViewHolder later reads.
        return dataManager.getItems().get(position)
                .viewType;
    }

    public UsageDataManager getDataManager() {
        return dataManager;
    }

    /**
     * Mobile and wifi clicks mark the chart dirty before toggling. The manager then builds new
     * chart data and rebuilds the items, so the chart row is bound again and redrawn.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selector:
                host.showPicker();
                break;
            case R.id.mobile:
                invalidateChart();
                dataManager.setMobileEnabled(!dataManager.isMobileEnabled());
                break;
            case R.id.wifi:
                invalidateChart();
                dataManager.setWifiEnabled(!dataManager.isWifiEnabled());
                break;
        }
    }

    /**
     * Takes the chart view itself, despite the parameter name. It turns off zooming by gesture,
     * highlighting and the right axis, and colours text white on the primary colour.
     */
    private void configureChart(BarChart data) {
        data.setPinchZoom(false);
        data.setDoubleTapToZoomEnabled(false);
        data.setDescription(null);
        data.setHighlightPerTapEnabled(false);
        data.setHighlightPerDragEnabled(false);
        data.setDrawGridBackground(false);

        data.getAxisRight().setEnabled(false);
        data.getLegend().setTextColor(Color.WHITE);

        data.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));

        YAxis leftAxis = data.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);

        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(9f);

        // Y values are byte counts, so axis labels use the same traffic formatting as the rows.
        leftAxis.setValueFormatter((value, axis) -> formatAxisValue(value, axis));

        XAxis xAxis = data.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAxisLineWidth(0f);

        // Period 0 spans hours 0 to 23. Period 1 starts at 0 with integer day labels. Period 2
        // spans 0 to 12 with integer month labels. In periods 1 and 2 the label at 0 is blank.
        switch (dataManager.getPeriod()) {
            case 0:
                xAxis.setAxisMaximum(23f);
                break;
            case 1:
                xAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        return value == 0 ? "" : String.valueOf((int)value);
                    }
                });
                xAxis.setAxisMinimum(0.0f);
                break;
            case 2:
                xAxis.setAxisMinimum(0.0f);
                xAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        return value == 0 ? "" : String.valueOf((int)value);
                    }
                });
                xAxis.setAxisMaximum(12f);
                break;
        }

        leftAxis.setDrawLimitLinesBehindData(true);

        ViewPortHandler vph = data.getViewPortHandler();
        // A maximum Y scale of 1 blocks vertical zoom, while the X axis can be stretched to at
        // most twice its width.
        vph.setMaximumScaleY(1.0f);
        vph.setMaximumScaleX(2.0f);
    }

    private static String formatAxisValue(float value, AxisBase axis) {
        return AppUtils.formatTraffic((long) value);
    }

    /**
     * Turns a zero-based index into a row label for the current period. Example: i = 3 gives the
     * hour_duration format filled with 3 and 4 for period 0, and the date_duration format filled
     * with 4 for period 1. For period 2 it gives the default locale's fourth month name. Any other
     * period yields an empty string.
     */
    private String getPeriodLabel(int i) {
        switch (dataManager.getPeriod()) {
            case 0:
                return String.format(activity.getString(R.string.hour_duration), i, i + 1);
            case 1:
                return String.format(activity.getString(R.string.date_duration), i + 1);
            case 2:
                DateFormatSymbols symbol = new DateFormatSymbols();
                String[] months = symbol.getMonths();
                return months[i];
        }

        return "";
    }

    /**
     * Called by onClick and by the manager's setRawChartData so the next bind of the chart row is
     * not skipped.
     */
    public void invalidateChart() {
        chartDirty = true;
    }

    /**
     * One list row. Only the fields that match viewType are filled, and index holds the row's
     * position in the manager's list, assigned in order as items are built.
     */
    public static class UsageItem {
        public int viewType;
        public int index;
        public AppUsage appEntry;
        public DailyUsage2 dailyEntry;
        public long duration;
        public BarData chartData;
        public long mobileBytes;
        public long totalBytes;

        public static UsageItem forChart(int i, BarData chartData) {
            UsageItem usageItem = new UsageItem();
            usageItem.index = i;
            usageItem.viewType = 4;
            usageItem.chartData = chartData;

            return usageItem;
        }

        public static UsageItem forApp(int i, AppUsage appEntry) {
            UsageItem usageItem = new UsageItem();
            usageItem.index = i;
            usageItem.viewType = 0;
            usageItem.appEntry = appEntry;

            return usageItem;
        }

        public static UsageItem forDaily(int i, DailyUsage2 entry) {
            UsageItem usageItem = new UsageItem();
            usageItem.index = i;
            usageItem.viewType = 1;
            usageItem.dailyEntry = entry;

            return usageItem;
        }

        public static UsageItem forPicker(int i, long duration) {
            UsageItem usageItem = new UsageItem();
            usageItem.index = i;
            usageItem.viewType = 2;
            usageItem.duration = duration;

            return usageItem;
        }

        public static UsageItem forTime(int i, long duration) {
            UsageItem usageItem = new UsageItem();
            usageItem.index = i;
            usageItem.viewType = 5;
            usageItem.duration = duration;

            return usageItem;
        }

        /**
         * Takes the overall total before the mobile bytes; the sum row derives wifi as their
         * difference.
         */
        public static UsageItem forSum(int i, long all, long mobile) {
            UsageItem usageItem = new UsageItem();
            usageItem.index = i;
            usageItem.viewType = 3;
            usageItem.mobileBytes = mobile;
            usageItem.totalBytes = all;

            return usageItem;
        }
    }


}
