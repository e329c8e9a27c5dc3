/*
 * Base activity that installs the layout's toolbar as the action bar and makes its up arrow act as
 * Back. Subclasses call setupToolbar once their layout is set, and can override showsToolbar to
 * hide the toolbar instead.
 */
package me.galnetra.android.powerstatus;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import me.galnetra.android.powerstatus.pro.R;

public class ToolbarActivity extends androidx.appcompat.app.AppCompatActivity {

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Without a toolbar view in the current layout, this returns and changes nothing.
        if (toolbar == null) {
            return;
        }

        if (showsToolbar()) {
            // Drops the extra start inset used when a navigation icon is shown, so the title sits
            // right beside the up arrow.
            toolbar.setContentInsetStartWithNavigation(0);

            setSupportActionBar(toolbar);

            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            // MainActivity passes false to setDisplayHomeAsUpEnabled, and every other subclass passes true.
            if (this instanceof MainActivity) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow arrives as android.R.id.home; it is handled as Back and consumed.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hook for subclasses: returning false makes setupToolbar hide the toolbar.
     */
    protected boolean showsToolbar() {
        return true;
    }
}
