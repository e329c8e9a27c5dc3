/*
 * Hosts the statistics pager as this fragment's screen and starts the background service each time
 * the activity is created. The view holder built in createViewHolder is a StatisticsPagerView, and
 * onDestroy relies on that type. After clearing the paused preference and starting the service,
 * onActivityCreated shows a disclaimer dialog until the user accepts it. Accepting records the
 * disclaimer as shown. Choosing exit stops the service and finishes the activity, leaving the flag
 * unset, so the dialog comes back on the next launch.
 */
package me.galnetra.android.powerstatus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.galnetra.android.powerstatus.pro.R;

public class MainFragment extends BaseFragment {
    @NonNull
    @Override
    public BaseFragmentView createViewHolder(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    /**
     * Attaches an empty arguments bundle, so the fragment reads no parameters.
     */
    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment mainFragment = new MainFragment();
        mainFragment.setArguments(args);
        return mainFragment;
    }

    @NonNull
    public StatisticsPagerView createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onDestroy casts viewHolder to StatisticsPagerView, so this must stay the holder type.
        return new StatisticsPagerView(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The paused preference is cleared before the service starts, so opening this screen
        // resumes a paused service rather than starting it paused.
        AppPrefs.setServicePaused(getActivity(), false);
        ServiceCore.startService(getActivity());
        // Only the OK button writes the flag, so closing the dialog with back also leaves it unset
        // and the disclaimer reappears.
        if (!AppPrefs.isDisclaimerShown(getActivity())) {
            new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                    .setTitle(R.string.disclaimer_notice)
                    .setMessage(R.string.disclaimer_notice_msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppPrefs.setDisclaimerShown(getActivity(), true);
                        }
                    })
                    .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stops the service that was started a few lines above before closing
                            // the activity.
                            ServiceCore.stopService(getActivity());
                            getActivity().finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onDestroy() {
        // Statistics are refreshed every time onDestroy runs.
        super.onDestroy();
        ((StatisticsPagerView)viewHolder).refreshStatistics();
    }
}
