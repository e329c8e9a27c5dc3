/*
 * Shows an ad in a dialog with no title bar, plus buttons to reload or close it. onCreateView
 * inflates the layout, wires both buttons to onClick and hands the ad container to AdHelper. The
 * refresh button passes that same container back for a reload, and onDismiss releases it. All
 * three calls share the adContainer field, which is set only once the view has been created.
 */
package me.galnetra.android.powerstatus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import me.galnetra.android.powerstatus.pro.R;

public class AdDialogFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    private FrameLayout adContainer;
    private View refreshButton;
    private View closeButton;

    /**
     * Attaches an empty argument Bundle, so getArguments() is non-null on the new fragment.
     */
    public static AdDialogFragment newInstance() {

        AdDialogFragment dialog = new AdDialogFragment();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the window gets any content, which is
        // why it is done here, before onCreateView attaches the layout.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_ad, container, false);
        adContainer = (FrameLayout) rootView.findViewById(R.id.adContainer);
        refreshButton = rootView.findViewById(R.id.refresh);
        closeButton = rootView.findViewById(R.id.close);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Loads an ad as soon as the view exists; refreshAd and onDismiss later work on this same
        // container.
        AdHelper.showAd(adContainer);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.refresh) {
            refreshAd();
        } else if (id == R.id.close) {
            dismiss();
        }
    }

    private void refreshAd() {
        AdHelper.refreshAd(adContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releases the ad before the base dismissal runs, so it is freed however the dialog is
        // dismissed, not only through the close button.
        AdHelper.releaseAd(adContainer);
        super.onDismiss(dialog);
    }
}
