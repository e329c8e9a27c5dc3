package me.galnetra.android.powerstatus;

import androidx.fragment.app.Fragment;

/**
 * Hosts the current-usage screen.
 */
public class CurrentUsageActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return CurrentUsageFragment.newInstance();
    }
}
