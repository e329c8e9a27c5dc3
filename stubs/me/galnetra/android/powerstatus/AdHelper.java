// Stand-in for the project's ad wrapper: the ad SDK it wraps cannot be had, so it shows a plain placeholder in the
// ad's place and no ad; no ad network is contacted.
package me.galnetra.android.powerstatus;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.galnetra.android.powerstatus.pro.R;

public class AdHelper {

    public static void showAd(FrameLayout container) {
        TextView placeholder = new TextView(container.getContext());
        placeholder.setText(R.string.ad_placeholder);
        placeholder.setGravity(Gravity.CENTER);
        container.addView(placeholder, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void refreshAd(FrameLayout container) {
        releaseAd(container);
        showAd(container);
    }

    public static void releaseAd(ViewGroup container) {
        container.removeAllViews();
    }
}
