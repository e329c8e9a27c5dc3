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

/**
 * viewHolder is always a FloatingEditView; the casts below rely on that.
 */
public class FloatingEditFragment extends BaseFragment {

    @Override
    public BaseFragmentView createViewHolder(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createFloatingEditView(inflater, container, savedInstanceState);
    }

    public static FloatingEditFragment newInstance() {
        Bundle arguments = new Bundle();
        FloatingEditFragment fragment = new FloatingEditFragment();
        fragment.g(arguments);

        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        d(true);
    }

    /**
     * Assigns viewHolder directly; BaseFragment assigns the same returned object again.
     */
    public FloatingEditView createFloatingEditView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewHolder = new FloatingEditView(this, inflater, container);

        return (FloatingEditView) viewHolder;
    }

    /**
     * Each call creates a new connector, so this must stay paired with stopSpeedMonitor in A().
     */
    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        ((FloatingEditView) viewHolder).startSpeedMonitor();
    }

    @Override
    public void A() {
        super.A();
        ((FloatingEditView) viewHolder).stopSpeedMonitor();
    }

    @Override
    public void z() {
        super.z();
        ((FloatingEditView) viewHolder).dismissRadiusPopup();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_noti, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Save is not consumed here; the item still falls through to the base handler.
     */
    @Override
    public boolean a(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_save) {
            showSaveDialog();
        }
        return super.a(menuItem);
    }

    public void showSaveDialog() {
        if ("paid".equals("google")) {
            new AlertDialog.Builder(n())
                    .a(R.string.save_pro_title)
                    .b(R.string.save_pro_msg)
                    .a(R.string.ok, this::confirmProSave)
                    .b(R.string.cancel, FloatingEditFragment::cancelProSave)
                    .c();
        } else {
            new AlertDialog.Builder(n())
                    .a(R.string.save_title)
                    .b(R.string.save_msg)
                    .a(R.string.ok, this::confirmSave)
                    .b(R.string.cancel, FloatingEditFragment::cancelSave)
                    .c();
        }
    }

    /**
     * Finishes the activity whether or not the store listing could be opened.
     */
    private void confirmProSave(DialogInterface dialog, int which) {
        openMarketListing();
        p().finish();
    }

    private static void cancelProSave(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Settings reach storage only through this path. Cancelling discards every edit made on the
     * screen.
     */
    private void confirmSave(DialogInterface dialog, int which) {
        ((FloatingEditView) viewHolder).saveSettings();
        p().finish();
    }

    private static void cancelSave(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * When no app handles the URI, a toast is shown instead of letting ActivityNotFoundException
     * escape.
     */
    public void openMarketListing(){
        Intent launchIntentFromPackage = new Intent(android.content.Intent.ACTION_VIEW);
        launchIntentFromPackage.setData(Uri.parse("market://details?id=com.example.android.powerstatus.pro.pro"));
        try {
            p().startActivity(launchIntentFromPackage);
        }catch (ActivityNotFoundException exception) {
            Toast.makeText(p().getApplicationContext(), R.string.no_market_found, Toast.LENGTH_SHORT).show();
        }

    }
}
