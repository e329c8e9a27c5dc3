/*
 * View part of the statistics screen, driven by its host StatisticsFragment. The host pushes chart
 * data, totals, the start time and either daily or per-app rows through the load and show methods.
 * These write into the UsageDataManager owned by the list adapter, which renders them. A picker
 * mode fixed at construction chooses a day, month-and-year or year dialog, and the chosen date
 * goes back to the host's loadDay, loadMonth or loadYear. onViewCreated must run before any load
 * or show call, since it creates the adapter and assigns stateData.
 */
package me.galnetra.android.powerstatus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.List;

import me.galnetra.android.powerstatus.data.AppUsage;
import me.galnetra.android.powerstatus.data.DailyUsage2;
import me.galnetra.android.powerstatus.pro.R;

public class StatisticsFragment2 extends BaseFragmentView implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    RecyclerView recyclerView;
    private StatisticsFragment host;
    private UsageAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Taken from the adapter rather than created here, so every write is the data the adapter
     * reads.
     */
    private UsageDataManager stateData;
    private SwipeRefreshLayout refreshLayout;
    private TextView permissionWarning;
    private TextView phonePermissionWarning;
    /**
     * 0 selects a day, 1 a month and 2 a year; other values make showPicker and onDateSet do
     * nothing.
     */
    private int pickerMode;

    @Override
    public BaseFragment getFragment() {
        return getHostFragment();
    }

    public StatisticsFragment2(BaseFragment fragment, LayoutInflater inflater, ViewGroup container,
            int pickerMode) {
        super(fragment, inflater, container);
        // The constructor cast fails with ClassCastException unless the fragment passed in is a
        // StatisticsFragment.
        host = (StatisticsFragment) fragment;
        this.pickerMode = pickerMode;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_statistics;
    }

    public int getPickerMode() {
        return pickerMode;
    }

    public void loadChart(com.github.mikephil.charting.data.BarData data) {
        stateData.setRawChartData(data);
    }

    public void loadTotals(long totalBytes, long mobileBytes) {
        stateData.setSumTraffic(totalBytes, mobileBytes);
    }

    /**
     * The value stored here is read back by the three pickers as epoch milliseconds to preselect
     * the dialog date.
     */
    public void loadFrom(long start) {
        stateData.setTotalTraffic(start);
    }

    /**
     * The view mode is switched before the entries are handed over, so the adapter takes them as
     * daily rows; showEvents does the same for per-app rows.
     */
    public void showSamples(List<DailyUsage2> samples) {
        stateData.setViewMode(UsageDataManager.VIEW_DAILY);
        stateData.setDailyEntries(samples);
    }

    public void showEvents(List<AppUsage> events) {
        stateData.setViewMode(UsageDataManager.VIEW_APPS);
        stateData.setAppEntries(events);
    }

    @Override
    public void onClick(View view) {
        // Only the selector view opens a picker; other ids are ignored.
        switch (view.getId()) {
            case R.id.selector:
                showPicker();
            default:
                break;
        }
    }

    /**
     * Serves both the library date dialog and MonthYearPickerDialog. monthOfYear is zero-based
     * like Calendar, so 0 means January.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes the hour, minute, second and millisecond fields, so a day pick
        // yields local midnight of that day.
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        switch (pickerMode) {
            case 0:
                getHostFragment().loadDay(calendar.getTimeInMillis());
                break;
            case 1:
                getHostFragment().loadMonth(year, monthOfYear);
                break;
            case 2:
                getHostFragment().loadYear(year);
                break;
        }
    }

    public StatisticsFragment getHostFragment() {
        return host;
    }

    /**
     * Builds the list, links stateData to the adapter, and wires pull-to-refresh and the two
     * warning banners to their handlers.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this::refreshData);
        recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new UsageAdapter(this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        stateData = adapter.getDataManager();
        permissionWarning = view.findViewById(R.id.permission_warning);
        phonePermissionWarning = view.findViewById(R.id.phone_permission_warning);
        permissionWarning.setOnClickListener(this::openPermissionSettings);
        phonePermissionWarning.setOnClickListener(this::openPhonePermissionSettings);
    }

    /**
     * Stops the refresh spinner right after host.refresh() returns, so it does not stay on waiting
     * for a completion signal.
     */
    private void refreshData() {
        host.refresh();
        refreshLayout.setRefreshing(false);
    }

    private void openPermissionSettings(View view) {
        AppUtils.openUsageAccessSettings(getActivity());
    }

    private void openPhonePermissionSettings(View view) {
        AppUtils.openAppDetails(getActivity());
    }

    /**
     * Dispatches on the same pickerMode values as onDateSet, so the chosen dialog and the load
     * call always match.
     */
    public void showPicker() {
        switch (pickerMode) {
            case 0:
                showDatePicker();
                break;
            case 1:
                showMonthYearPicker();
                break;
            case 2:
                showYearPicker();
                break;
        }
    }

    /**
     * Showing one warning hides the other, so these two show calls leave at most one banner
     * visible.
     */
    public void showPermissionWarning() {
        permissionWarning.setVisibility(View.VISIBLE);
        phonePermissionWarning.setVisibility(View.GONE);
    }

    public void showPhonePermissionWarning() {
        phonePermissionWarning.setVisibility(View.VISIBLE);
        permissionWarning.setVisibility(View.GONE);
    }

    /**
     * These hide only their own banner and leave the other as it is.
     */
    public void hidePermissionWarning() {
        permissionWarning.setVisibility(View.GONE);
    }

    public void hidePhonePermissionWarning() {
        phonePermissionWarning.setVisibility(View.GONE);
    }


    private void showMonthYearPicker() {
        Calendar calendar = Calendar.getInstance();
        // The dialog opens on the month and year of the stored start time.
        calendar.setTimeInMillis(stateData.getTotalTraffic());
        MonthYearPickerDialog monthYearPickerDialog = new MonthYearPickerDialog();
        monthYearPickerDialog.setOnDateSetListener(this);
        monthYearPickerDialog.setYear(calendar.get(Calendar.YEAR));
        monthYearPickerDialog.setMonth(calendar.get(Calendar.MONTH));
        monthYearPickerDialog.show(getHostFragment().getActivity().getSupportFragmentManager(),
                "MonthYearPickerDialog");
    }

    private void showYearPicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(stateData.getTotalTraffic());
        MonthYearPickerDialog monthYearPickerDialog = new MonthYearPickerDialog();
        monthYearPickerDialog.setOnDateSetListener(this);
        monthYearPickerDialog.setYear(calendar.get(Calendar.YEAR));
        // The same dialog is reused for year mode, with the month column hidden and no month
        // preset.
        monthYearPickerDialog.hideMonth(true);
        monthYearPickerDialog.show(getHostFragment().getActivity().getSupportFragmentManager(),
                "MonthYearPickerDialog");
    }

    /**
     * The library DatePickerDialog is shown through the activity's platform fragment manager,
     * while the month dialogs use the support manager.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(stateData.getTotalTraffic());
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)
        );
        datePickerDialog.setThemeDark(false);
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * invalidateChart is for chart changes; notifyDataChanged rebinds every list row.
     */
    public void refreshAdapter() {
        adapter.invalidateChart();
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }
}
