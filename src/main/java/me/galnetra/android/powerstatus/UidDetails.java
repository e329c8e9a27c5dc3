package me.galnetra.android.powerstatus;

import android.graphics.drawable.Drawable;

/**
 * packageName and packageLabels stay null for special UIDs. icon stays null when icons are
 * disabled.
 */
public class UidDetails {
    /** Application label. */
    public CharSequence label;

    /** Application icon. */
    public Drawable icon;

    /** Labels of the packages matching the UID. */
    public CharSequence[] packageLabels;

    /** Package name matching the UID. */
    public String packageName;
}
