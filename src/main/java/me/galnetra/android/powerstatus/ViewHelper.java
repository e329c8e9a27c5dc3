package me.galnetra.android.powerstatus;

import android.view.View;
import android.view.ViewGroup;

/**
 * View calls StatisticsPagerView makes on its root once the tabs are set up and when the
 * statistics are refreshed.
 */
public class ViewHelper {

    /**
     * The caller has already looked up and wired its views, so there is nothing left to bind.
     */
    public static void bindView(View view) {
    }

    /**
     * Redraws the group and every view below it.
     */
    public static void refreshViews(ViewGroup group) {
        group.invalidate();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                refreshViews((ViewGroup) child);
            } else {
                child.invalidate();
            }
        }
    }
}
