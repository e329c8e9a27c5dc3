/*
 * Loads and charts mobile and Wi-Fi traffic for the current day, month or year, chosen by
 * statisticsType, and hands the results to the StatisticsFragment2 view holder. refresh() picks a
 * loader. Each loader runs an RxJava Single that reads per-period usage either from
 * UsageRepository (when the system-API preference is on and AppUtils.hasAllPermissions holds) or
 * from DailyUsage2 rows. It then fills fixed slots and posts totals on the main thread, builds
 * three bar data sets on an io thread, and passes the BarData to loadChart. The visible, loaded,
 * unitChanged and lastLoadTime fields decide when refresh reruns. Every subscription is added to
 * disposables, which onDestroy disposes. On API 23 and up, each loader also passes its period
 * range to PhoneStatePermission, and loadData drives the per-app usage list with its usage-access
 * dialog.
 */
package me.galnetra.android.powerstatus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.galnetra.android.powerstatus.data.AppUsage;
import me.galnetra.android.powerstatus.data.DailyUsage2;
import me.galnetra.android.powerstatus.data.DailyUsage2Columns;
import me.galnetra.android.powerstatus.pro.R;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public class StatisticsFragment extends BaseFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        IValueFormatter {

    /**
     * HOUR_MILLIS is 3,600,000 and DAY_MILLIS is 86,400,000. Both are fixed lengths with no
     * calendar shifts, and DAY_MILLIS is used in loadYearData.
     */
    private static long HOUR_MILLIS = 60 * 60 * 1000;
    private static long DAY_MILLIS = HOUR_MILLIS * 24;

    /**
     * Set by the max-unit preference listener and cleared by refresh() once it gets past the
     * permission gate. While true, onResume and setUserVisibleHint reload even if the data is
     * fresh.
     */
    private boolean unitChanged;
    /**
     * Mirrors the last setUserVisibleHint value. onActivityCreated and onResume only refresh while
     * it is true.
     */
    private boolean visible;
    /**
     * Wall-clock time of the last refresh() call. onResume compares it against a 30,000 ms window.
     */
    private long lastLoadTime;
    /**
     * Set to true only in the onSuccess of the day, month and year chart pipelines, and never
     * reset here. setUserVisibleHint keeps reloading until one chart has succeeded.
     */
    private boolean loaded;

    /**
     * 0 is day, 1 is month and 2 is year. It selects the loader, the date range, the chart offset
     * and the bucket index.
     */
    private int statisticsType = 0;
    /**
     * Created in onActivityCreated before the refresh there. Every background query in the loaders
     * goes through it.
     */
    private UsageRepository usageRepository;

    /**
     * Kept so that loadData does not stack a second usage-access dialog while one is still
     * showing.
     */
    private AlertDialog permissionDialog;
    /**
     * Bound to the looper of the thread running onCreate. emitAppUsage uses it to get back from
     * its io thread.
     */
    private Handler handler;

    /**
     * The type is stored under KEY_STATISTICS_TYPE and read back in onCreate, defaulting to 0
     * (day).
     */
    public static StatisticsFragment newInstance(int i) {
        Bundle bundle = new Bundle();
        // The key and the type value must match what onCreate reads back.
        bundle.putInt("KEY_STATISTICS_TYPE", i);
        StatisticsFragment statisticsFragment = new StatisticsFragment();
        statisticsFragment.setArguments(bundle);
        return statisticsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance. getArguments() returns null otherwise, and
        // this call would throw.
        statisticsType = getArguments().getInt("KEY_STATISTICS_TYPE", 0);
        handler = new Handler();
    }

    @Override
    public BaseFragmentView createViewHolder(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every later cast of viewHolder to StatisticsFragment2 relies on this delegation.
        return createView(inflater, container, savedInstanceState);
    }

    public StatisticsFragment2 createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new StatisticsFragment2(
                this, inflater, container, statisticsType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing first stops in-flight pipelines from reaching loadChart or loadTotals on a
        // destroyed holder.
        disposables.dispose();
        // Any exception from unregistering is swallowed, so onDestroy always completes.
        try {
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The repository must exist before refresh() below, because the system-API queries call
        // it.
        usageRepository = new UsageRepository(getContext());
        if (visible) {
            refresh();
        }
        try {
            // Pairs with the unregister in onDestroy. A failure here is ignored, and the fragment
            // then never sees unit changes.
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .registerOnSharedPreferenceChangeListener(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: if the last load was 20,000 ms ago, nothing reloads unless unitChanged is set.
        // At 31,000 ms it reloads.
        long time = System.currentTimeMillis() - lastLoadTime;
        if (visible && (unitChanged || time > 30000)) {
            refresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        // Before the activity exists, only the visibility is recorded, and onActivityCreated
        // performs the first refresh.
        if (getActivity() != null) {
            if (visible && (!loaded || unitChanged)) {
                refresh();
            }
        }
    }

    /**
     * Resets the holder's adapter, then loads the current period unless the phone-permission
     * rationale is shown. When it returns early, unitChanged stays true, so the next resume or
     * visibility change retries.
     */
    public void refresh() {
        ((StatisticsFragment2) viewHolder).refreshAdapter();
        // The load time is stamped before the permission check, so a refresh stopped by the
        // rationale dialog still counts toward the 30-second throttle in onResume().
        lastLoadTime = System.currentTimeMillis();
        // True means the rationale dialog is up. Accepting it clears the first-permission flag and
        // calls refresh() again.
        if (checkPermission()) {
            return;
        }
        unitChanged = false;
        switch (statisticsType) {
            case 0:
                // Day mode always starts from AppUtils.getStartOfDay(). The day range and hourly
                // windows are measured from that value.
                loadDay(AppUtils.getStartOfDay());
                break;
            case 1:
                Calendar monthCal = Calendar.getInstance();
                // Calendar.MONTH is zero-based, for example 2 for March, which matches how
                // loadMonth and loadMonthData set it back.
                loadMonth(monthCal.get(Calendar.YEAR),
                        monthCal.get(Calendar.MONTH));
                break;
            case 2:
                Calendar yearCal = Calendar.getInstance();
                loadYear(yearCal.get(Calendar.YEAR));
                break;
        }
    }

    /**
     * Returns true only on API 23 and up, when READ_PHONE_STATE is not granted and AppPrefs still
     * reports the first-permission flag. In that case it shows the rationale. Below API 23, or
     * with the permission granted or the flag cleared, it returns false and loading continues.
     */
    private boolean checkPermission() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = PermissionUtils.hasSelfPermissions(getActivity(), new String[]{
                    Manifest.permission.READ_PHONE_STATE});
            if (!hasPermission && AppPrefs.isFirstPermission(getActivity())) {
                showPhonePermissionRationale();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void loadDay(long time) {

        // The chart load always runs. Only the range handed to PhoneStatePermission depends on the
        // API level.
        loadDayData(time);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Day mode passes startMillis through unchanged, so the range is [startMillis, next
            // midnight).
            Pair<Long, Long> range = getDateRange(time, statisticsType);
            PhoneStatePermission.loadWithPermission(this,
                    range.first, range.second, statisticsType);
        }
    }

    public void loadMonth(int year, int month) {
        loadMonthData(year, month);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
            // clear() followed by setting the year and month leaves the calendar at midnight on
            // day 1 of that month.
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            Pair<Long, Long> range = getDateRange(
                    calendar.getTimeInMillis(), statisticsType);
            PhoneStatePermission.loadWithPermission(this,
                    range.first, range.second, statisticsType);
        }
    }

    public void loadYear(int year) {
        loadYearData(year);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
            Calendar yearCal = Calendar.getInstance();
            yearCal.clear();
            // After clear(), this is midnight on January 1 of the given year.
            yearCal.set(year, Calendar.JANUARY, 1);
            Pair<Long, Long> range = getDateRange(
                    yearCal.getTimeInMillis(), statisticsType);
            PhoneStatePermission.loadWithPermission(this,
                    range.first, range.second, statisticsType);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the max-unit key marks the data stale. The reload waits for the next onResume() or setUserVisibleHint(true)
        // while visible.
        if (TextUtils.equals(key, getString(R.string.pref_max_unit_key))) {
            unitChanged = true;
        }
    }

    /**
     * Returns a [start, end) pair for the given mode. Day mode keeps startMillis as is, so callers
     * must pass a midnight. Month mode moves to day 1 and keeps the time of day. Year mode moves
     * to January 1 and adds a fixed number of 24-hour days.
     */
    private Pair<Long, Long> getDateRange(long startMillis, int statisticsType) {
        if (statisticsType == 0) {
            Calendar day = Calendar.getInstance();
            day.clear();
            day.setTimeInMillis(startMillis);
            long start = day.getTimeInMillis();
            // The day range ends at the next midnight, 23 or 25 hours on when the clock changes.
            day.add(Calendar.DAY_OF_MONTH, 1);
            long end = day.getTimeInMillis();
            return new Pair<>(start, end);
        } else if (statisticsType == 1) {
            Calendar monthCal = Calendar.getInstance();
            monthCal.clear();
            monthCal.setTimeInMillis(startMillis);
            // The month range starts on day 1 and spans its actual length. For a 29-day February,
            // end is March 1's midnight.
            monthCal.set(Calendar.DAY_OF_MONTH, 1);
            long start = monthCal.getTimeInMillis();
            monthCal.add(Calendar.MONTH, 1);
            long end = monthCal.getTimeInMillis();
            return new Pair<>(start, end);
        } else {
            Calendar yearCal = Calendar.getInstance();
            yearCal.clear();
            yearCal.setTimeInMillis(startMillis);
            // MONTH is set before DAY_OF_MONTH, so the result is January 1 at the time of day
            // startMillis had.
            yearCal.set(Calendar.MONTH, Calendar.JANUARY);
            yearCal.set(Calendar.DAY_OF_MONTH, 1);
            long start = yearCal.getTimeInMillis();
            // 365, or 366 in a leap year. For example, 366 days gives end = start + 31,622,400,000
            // ms, with no allowance for clock changes.
            int days = yearCal.getActualMaximum(Calendar.DAY_OF_YEAR);
            long end = start + TimeUnit.DAYS.toMillis(days);
            return new Pair<>(start, end);
        }
    }

    /**
     * Builds the twelve monthly bars for a year. The emit step runs on io, the fill and totals on
     * the main thread, and the chart on io, and loadChart finally runs on the main thread.
     */
    @SuppressLint("CheckResult")
    public void loadYearData(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, Calendar.JANUARY, 1);
        long start = calendar.getTimeInMillis();
        int days = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        // getActualMaximum(MONTH) is 11 for the Gregorian calendar, so months is 12.
        int months = calendar.getActualMaximum(Calendar.MONTH) + 1;
        // days is promoted to long before multiplying. For example, 365 × 86,400,000 =
        // 31,536,000,000 ms, with no int overflow.
        long end = start + days * DAY_MILLIS;
        // The fill step runs on the main thread because it touches the view holder. Chart building
        // is switched to Schedulers.io(), and the result returns to the main thread before
        // loadChart.
        Single.create((SingleOnSubscribe<List>) emitter -> emitYearData(months, year, start, end, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map((Function<List, List>) list -> fillYearRecords(months, year, start, list))
                .observeOn(Schedulers.io())
                .map((Function<List, BarData>) list -> buildYearChart(months, start, list))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BarData>() {
                    // Registering each subscription lets onDestroy cancel a load that is still
                    // running.
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(BarData yearData) {
                        ((StatisticsFragment2) viewHolder).loadChart(yearData);
                        loaded = true;
                    }

                    // An error leaves loaded false, so the next call to setUserVisibleHint(true) reloads.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Runs on the io thread. Both branches emit one record per month, sorted by date, or fewer
     * when data is missing. The system branch queries all months in parallel, and the database
     * branch folds daily rows into months.
     */
    private void emitYearData(int finalMonths, int year, long start,
                              long end, SingleEmitter emitter) {
        // The same condition is evaluated again in fillYearRecords. postTotals compares the two
        // results, so a preference change between the steps can suppress the totals.
        boolean useSystemApi = AppPrefs.isUseSystemApi(getActivity())
                && AppUtils.hasAllPermissions(getActivity());
        if (useSystemApi) {
            long load_start = System.currentTimeMillis();
            List<DailyUsage2> records = new ArrayList<>();
            List<Integer> ranges = new ArrayList<>(finalMonths);
            for (int i = 0; i < finalMonths; i++) {
                ranges.add(i);
            }
            java.util.List<UsageRepository.UsageRange> query;
            try {
                // flatMap can deliver the monthly results in any order, and toSortedList by end
                // time restores calendar order. blockingGet parks this io thread until all twelve
                // queries finish.
                query = Observable.fromIterable(ranges)
                        .flatMap(monthIndex -> monthUsageObservable(year, monthIndex))
                        .toSortedList(StatisticsFragment::compareYearRanges)
                        .blockingGet();
            } catch (Exception e) {
                // Any failing month empties the whole year, so the chart shows zero bars and the
                // totals are 0.
                query = new ArrayList<>();
            }
            for (int i = 0; i < query.size(); i++) {
                UsageRepository.UsageRange range = query.get(i);
                DailyUsage2 record =
                        new DailyUsage2(range.startTime, -1);
                record.setMobileBytes(range.getMobileTotal());
                // The total is mobile plus Wi-Fi. buildChartSets later recovers Wi-Fi as total
                // minus mobile.
                record.setTotalBytes(range.getMobileTotal() + range.getWifiTotal());
                records.add(record);
            }
            Logger.d("拉取天数据耗时：" + (System.currentTimeMillis() - load_start));
            emitter.onSuccess(records);
        } else {
            List<DailyUsage2> query = com.raizlabs.android.dbflow.structure.b.b.a(
                    DailyUsage2.CONTENT_URI,
                    DailyUsage2.class,
                    com.raizlabs.android.dbflow.e.b.e.a(DailyUsage2Columns.DATE.b(start))
                            .b(DailyUsage2Columns.DATE.c(end)),
                    null
            );
            // The key is the record's time moved to day 1 of its month, with the year and time of
            // day kept.
            Map<Long, DailyUsage2> monthMap = new HashMap<>();
            for (DailyUsage2 record : query) {
                long time = record.getDate();
                Calendar realDay = Calendar.getInstance();
                realDay.setTimeInMillis(time);
                realDay.set(Calendar.DAY_OF_MONTH, 1);
                Long monthStart = realDay.getTimeInMillis();

                DailyUsage2 savedRecord = monthMap.get(monthStart);
                // The first row of a month becomes the accumulator and is mutated in place,
                // keeping its own date. For example, rows on the 3rd (mobile 10, total 30) and the
                // 7th (mobile 5, total 20) become one record dated the 3rd with 15 and 50.
                if (savedRecord == null) {
                    record.setHour(-1);
                    monthMap.put(monthStart, record);
                } else {
                    savedRecord.setMobileBytes(savedRecord.getMobileBytes() + record.getMobileBytes());
                    savedRecord.setTotalBytes(savedRecord.getTotalBytes() + record.getTotalBytes());
                }
            }
            List<DailyUsage2> records = new ArrayList<>();
            records.addAll(monthMap.values());
            // HashMap iteration order is arbitrary, so the records are sorted by date before they
            // are emitted.
            Collections.sort(records, (lhs, rhs) -> {
                return Long.compare(lhs.getDate(), rhs.getDate());
            });
            emitter.onSuccess(records);
        }
    }

    /**
     * Index 0 to 11 maps to [midnight of day 1, midnight of the next month's day 1). For index 11,
     * add() rolls into January of the following year.
     */
    private ObservableSource<UsageRepository.UsageRange> monthUsageObservable(int year, Integer monthIndex) {
        Calendar monthCal = Calendar.getInstance();
        monthCal.clear();
        monthCal.set(Calendar.YEAR, year);
        monthCal.set(Calendar.MONTH, monthIndex);
        monthCal.set(Calendar.DAY_OF_MONTH, 1);
        long start = monthCal.getTimeInMillis();
        monthCal.add(Calendar.MONTH, 1);
        long end = monthCal.getTimeInMillis();
        return usageRepository.queryTraffic(start, end, false).toObservable();
    }

    /**
     * Orders by end time, ascending. The month windows do not overlap, so this gives calendar
     * order.
     */
    private static int compareYearRanges(UsageRepository.UsageRange lhs, UsageRepository.UsageRange rhs) {
        if (lhs.endTime > rhs.endTime) {
            return 1;
        } else if (lhs.endTime < rhs.endTime) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Runs on the main thread. It makes twelve placeholders dated day 1 of each month, lets each
     * record replace its month's slot, sums the totals, and updates the holder. The raw query is
     * returned, so the chart is built from the records alone.
     */
    private List fillYearRecords(int finalMonths, int year, long startMillis, List query) {
        List<DailyUsage2> records = new ArrayList<>(finalMonths);
        for (int i = 0; i < finalMonths; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, i);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            records.add(new DailyUsage2(calendar.getTimeInMillis(), -1));
        }
        long totalMobile = 0;
        long totalData = 0;
        // Each record overwrites the placeholder for its month, while the totals still count every
        // record.
        for (Object aQuery : query) {
            DailyUsage2 record = (DailyUsage2) aQuery;
            Calendar realDay = Calendar.getInstance();
            realDay.setTimeInMillis(record.getDate());
            totalMobile += record.getMobileBytes();
            totalData += record.getTotalBytes();
            // Only the month field is read. The zero-based month is also the slot index, so each
            // month's slot can be overwritten.
            int index = realDay.get(Calendar.MONTH);
            records.set(index, record);
        }
        boolean useSystemApi = AppPrefs.isUseSystemApi(getActivity())
                && AppUtils.hasAllPermissions(getActivity());
        postTotals(totalMobile, totalData, useSystemApi);
        ((StatisticsFragment2) viewHolder).loadFrom(startMillis);
        showRecords(records);
        return query;
    }

    /**
     * Runs on io. One bar per month, with x values 1 to 12, because getChartOffset is 1 for year
     * mode.
     */
    private BarData buildYearChart(int months, long start, List query) {
        ArrayList<IBarDataSet> dataSets = buildChartSets(query, months, start);
        BarData yearData = new BarData(dataSets);
        return yearData;
    }

    /**
     * Posts totals only when apiSwitch agrees with the current settings. A true switch needs the
     * system-API preference on. A false switch needs the preference off or the permissions
     * missing. For example, a 24-slot day list (apiSwitch false) while the preference is on and
     * all permissions are held posts nothing.
     */
    private void postTotals(long totalMobile, long total, boolean apiSwitch) {
        if (AppPrefs.isUseSystemApi(getActivity()) && apiSwitch
                || !AppPrefs.isUseSystemApi(getActivity()) && !apiSwitch
                || !AppUtils.hasAllPermissions(getActivity()) && !apiSwitch) {
            final FragmentActivity activity = getActivity();
            // The activity can be null or finishing by the time a pipeline step runs, and the
            // totals are then dropped.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> {
                    showTotals(total, totalMobile);
                });
            }
        }
    }

    /**
     * Note the argument order: the overall total comes first, then the mobile part.
     */
    private void showTotals(long total, long totalMobile) {

        ((StatisticsFragment2) viewHolder).loadTotals(total, totalMobile);
    }

    private void showRecords(List<DailyUsage2> records) {
        // The padded sample list reaches the holder only below API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ((StatisticsFragment2) viewHolder).showSamples(records);
        }
    }
    /**
     * Builds one bar per day of the month. It uses the same thread hops as loadYearData, with days
     * from getActualMaximum, for example 29 for February in a leap year.
     */
    @SuppressLint("CheckResult")
    public void loadMonthData(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        long start = calendar.getTimeInMillis();
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // end is midnight of the next month's day 1, computed with Calendar.add so that December
        // rolls into the next year.
        calendar.add(Calendar.MONTH, 1);
        long end = calendar.getTimeInMillis();
        Single.create((SingleOnSubscribe<List>) emitter -> emitMonthData(days, start, end, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map((Function<List, List>) list -> fillMonthRecords(days, start, list))
                .observeOn(Schedulers.io())
                .map((Function<List, BarData>) list -> buildMonthChart(days, start, list))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BarData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(BarData monthData) {
                        ((StatisticsFragment2) viewHolder).loadChart(monthData);
                        loaded = true;
                    }

                    // Errors are dropped, and loaded stays false, so the next visibility change
                    // reloads.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Runs on io. The system branch queries each day in parallel and sorts them. The database
     * branch merges rows that share exactly the same date millis, reusing the first row as the
     * accumulator with hour -1.
     */
    private void emitMonthData(int finalDays, long start, long end, SingleEmitter emitter) {
        boolean useSystemApi = AppPrefs.isUseSystemApi(getActivity())
                && AppUtils.hasAllPermissions(getActivity());
        if (useSystemApi) {
            long load_start = System.currentTimeMillis();
            List<DailyUsage2> records = new ArrayList<>();
            List<Integer> ranges = new ArrayList<>(finalDays);
            for (int i = 0; i < finalDays; i++) {
                ranges.add(i);
            }
            java.util.List<UsageRepository.UsageRange> query;
            try {
                // dayRangeObservable answers future days without a query, so the sorted list can
                // still hold one entry per day.
                query = Observable.fromIterable(ranges)
                        .flatMap(dayIndex -> dayRangeObservable(start, dayIndex))
                        .toSortedList(StatisticsFragment::compareMonthRanges)
                        .blockingGet();
            } catch (Exception e) {
                query = new ArrayList<>();
            }
            for (int i = 0; i < query.size(); i++) {
                UsageRepository.UsageRange range = query.get(i);
                DailyUsage2 record =
                        new DailyUsage2(range.startTime, -1);
                record.setMobileBytes(range.getMobileTotal());
                record.setTotalBytes(range.getMobileTotal() + range.getWifiTotal());
                records.add(record);
            }
            Logger.d("拉取天数据耗时：" + (System.currentTimeMillis() - load_start));
            emitter.onSuccess(records);
        } else {
            List<DailyUsage2> query = com.raizlabs.android.dbflow.structure.b.b.a(
                    DailyUsage2.CONTENT_URI,
                    DailyUsage2.class,
                    com.raizlabs.android.dbflow.e.b.e.a(DailyUsage2Columns.DATE.b(start))
                            .b(DailyUsage2Columns.DATE.c(end)),
                    null
            );
            Map<Long, DailyUsage2> dayMap = new HashMap<>();
            for (DailyUsage2 record : query) {
                long time = record.getDate();
                // The key is the exact date value, so rows whose times differ by even one
                // millisecond stay separate.
                DailyUsage2 savedRecord = dayMap.get(time);
                if (savedRecord == null) {
                    record.setHour(-1);
                    dayMap.put(time, record);
                } else {
                    savedRecord.setMobileBytes(savedRecord.getMobileBytes() + record.getMobileBytes());
                    savedRecord.setTotalBytes(savedRecord.getTotalBytes() + record.getTotalBytes());
                }
            }
            List<DailyUsage2> records = new ArrayList<>();
            records.addAll(dayMap.values());
            Collections.sort(records, new Comparator<DailyUsage2>() {
                @Override
                public int compare(DailyUsage2 lhs, DailyUsage2 rhs) {
                    return Long.compare(lhs.getDate(), rhs.getDate());
                }
            });
            emitter.onSuccess(records);
        }
    }

    private ObservableSource<UsageRepository.UsageRange> dayRangeObservable(long start, Integer dayIndex) {
        // Day dayIndex spans [start + dayIndex days, start + dayIndex + 1 days). Index 4 starts at
        // the 5th's midnight, as the calendar steps the days.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(start);
        day.add(Calendar.DAY_OF_MONTH, dayIndex);
        final long millis = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        final long end = day.getTimeInMillis();
        // days in the future have no usage yet, so emit an empty range
        if (millis > System.currentTimeMillis()) {
            // An empty range carrying only the day's bounds keeps the future day in the sorted
            // list.
            return Observable.create((ObservableOnSubscribe<UsageRepository.UsageRange>) emitter -> {
                emitter.onNext(new UsageRepository.UsageRange(millis, end));
                emitter.onComplete();
            });
        }
        return usageRepository.queryTraffic(millis, end, false).toObservable();
    }

    /**
     * Sorts by end time. Each day window ends later than the one before, so the sorted list
     * follows the days of the month.
     */
    private static int compareMonthRanges(UsageRepository.UsageRange lhs, UsageRepository.UsageRange rhs) {
        if (lhs.endTime > rhs.endTime) {
            return 1;
        } else if (lhs.endTime < rhs.endTime) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Runs on the main thread. Placeholders are spaced by a fixed 24 hours, for example slot 2 =
     * start + 172,800,000 ms. Records replace the slot for their day of the month. The raw query
     * is returned for chart building.
     */
    private List fillMonthRecords(int finalDays, long start, List query) {
        List<DailyUsage2> records = new ArrayList<>(finalDays);
        for (int i = 0; i < finalDays; i++) {
            records.add(new DailyUsage2(TimeUnit.DAYS.toMillis(i) + start,
                    -1));
        }
        long totalMobile = 0;
        long totalData = 0;
        for (Object object : query) {
            DailyUsage2 record = ((DailyUsage2) object);
            totalMobile += record.getMobileBytes();
            totalData += record.getTotalBytes();
            // A record lands in the slot of its day of month: the 3rd in slot 2. The record time
            // must lie within the month, or set() throws.
            int index = dayOfMonth(record.getDate()) - 1;
            records.set(index, record);
        }
        // The system-API decision is recomputed here. postTotals drops the totals if it no longer
        // matches the current settings.
        boolean useSystemApi = AppPrefs.isUseSystemApi(getActivity())
                && AppUtils.hasAllPermissions(getActivity());
        postTotals(totalMobile, totalData, useSystemApi);
        ((StatisticsFragment2) viewHolder).loadFrom(start);
        showRecords(records);
        return query;
    }

    /**
     * Runs on io. One bar per day, with x values from 1 to the number of days in the month.
     */
    private BarData buildMonthChart(int finalDays, long start, List query) {
        ArrayList<IBarDataSet> dataSets = buildChartSets(query, finalDays, start);
        BarData monthData = new BarData(dataSets);
        return monthData;
    }



    /**
     * Serves as the value formatter for all three data sets. The float is truncated, for example
     * 1536.7 becomes 1536 before AppUtils.formatTraffic.
     */
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return AppUtils.formatTraffic((long) (value));
    }

    /**
     * Unlike month and year mode, the database is always read first. The system-API replacement in
     * fillDayRecords also runs on io, because subscribeOn covers every step before the first
     * observeOn. Only finishDayRecords runs on the main thread.
     */
    @SuppressLint("CheckResult")
    public void loadDayData(long startMillis) {
        Single.create((SingleOnSubscribe<List>) emitter -> {
            emitHourData(startMillis, emitter);
        })
                .subscribeOn(Schedulers.io())
                .map((Function<List, List>) list -> fillDayRecords(startMillis, list))
                .observeOn(AndroidSchedulers.mainThread())
                .map((Function<List, List>) list -> finishDayRecords(startMillis, list))
                .observeOn(Schedulers.io())
                .map((Function<List, BarData>) this::buildDayChart)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BarData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(BarData dataSets) {
                        ((StatisticsFragment2) viewHolder).loadChart(dataSets);
                        loaded = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e, "load error");
                    }
                });
    }

    /**
     * Builds 24 slots, one per hour, and puts each row in the slot for its hour. An hour outside 0
     * to 23 makes set() throw, which ends in onError. A later row with the same hour replaces an
     * earlier one.
     */
    private static void emitHourData(long startMillis, SingleEmitter emitter) {
        List<DailyUsage2> query = com.raizlabs.android.dbflow.structure.b.b.a(
                DailyUsage2.CONTENT_URI,
                DailyUsage2.class,
                com.raizlabs.android.dbflow.e.b.e.a(DailyUsage2Columns.DATE.a(startMillis)),
                "hour");
        List<DailyUsage2> records = new ArrayList<>(24);
        for (int j = 0; j < 24; j++) {
            records.add(null);
        }
        for (DailyUsage2 record : query) {
            records.set(record.getHour(), record);
        }
        emitter.onSuccess(records);
    }

    /**
     * With the system API on, this throws away the database rows and reuses the same list as 12
     * two-hour windows. Size 12 is the marker finishDayRecords uses to tell the sources apart.
     * Otherwise the 24-slot database list passes through unchanged.
     */
    private List fillDayRecords(long startMillis, List query) {
        boolean useSystemApi = AppPrefs.isUseSystemApi(getActivity())
                && AppUtils.hasAllPermissions(getActivity());
        if (useSystemApi) {
            long load_start = System.currentTimeMillis();
            List<Integer> ranges = new ArrayList<>(12);
            // The list emitted by emitHourData is mutated in place and not copied.
            query.clear();
            for (int i = 0; i < 12; i++) {
                query.add(null);
                ranges.add(i);
            }
            java.util.List<UsageRepository.UsageRange> query2;
            try {
                query2 = Observable.fromIterable(ranges)
                        .flatMap(hourIndex -> hourRangeObservable(startMillis, hourIndex))
                        .toSortedList(StatisticsFragment::compareDayRanges)
                        .blockingGet();
            } catch (Exception e) {
                // On failure every window stays null, and finishDayRecords fills them with empty
                // records.
                query2 = new ArrayList<>();
            }
            for (int i = 0; i < query2.size(); i++) {
                UsageRepository.UsageRange range = query2.get(i);
                DailyUsage2 record =
                        new DailyUsage2(startMillis, i);
                record.setMobileBytes(range.getMobileTotal());
                record.setTotalBytes(range.getMobileTotal() + range.getWifiTotal());
                query.set(i, record);

            }
            Logger.d("拉取天数据耗时：" + (System.currentTimeMillis() - load_start));

        }
        return query;
    }

    private ObservableSource<UsageRepository.UsageRange> hourRangeObservable(long startMillis, Integer hourIndex) {
        // Window hourIndex covers two hours of the day's clock from startMillis. For example,
        // index 3 spans 06:00 to 08:00, also on a day the clock changes.
        Calendar hour = Calendar.getInstance();
        hour.setTimeInMillis(startMillis);
        // Index 11 sets HOUR_OF_DAY to 24, and the lenient Calendar rolls that over to the next
        // day's midnight.
        hour.set(Calendar.HOUR_OF_DAY, hourIndex * 2);
        final long start = hour.getTimeInMillis();
        hour.set(Calendar.HOUR_OF_DAY, (hourIndex + 1) * 2);
        final long end = hour.getTimeInMillis();
        return usageRepository.queryTraffic(start, end, false).toObservable();
    }

    /**
     * Sorts the two-hour windows by end time, which puts them in clock order before they fill the
     * slots by position.
     */
    private static int compareDayRanges(UsageRepository.UsageRange lhs, UsageRepository.UsageRange rhs) {
        if (lhs.endTime > rhs.endTime) {
            return 1;
        } else if (lhs.endTime < rhs.endTime) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Runs on the main thread. Empty slots get a placeholder record for startMillis and slot i, so
     * the list holds no nulls afterwards. Only real records count toward the totals. For example,
     * database rows only for hours 8 and 9 leave 22 placeholders.
     */
    private List finishDayRecords(long startMillis, List query) {
        boolean useSystemApi = query.size() == 12;
        long totalMobile = 0;
        long totalData = 0;
        for (int i = 0; i < query.size(); i++) {
            DailyUsage2 record = ((DailyUsage2) query.get(i));
            if (record != null) {
                totalMobile += record.getMobileBytes();
                totalData += record.getTotalBytes();
            } else {
                query.set(i, new DailyUsage2(startMillis, i));
            }
        }
        postTotals(totalMobile, totalData, useSystemApi);
        ((StatisticsFragment2) viewHolder).loadFrom(startMillis);
        showRecords(query);
        return query;
    }

    /**
     * The bar count follows the list size: 12 for the system API and 24 for the database. Day mode
     * never reads the start argument, because its bucket is the hour field.
     */
    private BarData buildDayChart(List query) {
        ArrayList<IBarDataSet> dataSets = buildChartSets(query, query.size(), 0);
        BarData dayData = new BarData(dataSets);
        return dayData;
    }

    /**
     * Creates size zeroed entries at x = offset to offset + size - 1, then writes each non-null
     * record into the entry at its bucket index minus the offset. In year mode, a March record has
     * bucket 3 and lands in entry slot 2 with x = 3. A bucket outside the range makes get() throw,
     * which reaches the pipeline's onError.
     */
    private ArrayList<IBarDataSet> buildChartSets(
            List<DailyUsage2> records,
            int size,
            long start) {

        ArrayList<BarEntry> wifiEntries = new ArrayList<>(size);
        ArrayList<BarEntry> mobileEntries = new ArrayList<>(size);
        ArrayList<BarEntry> totalEntries = new ArrayList<>(size);

        final int offset = getChartOffset();

        for (int i = offset; i < offset + size; i++) {
            final float index = i;
            wifiEntries.add(new BarEntry(index, 0));
            mobileEntries.add(new BarEntry(index, 0));
            totalEntries.add(new BarEntry(index,
                    new float[]{0, 0}));
        }
        for (DailyUsage2 record : records) {
            if (record == null) {
                continue;
            }
            final int index = getBucketIndex(record, start);
            BarEntry wifiEntry = wifiEntries.get(index - offset);
            BarEntry mobileEntry = mobileEntries.get(index - offset);
            BarEntry totalEntry = totalEntries.get(index - offset);

            // Wi-Fi is total minus mobile. For example, 500 - 120 gives 380, and when mobile is
            // greater than total the result is clamped to 0.
            long wifi = record.getTotalBytes() - (record.getMobileBytes());
            if (wifi < 0)
                wifi = 0;
            if (wifiEntry != null) {
                wifiEntry.setX(index);
                wifiEntry.setY(wifi);
            }
            if (mobileEntry != null) {
                mobileEntry.setX(index);
                mobileEntry.setY(record.getMobileBytes());
            }
            if (totalEntry != null) {
                totalEntry.setX(index);
                // The stacked bar keeps mobile first and Wi-Fi second, which matches the color and
                // stack-label order below.
                totalEntry.setVals(new float[]{record.getMobileBytes(), wifi});
            }
        }

        BarDataSet wifiSet = new BarDataSet(wifiEntries, getString(R.string.wifi));
        BarDataSet mobileSet = new BarDataSet(mobileEntries, getString(R.string.data));
        BarDataSet totalSet = new BarDataSet(totalEntries, getString(R.string.traffic));
        totalSet.setColors(new int[]{
                ContextCompat.getColor(getActivity(), R.color.mobileLine),
                ContextCompat.getColor(getActivity(), R.color.wifiLine)
        });
        // A color int of 0 is fully transparent, so the formatted values are not visibly drawn on
        // the bars.
        totalSet.setValueTextColor(0);
        totalSet.setValueFormatter(this);
        totalSet.setStackLabels(new String[]{
                getString(R.string.data),
                getString(R.string.wifi),
        });
        wifiSet.setColor(ContextCompat.getColor(getActivity(), R.color.wifiLine));
        wifiSet.setValueTextColor(0);
        wifiSet.setValueFormatter(this);
        wifiSet.setLabel(getString(R.string.wifi));
        mobileSet.setColor(ContextCompat.getColor(getActivity(), R.color.mobileLine));
        mobileSet.setValueTextColor(0);
        mobileSet.setValueFormatter(this);
        mobileSet.setLabel(getString(R.string.data));

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        // The data sets are added in the order mobile, Wi-Fi, then the stacked total.
        dataSets.add(mobileSet);
        dataSets.add(wifiSet);
        dataSets.add(totalSet);
        return dataSets;
    }

    /**
     * Hour bars start at x = 0. Day-of-month and month bars start at 1, matching the 1-based
     * values from getBucketIndex.
     */
    private int getChartOffset() {
        switch (statisticsType) {
            case 0:
                return 0;
            case 1:
            case 2:
                return 1;
        }
        return -1;
    }

    /**
     * Maps a record to its bar's x value: the hour or window index for a day, the day of the month
     * for a month, and the 1-based month number for a year.
     */
    private int getBucketIndex(DailyUsage2 record,
                               long start) {
        final int index;
        switch (statisticsType) {
            case 0:
                index = record.getHour();
                break;
            case 1:
                // Month bars are 1-based. A record on the 4th gets x = 4 and is stored in
                // entry slot 3 after subtracting the offset of 1.
                index = dayOfMonth(record.getDate());
                break;
            case 2:
                Calendar realDat = Calendar.getInstance();
                realDat.setTimeInMillis(record.getDate());
                // Calendar.MONTH is zero-based, so a December record gets 11 + 1 = 12.
                index = realDat.get(Calendar.MONTH) + 1;
                break;
            default:
                index = -1;
                break;
        }
        return index;
    }

    /**
     * Reads the day of the month in the default time zone. The month placeholders and buckets both
     * depend on it.
     */
    private static int dayOfMonth(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        return day.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 加载app_usage统计
     *
     * @param start 开始时间
     * @param end   结束时间
     * @param type  统计类型
     */
    @SuppressLint("CheckResult")
    public void loadData(long start, long end, int type) {
        ((StatisticsFragment2) viewHolder).hidePhonePermissionWarning();
        // Without usage-stats access, no data is loaded. Users who chose "never show" get the
        // inline warning, and everyone else gets the dialog, at most one at a time.
        if (!AppUtils.hasUsageStatsPermission(getContext())) {
            if (AppPrefs.isAppUsageNeverShown(getContext())) {
                ((StatisticsFragment2) viewHolder).showPermissionWarning();
            } else if (permissionDialog == null ||
                    !permissionDialog.isShowing()) {
                // Enable opens the usage-access settings, "never show" stores the preference so
                // later calls show only the inline warning, and cancel just closes the dialog.
                // None of them reloads. The next loadData call checks again.
                permissionDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.network_usage_permission_title)
                        .setMessage(R.string.network_usage_permission_msg)
                        .setPositiveButton(R.string.enable, (dialog, which) -> onEnableClicked(dialog, which))
                        .setNeutralButton(R.string.never_show, (dialog, which) -> onNeverShowClicked(dialog, which))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which))
                        .show();
            }
        } else {
            ((StatisticsFragment2) viewHolder).hidePermissionWarning();
            // Errors are replaced by an empty list in handleError, so onSuccess still runs after a failure.
            Single.create((SingleOnSubscribe<List>) emitter -> emitAppUsage(start, end, emitter))
                    .onErrorReturn(StatisticsFragment::handleError)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map((Function<List, Boolean>) this::showAppUsage)
                    .subscribe(new SingleObserver<Boolean>() {
                        // Tracked like the chart loads, so onDestroy can cancel an unfinished
                        // app-usage query.
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        // showAppUsage always returns true, so this only logs.
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            Logger.d("获取AppUsage：" + aBoolean);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * From now on, loadData shows the inline warning instead of this dialog.
     */
    private void onNeverShowClicked(DialogInterface dialog, int which) {
        AppPrefs.setAppUsageNeverShown(getContext());
        dialog.dismiss();
    }

    private void onEnableClicked(DialogInterface dialog, int which) {
        AppUtils.openUsageAccessSettings(getContext());
        dialog.dismiss();
    }

    /**
     * Runs on io. A repository failure is logged, and whatever the map already holds is still
     * shown. The values are copied out in the SparseArrayCompat's key order.
     */
    private void emitAppUsage(long start, long end, SingleEmitter emitter) {
        long load_start = System.currentTimeMillis();
        androidx.collection.SparseArrayCompat<AppUsage> map = new androidx.collection.SparseArrayCompat<>();
        try {
            usageRepository.loadTrafficInto(start, end, map);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        List<AppUsage> usageStats =
                new ArrayList<>();
        for (int i = 0; i < map.size(); i++) {
            AppUsage usageStat = map.valueAt(i);
            usageStats.add(usageStat);
        }
        Logger.d("get AppUsage:" + (System.currentTimeMillis() - load_start));
        // The first-grant flag is cleared before the timing check. A slow first query therefore
        // never turns the system API on later.
        if (getContext() != null && AppPrefs.isFirstAppUsageGranted(getContext())) {
            AppPrefs.setFirstAppUsageGranted(getContext(), false);
            // a fast enough query turns the system API on automatically
            if (System.currentTimeMillis() - load_start < 1000) {
                Logger.d("自动开启系统API");
                AppPrefs.setUseSystemApi(getContext(), true);
                // The toast and refresh go through the handler created in onCreate. They
                // therefore run on that thread's looper rather than on the emitting thread.
                // Refresh then reloads with the system API switched on.
                handler.post(() -> {
                    showSystemApiEnabled();
                });
            }
        }
        emitter.onSuccess(usageStats);
    }

    /**
     * Skipped when the fragment is no longer attached. Otherwise refresh reloads with the system
     * API already switched on.
     */
    private void showSystemApiEnabled() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.system_api_is_enabled_auto,
                    Toast.LENGTH_SHORT).show();
            refresh();
        }
    }

    /**
     * Returning an empty list keeps the pipeline on its success path, so the holder's event list
     * is cleared instead of left stale.
     */
    private static List handleError(Throwable error) {
        Crashlytics.logException(error);
        return new ArrayList<>();
    }

    /**
     * Runs on the main thread after observeOn. The Boolean exists only to satisfy the map step.
     */
    private Boolean showAppUsage(List usageStats) {
        ((StatisticsFragment2) viewHolder).showEvents(usageStats);
        return true;
    }

    /**
     * Shows the same rationale text as showPhonePermissionRationale, but wired to a pending
     * PermissionRequest instead of the preference flag.
     */
    public void requestPhonePermission(PermissionRequest request) {
        // Enable continues the pending permission request and cancel aborts it. Both leave the
        // decision to the PermissionRequest.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.permission_phone_rationale)
                .setPositiveButton(R.string.enable, (dialog, which) -> onRationaleAccepted(request, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onRationaleDeclined(request, dialog, which))
                .show();
    }

    private static void onRationaleDeclined(PermissionRequest request,
                                            DialogInterface dialog, int which) {
        request.cancel();
    }

    private static void onRationaleAccepted(PermissionRequest request,
                                            DialogInterface dialog, int which) {
        request.proceed();
    }

    /**
     * Accepting clears the first-permission flag, so checkPermission returns false and refresh
     * goes on to the loaders. Cancel does nothing and leaves the flag set, so the next refresh
     * shows this dialog again.
     */
    public void showPhonePermissionRationale() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.permission_phone_rationale)
                .setPositiveButton(R.string.enable, (dialog, which) -> onPhonePermissionAccepted(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onDialogIgnored(dialog, which))
                .show();
    }

    /**
     * The flag must be cleared before refresh(), or refresh would stop at checkPermission and
     * reopen this dialog.
     */
    private void onPhonePermissionAccepted(DialogInterface dialog, int which) {
        AppPrefs.clearFirstPermission(getActivity());
        refresh();
    }

    private static void onDialogIgnored(DialogInterface dialog, int which) {

    }

    /**
     * Forwards to the holder without reloading any data.
     */
    public void notifyDataChanged() {
        ((StatisticsFragment2) viewHolder).notifyDataChanged();
    }

    /**
     * Switches the holder to its inline phone-permission warning.
     */
    public void showNeverAskAgain() {
        ((StatisticsFragment2) viewHolder).showPhonePermissionWarning();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the request code and the grant results are passed on, together with this fragment.
        // The permission names are not forwarded.
        PhoneStatePermission.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
