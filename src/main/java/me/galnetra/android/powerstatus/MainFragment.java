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

    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment mainFragment = new MainFragment();
        mainFragment.g(args);
        return mainFragment;
    }

    @NonNull
    public StatisticsPagerView createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A casts viewHolder to StatisticsPagerView, so this must stay the holder type.
        return new StatisticsPagerView(this, inflater, container);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        // Every call clears the paused flag and starts the service first. The disclaimer reappears
        // until OK is pressed, because only OK records it as shown. Exit stops the service and
        // finishes without recording it.
        super.d(savedInstanceState);
        AppPrefs.setServicePaused(p(), false);
        ServiceCore.startService(p());
        if (!AppPrefs.isDisclaimerShown(p())) {
            new androidx.appcompat.app.b.a_2(p())
                    .a(R.string.disclaimer_notice)
                    .b(R.string.disclaimer_notice_msg)
                    .a(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppPrefs.setDisclaimerShown(p(), true);
                        }
                    })
                    .b(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ServiceCore.stopService(p());
                            p().finish();
                        }
                    })
                    .c();
        }
    }

    @Override
    public void A() {
        // Statistics are refreshed every time A runs.
        super.A();
        ((StatisticsPagerView)viewHolder).refreshStatistics();
    }
}
