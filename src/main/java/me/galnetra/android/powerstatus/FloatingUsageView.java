/*
 * Shows an overlay panel listing which apps are moving network data right now, with a rolling
 * chart of total upload and download speed. When the view is attached, becomes visible or the
 * screen turns on, startPolling runs a one-second interval on an io thread. Each tick diffs
 * per-uid byte totals against the previous tick and builds records sorted fastest first. The main
 * thread then refreshes the list and adds one sent and one received chart point. Detach, screen
 * off or an invisible window stops polling, and stopPolling resets the baselines so the next run
 * starts a fresh diff. The view owns its WindowManager params, can be dragged by touch, and
 * setFloating switches its look and how the list takes touches.
 */
package me.galnetra.android.powerstatus;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseLongArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;

import io.reactivex.Flowable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.galnetra.android.powerstatus.pro.R;

public class FloatingUsageView extends LinearLayout implements View.OnClickListener {

    /**
     * Caches the name and speed text views of one usage_app_item row, so binding does not look
     * them up again.
     */
    public static class UsageViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView speedView;

        public UsageViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.app_name);
            speedView = itemView.findViewById(R.id.app_speed);
        }
    }

    /**
     * Raw-typed adapter with one row per record; the list is replaced as a whole and never edited
     * in place.
     */
    public static class UsageAdapter extends RecyclerView.Adapter {
        private List<CurrentUsageFragment.Record> items;

        /**
         * Swaps the list reference and redraws every row; passing null empties the list, as the
         * screen-off handler does.
         */
        public void setItems(List<CurrentUsageFragment.Record> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public UsageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.usage_app_item, parent, false);
            return new UsageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            CurrentUsageFragment.Record item = items.get(position);
            // The adapter is raw-typed, so the holder is type-checked before the cast;
            // onCreateViewHolder only ever returns UsageViewHolder.
            if (viewHolder instanceof UsageViewHolder) {
                UsageViewHolder holder = (UsageViewHolder) viewHolder;
                holder.nameView.setText(item.label);
                // The record's speed is the byte delta of one tick, converted by toSpeedValue,
                // formatted, and followed by the current unit.
                holder.speedView.setText(AppUtils.formatTrafficValue(AppUtils.toSpeedValue(item.speed), true)
                        + AppUtils.getSpeedUnit());
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Set only by the attach and detach callbacks; show, hide and chart refresh read it instead of
     * asking the window manager.
     */
    private boolean attached;
    private final MyLineChart lineChart;
    private final com.github.mikephil.charting.data.LineData chartData = new com.github.mikephil.charting.data.LineData();
    private final ListTouchBlocker touchListener;
    private final RecyclerView recyclerView;
    private final UsageAdapter adapter;
    private final ImageView closeButton;
    /**
     * Panel width in pixels, 80% of the shorter screen side so it fits either orientation; for
     * example 1080 by 1920 gives 864.
     */
    private final int windowWidth;
    private final int minOffsetPx;

    private boolean expanded;
    /**
     * Current interval subscription: null before the first start, and disposed but not nulled
     * after a stop, so start and stop both check isDisposed.
     */
    private io.reactivex.subscribers.DisposableSubscriber pollingDisposable;
    private UsageRepository usageReader;
    private UidDetailProvider appInfoProvider;
    /**
     * Orders records by speed, highest first. Null records sort after non-null ones.
     */
    private Comparator usageComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareRecords((CurrentUsageFragment.Record) o1, (CurrentUsageFragment.Record) o2);
        }

        public int compareRecords(CurrentUsageFragment.Record o1, CurrentUsageFragment.Record o2) {
            if (o2 != null && o1 != null) {
                return (int)(o2.speed - o1.speed);
            }

            if (o2 == null && o1 != null) {
                return -1;
            } else if (o2 != null) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Application window manager, fetched in the constructor and used to add, move and remove this
     * view as an overlay.
     */
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private DisplayMetrics displayMetrics;
    private int statusBarHeight;
    /**
     * Latest pointer position on screen, stored on every touch event and read by
     * updateFloatingPosition.
     */
    private float rawX;
    private float rawY;
    /**
     * Where the finger went down inside the view; subtracting it keeps the grabbed point under the
     * finger while dragging.
     */
    private float touchStartX;
    private float touchStartY;
    private boolean floating = false;
    /**
     * Registered on attach and unregistered on detach. Screen off clears the list and stops
     * polling; screen on restarts it, and startPolling ignores this when a run is already active.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                adapter.setItems(null);
                stopPolling();
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                startPolling();
            }
        }
    };

    public FloatingUsageView(Context context) {
        this(context, null);
    }

    public FloatingUsageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Setup order matters: windowWidth is computed before initWindowManager and setupWindowParams
     * use it. Polling state is created here, but polling itself waits for attach or visibility.
     */
    public FloatingUsageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);

        // The layout is chosen by API level; onClick and onInterceptTouchEvent use the same split
        // to pick the list or the chart.
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.P)) {
            inflate(context, R.layout.include_app_usage_p, this);
        } else {
            inflate(context, R.layout.include_app_usage, this);
        }
        // Only a background not supplied by attrs gets the primary color, so a style or XML
        // background takes precedence.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_8);
        minOffsetPx = (int)DensityUtils.dpToPx(getContext(), 25f);
        setPadding(padding, padding, padding, padding);

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new UsageAdapter();
        recyclerView.setAdapter(adapter);
        // Created enabled, so the list handles its own touches until setFloating(true) disables
        // the blocker.
        touchListener = new ListTouchBlocker(true);
        recyclerView.addOnItemTouchListener(touchListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        lineChart = findViewById(R.id.lineChart);
        setupChart();

        findViewById(R.id.go_to_main).setOnClickListener(this);
        findViewById(R.id.show_chart).setOnClickListener(this);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        windowWidth = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8f);
        expanded = false;

        // initWindowManager fills displayMetrics, which setupWindowParams then reads for the
        // starting position, so this order is required.
        initWindowManager();
        setupWindowParams();
        lastTraffic = new SparseLongArray();
        usageDelta = new SparseLongArray();
        scaleDetector = new ScaleGestureDetector(
                context, new ScaleListener());

        usageReader = new UsageRepository(getContext());
        appInfoProvider = UidDetailProvider.getInstance();
    }

    /**
     * Configures a read-only chart whose left axis starts at zero and rescales to the visible
     * points.
     */
    private void setupChart() {
        lineChart.setMinOffset(2f);
        lineChart.setData(chartData);
        lineChart.setDescription(null);
        lineChart.setTouchEnabled(false);

        com.github.mikephil.charting.components.YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setAxisMinimum(0f);
        ((MinimumAxis) leftAxis).setMinimum(10240f);
        // The zero label shows the unit. Other values are multiplied by 8 when bitMode is
        // non-zero, e.g. 1024 becomes 8192.
        leftAxis.setValueFormatter((value, axis) -> {
            if ((long) value == 0) {
                return AppUtils.bitMode == 0 ? "B/s" : "bps";
            }
            return AppUtils.formatTrafficValue((long)value * (AppUtils.bitMode == 0 ? 1 : 8), true);
        });
        lineChart.setAutoScaleMinMaxEnabled(true);

        com.github.mikephil.charting.components.YAxis rightAxis = lineChart.getAxisRight();
        // Only the left axis is shown; X values are millisecond timestamps and the X axis is
        // hidden.
        rightAxis.setEnabled(false);

        com.github.mikephil.charting.components.XAxis xAxis = lineChart.getXAxis();
        xAxis.setEnabled(false);
        xAxis.setTextColor(0);
        xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);

        lineChart.getLegend().setTextColor(Color.WHITE);
    }

    /**
     * Index 0 holds sent bytes and index 1 received. The first sent point must arrive before the
     * first received one, because a new series is appended at the next free index; addSpeedEntries
     * keeps that order. Calls are serialized on this view's monitor.
     */
    public synchronized void addTrafficEntry(TrafficEntry traffic, boolean isSent) {
        final int index = isSent ? 0 : 1;
        com.github.mikephil.charting.interfaces.datasets.ILineDataSet series = chartData.getDataSetByIndex(index);

        if (series == null) {
            series = createSeries(isSent);
            chartData.addDataSet(series);
        }
        // Points closer than 500 ms to the series' last point are dropped. For example, after x =
        // 10 000, a point at 10 400 is dropped and one at 10 600 is kept.
        if (series.getEntryCount() > 0) {
            float lastX = series.getEntryForIndex(series.getEntryCount() - 1).getX();
            if (traffic.getX() - lastX < 500) {
                com.orhanobut.logger.Logger.d("抛弃小于500ms的");
                return;
            }
        }

        // 只保留最后时间范围内的数据
        while (series.getEntryCount() > 60) {
            // Trimming only runs above 60 entries. It removes the oldest entry while it is over 60
            // 000 ms older than the new point and stops at the first that is not, so the series
            // can exceed 60 entries if they all fall in that window.
            com.github.mikephil.charting.data.Entry firstEntry = series.getEntryForIndex(0);
            if (traffic.getX() - firstEntry.getX() > 60_000) {
                series.removeEntry(firstEntry);
                continue;
            }
            break;
        }

        chartData.addEntry(traffic, index);

        // A detached chart is not redrawn, but the points are still stored, so the chart is
        // current when it is shown again.
        if (isAttached()) {
            refreshChart();
        }
    }

    private com.github.mikephil.charting.interfaces.datasets.ILineDataSet createSeries(boolean isSent) {
        // Legend titles are an up arrow for sent and a down arrow for received.
        final String title = isSent ? "\u2191" : "\u2193";
        com.github.mikephil.charting.data.LineDataSet set = new com.github.mikephil.charting.data.LineDataSet(null, title);
        set.setAxisDependency(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT);

        if (isSent) {
            set.setColor(Color.GRAY);
        } else {
            set.setColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
        }

        // Curves are smoothed, and point values are not drawn on the line.
        set.setMode(com.github.mikephil.charting.data.LineDataSet.Mode.CUBIC_BEZIER);
        set.setCircleColor(0);
        set.setCircleRadius(1.0f);
        set.setLineWidth(2f);
        set.setFillAlpha(65);
        set.setFillColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());

        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setDrawValues(false);

        return set;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Adds the view with its WindowManager params only when it is not attached, so repeated calls
     * do not add it twice.
     */
    public void show() {
        if (!isAttached()) {
            windowManager.addView(this, getLayoutParams());
        }
    }

    public void hide() {
        if (isAttached()) {
            windowManager.removeView(this);
        }
    }

    /**
     * Last cumulative byte total per uid, used as the baseline for the next delta. A missing uid
     * reads as 0, which the delta code treats as no baseline yet.
     */
    private SparseLongArray lastTraffic;
    /**
     * Bytes each uid moved since the previous tick; cleared and refilled every tick, and holding
     * only uids whose total grew.
     */
    private SparseLongArray usageDelta;
    /**
     * Does nothing when no poll is running. A fresh lastTraffic stops a later restart from
     * computing deltas against stale totals, and leaves the array a running tick writes to alone.
     */
    private void stopPolling() {
        if (pollingDisposable != null && !pollingDisposable.isDisposed()) {
            lastTraffic = new SparseLongArray();
            lastTotalTx = -1;
            pollingDisposable.dispose();
            com.orhanobut.logger.Logger.d("disposed");
        }
    }

    /**
     * Called on the main thread by the poll subscriber to replace the shown rows.
     */
    public void updateList(List<CurrentUsageFragment.Record> records) {
        adapter.setItems(records);
    }

    private ScaleGestureDetector scaleDetector;
    private float scaleFactor = 1.0f;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees each event first, and the same event then drives dragging.
        // Returning true keeps the rest of the gesture coming to this view.
        scaleDetector.onTouchEvent(event);

        rawX = event.getRawX();
        rawY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                Log.i("startP", "startX" + touchStartX + "====startY" + touchStartY);
                break;
            case MotionEvent.ACTION_MOVE:
                updateFloatingPosition();

                break;
            case MotionEvent.ACTION_UP:
                updateFloatingPosition();
                // Clearing the grab offset after the final move makes the next drag take its
                // offset from its own down event.
                touchStartY = touchStartX = 0;

                break;
        }

        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;

        startPolling();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        getContext().registerReceiver(screenReceiver, filter);
    }

    private void refreshChart() {
        // Equal minimum and maximum ranges pin the viewport to exactly 60 000 ms, matching the
        // trimming window in addTrafficEntry.
        lineChart.setVisibleXRangeMaximum(60000);
        lineChart.setVisibleXRangeMinimum(60000);
        // The received series sets the scroll position. Once it exists it has at least one entry,
        // because it is created only while a point is being added.
        com.github.mikephil.charting.interfaces.datasets.ILineDataSet dataSet = chartData.getDataSetByIndex(1);
        if (dataSet != null) {
            com.github.mikephil.charting.data.Entry entry = dataSet.getEntryForIndex(dataSet.getEntryCount() - 1);
            lineChart.moveViewToX(entry.getX());
        }
        // Both calls are needed: the data recomputes its bounds, and the chart recomputes its axes
        // and offsets.
        chartData.notifyDataChanged();
        lineChart.notifyDataSetChanged();
    }

    private void startPolling() {
        if (pollingDisposable != null && !pollingDisposable.isDisposed()) {
            return;
        }

        com.orhanobut.logger.Logger.d("startPolling");
        // The first tick comes one second after subscribing. onBackpressureDrop discards ticks
        // that arrive while downstream is still busy, so slow work skips seconds instead of
        // queueing them.
        pollingDisposable = Flowable.interval(1L, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.io())
                .onBackpressureDrop()
                .map(new io.reactivex.functions.Function<Long, List<CurrentUsageFragment.Record>>() {
                    @Override
                    public List<CurrentUsageFragment.Record> apply(Long tick) {
                        // Runs on an io thread: compute per-uid deltas, build the records, then
                        // sort them fastest first.
                        updateUsageDelta();
                        List<CurrentUsageFragment.Record> records = getUsageRecords();
                        Collections.sort(records, usageComparator);
                        return records;
                    }
                })
                .onErrorResumeNext((Throwable error) -> errorFallback(error))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<List<CurrentUsageFragment.Record>>() {
                    @Override
                    public void onNext(List<CurrentUsageFragment.Record> records) {
                        // addSpeedEntries reads device-wide totals on the main thread, separately
                        // from the per-uid work done in map.
                        updateList(records);
                        addSpeedEntries();
                    }

                    @Override
                    public void onError(Throwable t) {
                        com.orhanobut.logger.Logger.e(t, "错误");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * -1 means no baseline yet. stopPolling resets only the Tx total, which is the one
     * addSpeedEntries checks.
     */
    private long lastTotalTx = -1;
    private long lastTotalRx = -1;

    /**
     * Feeds the speed chart once a tick with the device's sent and received bytes since the last
     * tick. The first tick after a start only records the totals.
     */
    private void addSpeedEntries() {
        long totalTx = TrafficStats.getTotalTxBytes();
        long totalRx = TrafficStats.getTotalRxBytes();
        // A point is added only when both counters held or grew. For example, Tx going from 1 000
        // to 4 000 plots 3 000 sent bytes at now; if either counter fell, nothing is plotted but
        // the baselines still move on.
        if (lastTotalTx >= 0 && totalTx >= lastTotalTx && totalRx >= lastTotalRx) {
            long now = System.currentTimeMillis();
            addTrafficEntry(new TrafficEntry(now, totalTx - lastTotalTx), true);
            addTrafficEntry(new TrafficEntry(now, totalRx - lastTotalRx), false);
        }
        lastTotalTx = totalTx;
        lastTotalRx = totalRx;
    }

    private static org.reactivestreams.Publisher<List<CurrentUsageFragment.Record>> errorFallback(Throwable t) {
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stopping here means a removed overlay does no further polling work.
        stopPolling();
        try {
            // unregisterReceiver throws if the receiver is not registered, so that exception is
            // swallowed.
            getContext().unregisterReceiver(screenReceiver);
        } catch (Exception ignored) {
        }
        com.orhanobut.logger.Logger.d("detached");
        attached = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When floating, touches at or below the list or chart (chosen by API level) go to this
        // view's onTouchEvent to drag the window. Touches above it, on the header buttons, reach
        // the children.
        float topY = AppUtils.isSdkAtLeast(Build.VERSION_CODES.P) ? lineChart.getY() : recyclerView.getY();
        if (floating && ev.getY() >= topY) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * enabled true lets the list handle touches; false makes the list claim every touch and ignore
     * it.
     */
    public static class ListTouchBlocker implements RecyclerView.OnItemTouchListener {
        boolean enabled = true;
        public ListTouchBlocker(boolean enabled) {
            this.enabled = enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Claiming the touch routes it to the empty onTouchEvent below, so the list neither
            // scrolls nor sees taps while disabled.
            return !enabled;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Returns the window params the overlay is added and moved with; this is null until
     * getLayoutParams first creates them, which the constructor does.
     */
    public WindowManager.LayoutParams getWMParams() {
        return layoutParams;
    }

    /**
     * Stores the mode and applies its background, list touch handling and close-button visibility
     * at once.
     */
    public void setFloating(boolean floating) {
        this.floating = floating;
        applyFloatingStyle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_chart:
                // Toggles the list on P and later, or the chart on older versions; the button is
                // fully opaque while expanded and half transparent otherwise.
                expanded = !expanded;
                if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.P)) {
                    recyclerView.setVisibility(expanded ? VISIBLE : GONE);
                } else {
                    lineChart.setVisibility(expanded ? VISIBLE : GONE);
                }
                v.setAlpha(expanded ? 1f : 0.5f);
                break;
            case R.id.go_to_main:
                // Opens the main screen and then removes the overlay.
                MainActivity.start(getContext());
                dismiss();
                break;
            case R.id.close:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the overlay from the window; onDetachedFromWindow then stops polling and unregisters
     * the screen receiver.
     */
    private void dismiss() {
        if (windowManager != null) {
            windowManager.removeView(this);
        }
    }

    private void applyFloatingStyle() {
        if (floating) {
            // Floating uses the translucent dark background and blocks list touches so the panel
            // can be dragged; otherwise the list scrolls and the close button is hidden.
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.darker_trans_bg));
            recyclerView.setNestedScrollingEnabled(false);
            touchListener.setEnabled(false);
            closeButton.setVisibility(VISIBLE);
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            recyclerView.setNestedScrollingEnabled(true);
            touchListener.setEnabled(true);
            closeButton.setVisibility(GONE);
        }
    }

    /**
     * Builds one record per uid with a delta, labelled through UidDetailProvider's shared
     * instance. Called on the io thread right after updateUsageDelta.
     */
    public List<CurrentUsageFragment.Record> getUsageRecords() {
        List<CurrentUsageFragment.Record> usageList = new ArrayList<>();
        for (int i = 0; i < usageDelta.size(); i++) {
            int uid = usageDelta.keyAt(i);

            CharSequence label = appInfoProvider.getDetails(uid, true).label;
            CurrentUsageFragment.Record record = new CurrentUsageFragment.Record(label.toString(), usageDelta.get(uid));
            usageList.add(record);
        }
        return usageList;
    }

    /**
     * Refills usageDelta for this tick. It prefers UsageRepository when the API level is above 22
     * and READ_PHONE_STATE is granted, and falls back to per-uid counters when that path yields
     * nothing.
     */
    private void updateUsageDelta() {
        boolean gotAnyUsage = false;
        usageDelta.clear();
        // Prefer the usage repository when the phone-state permission is granted
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && permissions.dispatcher.PermissionUtils.hasSelfPermissions(getContext(), new String[] {Manifest.permission.READ_PHONE_STATE})) {
            try {
                long now = System.currentTimeMillis();
                // align the start to the 10-minute collection boundary
                long since = now - (now - AppUtils.getStartOfHour()) % 600000L;
                androidx.collection.SparseArrayCompat<me.galnetra.android.powerstatus.data.AppUsage> usageSnapshot =
                        new androidx.collection.SparseArrayCompat<>();

                // The window runs from the last 10-minute mark of the hour to now. For example, 1
                // 650 000 ms into the hour leaves a remainder of 450 000, so since is the
                // 20-minute mark. Totals drop once a new mark is passed; that tick gives no delta
                // and only sets new baselines.
                usageReader.loadTrafficInto(since, now, usageSnapshot);
                if (usageSnapshot.size() > 0) {
                    gotAnyUsage = true;
                    for (int i = 0; i < usageSnapshot.size(); i++) {
                        int uid = usageSnapshot.valueAt(i).uid;
                        long total = usageSnapshot.valueAt(i).getTraffic();
                        long lastTotal = lastTraffic.get(uid);
                        // A delta needs an earlier positive total and growth: 5 000 then 7 500
                        // gives 2 500. A first sighting or a drop only stores the new total.
                        if (lastTotal > 0 && total > lastTotal) {
                            usageDelta.put(uid, total - lastTotal);
                        }
                        lastTraffic.put(uid, total);
                    }
                }
            } catch (Exception e) {
                // If loading throws before any usage is read, gotAnyUsage stays false and the
                // fallback below runs in the same tick.
                Crashlytics.logException(e);
            }
        }

        // Fallback
        if (!gotAnyUsage) {
            // Sums sent and received bytes per uid and applies the same delta rule, sharing the
            // lastTraffic baselines.
            ArrayList<Integer> uids = getAllUids();
            for (int uid : uids) {
                long total = CustomTrafficStats.getUidTxBytes(uid) + CustomTrafficStats.getUidRxBytes(uid);
                // Uids with a zero total are skipped and get no baseline.
                if (total > 0) {
                    long lastTotal = lastTraffic.get(uid);
                    if (lastTotal > 0 && total > lastTotal) {
                        usageDelta.put(uid, total - lastTotal);
                    }
                    lastTraffic.put(uid, total);
                }
            }
        }
    }

    private void setupWindowParams() {
        // The overlay lets touches outside it reach other windows, never takes key focus, and is
        // laid out in screen coordinates.
        getLayoutParams().flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // TYPE_APPLICATION_OVERLAY is required from Android O; older versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getLayoutParams().type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            getLayoutParams().type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        getLayoutParams().width = windowWidth;
        getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;

        getLayoutParams().gravity = Gravity.TOP | Gravity.LEFT;
        getLayoutParams().format = PixelFormat.RGBA_8888;
        getLayoutParams().alpha = 1.0f;
        statusBarHeight = DensityUtils.getStatusBarHeight(getContext());

        // The panel starts horizontally centered and a quarter of the way down, above the status
        // bar offset. For example, width 1080, height 1920, panel 864 and status bar 63 give x =
        // 108 and y = 417.
        getLayoutParams().x = (displayMetrics.widthPixels - windowWidth) / 2;
        getLayoutParams().y = (displayMetrics.heightPixels / 4 - statusBarHeight);
    }

    private void initWindowManager() {
        // The application context's window manager is used to add and remove the view, so the
        // overlay is not tied to one activity's window.
        windowManager = (WindowManager) getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = getDisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Lazily caches the resources' display metrics; initWindowManager then fills them from the
     * default display.
     */
    public DisplayMetrics getDisplayMetrics() {
        if (displayMetrics == null) {
            displayMetrics = getContext().getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }
        return layoutParams;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        com.orhanobut.logger.Logger.d("onWindowVisibilityChanged:" + visibility);
        // Polling follows window visibility; startPolling's guard makes a repeat call while
        // running harmless.
        if (visibility == VISIBLE) {
            startPolling();
        } else {
            stopPolling();
        }
    }

    /**
     * Lists uids from the entry names under /proc/uid_stat, parsed as integers.
     */
    public ArrayList<Integer> getAllUids() {
        String[] files = (new File("/proc/uid_stat/")).list();
        ArrayList<Integer> uidList = new ArrayList<Integer>();
        // list() returns null when the directory is missing or unreadable; the uid list from
        // CustomTrafficStats is then used instead.
        if (files != null) {
            for (String file : files) {
                uidList.add(Integer.parseInt(file));
            }
        } else {
            // Fall back to the uids known to CustomTrafficStats
            int[] uids = CustomTrafficStats.getUids();
            int uidCount = uids != null ? uids.length : 0;
            for (int i = 0; i < uidCount; i++) {
                int uID = uids[i];
                // uid 0 and negative values are left out.
                if (uID > 0) uidList.add(uID);
            }
        }
        return uidList;
    }

    private void updateFloatingPosition() {
        // The window's top-left corner is the finger's screen position minus the grab offset. For
        // example, grabbing at (40, 20) and moving to (300, 500) places it at (260, 480).
        layoutParams.x = (int) (rawX - touchStartX);
        layoutParams.y = (int) (rawY - touchStartY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale factors multiply across gesture steps, for example 1.0 times 1.2 then 1.1
            // gives 1.32, before the clamp below.
            scaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));

            invalidate();
            return true;
        }
    }
}
