package me.galnetra.android.powerstatus;

import androidx.fragment.app.Fragment;

/**
 * Hosts the notification layout editor.
 */
public class NotificationEditActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return NotificationEditFragment.newInstance();
    }
}
