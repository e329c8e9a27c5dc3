/*
 * Settings screen for the floating speed window's look. It builds a FloatingEditView holder, binds
 * that holder's service connection when the activity is created and unbinds it on destroy, and
 * closes the holder's radius and scale popups on pause. The save menu item opens a confirmation
 * dialog whose OK button writes the edited settings through the holder and finishes the activity.
 */
package me.galnetra.android.powerstatus;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import me.galnetra.android.powerstatus.pro.R;

public class FloatingEditFragment extends BaseFragment {

    @Override
    public BaseFragmentView createViewHolder(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createFloatingEditView(inflater, container, savedInstanceState);
    }

    public static FloatingEditFragment newInstance() {
        Bundle arguments = new Bundle();
        FloatingEditFragment fragment = new FloatingEditFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the save item appears.
        setHasOptionsMenu(true);
    }

    public FloatingEditView createFloatingEditView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned straight to the base-class field, so the casts elsewhere in this class rely on
        // viewHolder always being a FloatingEditView.
        viewHolder = new FloatingEditView(this, inflater, container);

        return (FloatingEditView) viewHolder;
    }

    /**
     * Each call creates a new connector, so this must stay paired with stopSpeedMonitor in onDestroy().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FloatingEditView) viewHolder).startSpeedMonitor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((FloatingEditView) viewHolder).stopSpeedMonitor();
    }

    @Override
    public void onPause() {
        // The popups are anchored to the holder's buttons, so they are closed whenever the screen
        // leaves the foreground rather than left showing.
        super.onPause();
        ((FloatingEditView) viewHolder).dismissRadiusPopup();
        ((FloatingEditView) viewHolder).dismissScalePopup();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_noti, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The save item only opens a dialog; the event still falls through to the base class,
        // which handles the home button and otherwise defers to the framework.
        if (menuItem.getItemId() == R.id.action_save) {
            showSaveDialog();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void showSaveDialog() {
        // The condition compares two fixed literals and is false, so as written the regular save
        // dialog in the else branch is the one shown; the first branch would send the user to the
        // store listing instead.
        if ("paid".equals("google")) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.save_pro_title)
                    .setMessage(R.string.save_pro_msg)
                    .setPositiveButton(R.string.ok, this::confirmProSave)
                    .setNegativeButton(R.string.cancel, FloatingEditFragment::cancelProSave)
                    .show();
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.save_title)
                    .setMessage(R.string.save_msg)
                    .setPositiveButton(R.string.ok, this::confirmSave)
                    .setNegativeButton(R.string.cancel, FloatingEditFragment::cancelSave)
                    .show();
        }
    }

    private void confirmProSave(DialogInterface dialog, int which) {
        openMarketListing();
        getActivity().finish();
    }

    private static void cancelProSave(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The values are persisted and the service notified before the activity finishes.
     */
    private void confirmSave(DialogInterface dialog, int which) {
        ((FloatingEditView) viewHolder).saveSettings();
        getActivity().finish();
    }

    private static void cancelSave(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * If no app can handle the market: scheme, the ActivityNotFoundException is caught and a short
     * toast is shown instead.
     */
    public void openMarketListing(){
        Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=me.galnetra.android.powerstatus.pro"));
        try {
            getActivity().startActivity(marketIntent);
        }catch (ActivityNotFoundException exception) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.no_market_found, Toast.LENGTH_SHORT).show();
        }

    }
}
