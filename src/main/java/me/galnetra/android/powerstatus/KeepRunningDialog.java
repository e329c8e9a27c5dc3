/*
 * A dialog fragment with no title, inflated from keep_running_dialog. Its viewProtection button
 * opens the bundled protect.html page in WebViewActivity and then closes the dialog. newInstance
 * gives it an empty arguments bundle.
 */
package me.galnetra.android.powerstatus;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import me.galnetra.android.powerstatus.pro.R;

public class KeepRunningDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    public Button protectButton;

    public static KeepRunningDialog newInstance() {
        KeepRunningDialog fragment = new KeepRunningDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is set; the dialog is created here,
        // before the fragment sets its view as content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.keep_running_dialog, container, false);

        protectButton = view.findViewById(R.id.viewProtection);
        protectButton.setOnClickListener(this);

        if (!"paid".equals("coolapk")) {
            protectButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewProtection:
                WebViewActivity.start(getContext(), "file:///android_asset/protect.html");
                dismiss();
                break;
        }
    }
}
