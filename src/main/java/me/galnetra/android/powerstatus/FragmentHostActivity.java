package me.galnetra.android.powerstatus;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.galnetra.android.powerstatus.pro.R;

/**
 * A toolbar screen that hosts one fragment; subclasses name the fragment.
 */
public abstract class FragmentHostActivity extends ToolbarActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setupToolbar();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, createFragment())
                    .commit();
        }
    }
}
