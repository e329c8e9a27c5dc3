package me.galnetra.android.powerstatus;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import me.galnetra.android.powerstatus.pro.R;

public class ToolbarActivity extends androidx.appcompat.app.c {

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Layouts without a toolbar view make this a no-op.
        if (toolbar == null) {
            return;
        }

        if (showsToolbar()) {
            toolbar.setContentInsetStartWithNavigation(0);

            a(toolbar);

            androidx.appcompat.app.a_2 actionBar = a();
            // MainActivity passes false to actionBar.a, and every other subclass passes true.
            if (this instanceof MainActivity) {
                actionBar.a(false);
            } else {
                actionBar.a(true);
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item behaves like Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Subclasses return false to hide the toolbar.
     */
    protected boolean showsToolbar() {
        return true;
    }
}
