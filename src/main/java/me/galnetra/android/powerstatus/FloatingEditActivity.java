package me.galnetra.android.powerstatus;

import androidx.fragment.app.Fragment;

/**
 * Hosts the floating-window style editor.
 */
public class FloatingEditActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return FloatingEditFragment.newInstance();
    }
}
