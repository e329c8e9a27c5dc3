/*
 * Holds the data behind UsageAdapter and flattens it into the ordered row list that the adapter
 * displays: picker, chart, sum and time rows, then app rows or daily rows depending on the view
 * mode. Setters store new data, then either rebuild the whole list or patch a single item, and
 * always notify the adapter. The mobile and wifi flags pick which labelled dataset of the raw
 * chart data is shown and which mode each app entry gets. The constructor builds the list at once,
 * so the adapter is notified before it has received this manager.
 */
package me.galnetra.android.powerstatus;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.galnetra.android.powerstatus.data.AppUsage;
import me.galnetra.android.powerstatus.data.DailyUsage2;
import me.galnetra.android.powerstatus.pro.R;

public class UsageDataManager {

    public static int VIEW_DAILY = 0;
    public static int VIEW_APPS = 1;

    private final Context context;
    private final int period;
    private final UsageAdapter adapter;

    /**
     * setViewMode only stores the mode; the list changes on the next rebuild.
     */
    private int viewMode = VIEW_APPS;
    private List<AppUsage> appEntries
            = new ArrayList<>();
    private List<DailyUsage2> dailyEntries = new ArrayList<>();

    private UsageAdapter.UsageItem totalItem;
    private UsageAdapter.UsageItem dailyItem;
    private UsageAdapter.UsageItem sumItem;
    private UsageAdapter.UsageItem timeItem;

    private List<UsageAdapter.UsageItem> items = new ArrayList<>();
    private boolean wifiEnabled = true;
    private boolean mobileEnabled = true;

    private BarData rawChartData = new BarData();
    private BarData chartData = new BarData();

    private long totalTraffic;
    private long totalBytes = 0;
    private long mobileBytes = 0;

    public UsageDataManager(Context context, UsageAdapter adapter, int period) {
        this.context = context;
        this.period = period;
        this.adapter = adapter;

        rebuildItems();
    }

    public long getTotalTraffic() {
        return totalTraffic;
    }

    /**
     * Patches the existing rows in place instead of rebuilding them; the picker and time rows
     * display this value.
     */
    public void setTotalTraffic(long totalTraffic) {
        this.totalTraffic = totalTraffic;
        totalItem.duration = totalTraffic;
        sumItem.duration = totalTraffic;
        timeItem.duration = totalTraffic;


        adapter.notifyDataSetChanged();
    }

    public List<UsageAdapter.UsageItem> getItems() {
        return items;
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    /**
     * A NullPointerException while rebuilding is sent to Crashlytics instead of thrown, and by
     * then wifiEnabled has already changed.
     */
    public void setWifiEnabled(boolean wifiEnabled) {
        try {
            this.wifiEnabled = wifiEnabled;
            IBarDataSet data = this.buildChartData();
            this.chartData = new BarData(data);
            rebuildItems();
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        }

    }

    public boolean isMobileEnabled() {
        return mobileEnabled;
    }

    public void setMobileEnabled(boolean mobileEnabled) {
        try {
            this.mobileEnabled = mobileEnabled;
            IBarDataSet data = this.buildChartData();
            this.chartData = new BarData(data);
            rebuildItems();
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        }
    }

    public int getPeriod() {
        return period;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * New raw data turns both filters back on and replaces only the chart row's data. Marking the
     * chart dirty makes the notify redraw it even without a list rebuild.
     */
    public void setRawChartData(BarData rawChartData) {
        this.rawChartData = rawChartData;

        mobileEnabled = true;
        wifiEnabled = true;

        IBarDataSet data = this.buildChartData();
        this.chartData = new BarData(data);
        dailyItem.chartData = this.chartData;
        adapter.invalidateChart();
        adapter.notifyDataSetChanged();
    }

    /**
     * Both filters on select the dataset labelled with the traffic string, mobile alone the data
     * string, and wifi alone the wifi string. Label matching is case sensitive. With both filters
     * off an empty dataset is returned.
     */
    public IBarDataSet buildChartData() {

        if (mobileEnabled && wifiEnabled) {
            return this.rawChartData.getDataSetByLabel(context.getString(R.string.traffic), false);
        } else if (mobileEnabled) {
            return this.rawChartData.getDataSetByLabel(context.getString(R.string.data), false);
        } else if (wifiEnabled) {
            return this.rawChartData.getDataSetByLabel(context.getString(R.string.wifi), false);
        }

        return new BarDataSet(Collections.EMPTY_LIST, "");
    }

    /**
     * Only app rows call this, and app rows exist only when appEntries has at least one entry.
     */
    public AppUsage getFirstAppEntry() {
        return appEntries.get(0);
    }

    public int indexOfDaily(DailyUsage2 entry) {
        return dailyEntries.indexOf(entry);
    }

    /**
     * Patches the sum row and notifies just its position, which equals sumItem.index because the
     * items are numbered as they are added.
     */
    public void setSumTraffic(long totalBytes, long mobileBytes) {
        sumItem.totalBytes = totalBytes;
        this.totalBytes = totalBytes;
        sumItem.mobileBytes = mobileBytes;
        this.mobileBytes = mobileBytes;

        adapter.notifyItemChanged(sumItem.index);
    }

    public void setAppEntries(List<AppUsage> data) {
        appEntries.clear();
        appEntries.addAll(data);

        rebuildItems();
    }

    public void setDailyEntries(List<DailyUsage2> data) {
        dailyEntries.clear();
        dailyEntries.addAll(data);

        rebuildItems();
    }

    /**
     * The four header rows always come first at positions 0 to 3, and index keeps each item's
     * index equal to its list position. Apps get their mode before sorting. With both filters off
     * the modes are left as they were.
     */
    private void rebuildItems() {
        items.clear();

        int index = 0;
        totalItem = UsageAdapter.UsageItem.forPicker(index++, totalTraffic);
        items.add(totalItem);

        dailyItem = UsageAdapter.UsageItem.forChart(index++, chartData);
        items.add(dailyItem);

        sumItem = UsageAdapter.UsageItem.forSum(index++, totalBytes, mobileBytes);
        items.add(sumItem);

        timeItem = UsageAdapter.UsageItem.forTime(index++, totalTraffic);
        items.add(timeItem);

        if (viewMode == VIEW_APPS) {
            // Mode: 2 = mobile and wifi, 0 = mobile only, 1 = wifi only
            for (int i = 0; i < appEntries.size(); i++) {
                AppUsage record = appEntries.get(i);
                if (mobileEnabled && wifiEnabled) {
                    record.setMode(2);
                } else if (mobileEnabled) {
                    record.setMode(0);
                } else if (wifiEnabled) {
                    record.setMode(1);
                }
            }

            // Sorting the manager's own list in place decides which entry getFirstAppEntry returns
            // as the scaling reference for the progress bars.
            Collections.sort(appEntries);

            for (AppUsage entry : appEntries) {
                // Apps with no traffic in the current mode get no row but stay in appEntries.
                if (entry.getTraffic() <= 0) {
                    continue;
                }

                items.add(UsageAdapter.UsageItem.forApp(index++, entry));
            }
        } else {
            for (DailyUsage2 entry : dailyEntries) {
                items.add(UsageAdapter.UsageItem.forDaily(index++, entry));
            }
        }

        adapter.notifyDataSetChanged();
    }
}
