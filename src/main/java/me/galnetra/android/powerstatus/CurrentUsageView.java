/*
 * Holder for the current-usage screen that, once its view exists, either opens the per-app
 * floating usage window or, on Android 6.0 and later without the draw-over-other-apps permission,
 * asks the user for it. Every choice in that prompt ends the hosting activity, and in that case no
 * window is created during this call.
 */
package me.galnetra.android.powerstatus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import me.galnetra.android.powerstatus.pro.R;

public class CurrentUsageView extends BaseFragmentView {

    public CurrentUsageView(BaseFragment fragment, LayoutInflater inflater, ViewGroup container) {
        super(fragment, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Before API 23 no runtime check is made and the window is shown directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.draw_overlay_title)
                        .setMessage(R.string.draw_overlay_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                    // The package: URI opens the overlay settings page for this
                                    // app itself; if starting it throws, a toast is shown instead,
                                    // and the activity finishes either way.
                                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                    getActivity().startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(getActivity().getApplicationContext(), R.string.cannot_find_activity, Toast.LENGTH_SHORT).show();
                                }
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        })
                        .show();

                // Set after show(), this also closes the activity when the dialog goes away by
                // back press or outside touch; the null check covers a fragment that no longer has
                // an activity.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        androidx.fragment.app.FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
                // Returning here keeps the floating window from being created without the
                // permission.
                return;
            }
        }

        // With the permission, the per-app usage window floats over other apps; it outlives this
        // screen, so it gets the application context.
        new FloatingController(getActivity().getApplicationContext(),
                new FloatingUsageView(getActivity().getApplicationContext())).showFloatingWindow();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_current_usage;
    }

}
