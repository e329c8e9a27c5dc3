/*
 * Turns Android UIDs into display details: a label, an optional icon, and package names and
 * labels, built from PackageManager and cached per UID. A single process-wide instance is created
 * by init; getInstance returns null until init has run. getDetails serves cached entries.
 * Non-blocking calls return null on a miss, while blocking calls build the entry and store it. A
 * few system UIDs get fixed labels. Other UIDs are resolved through their packages, with the
 * numeric UID as the last-resort label.
 */
package me.galnetra.android.powerstatus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import me.galnetra.android.powerstatus.pro.R;

public class UidDetailProvider {
    private final Context context;
    /**
     * Guarded by its own monitor. Entries are never removed, so a UID's details stay as they were
     * first built.
     */
    private final SparseArray<UidDetails> cache;

    /**
     * When true, the icon is never loaded and stays null, for special and package UIDs alike.
     */
    private final boolean noIcons;

    private static UidDetailProvider instance;

    public static UidDetailProvider getInstance() {
        return instance;
    }

    /**
     * Each call replaces the previous singleton and its cache.
     */
    public static void init(final Context context, boolean noIcons) {
        instance = new UidDetailProvider(context.getApplicationContext(), noIcons);
    }

    private UidDetailProvider(Context context, boolean noIcons) {
        this.context = context.getApplicationContext();
        cache = new SparseArray<UidDetails>();

        this.noIcons = noIcons;
    }

    /**
     * The lock is held only around cache reads and writes. The build runs outside it, so two
     * callers can both build the same UID, and the later put replaces the earlier entry.
     */
    public UidDetails getDetails(int uid, boolean blocking) {
        UidDetails details;
        synchronized (cache) {
            details = cache.get(uid);
        }
        if (details != null) {
            return details;
        }

        if (!blocking) {
            return null;
        }

        details = buildDetails(uid);
        synchronized (cache) {
            cache.put(uid, details);
        }

        return details;
    }

    private UidDetails buildDetails(int uid) {
        final Resources res = context.getResources();
        final PackageManager pm = context.getPackageManager();
        final UidDetails details = new UidDetails();

        // The name from getNameForUid is the default label. The package lookups below may replace
        // it, and the final empty check catches a null or empty name.
        details.label = pm.getNameForUid(uid);
        if (!noIcons) {
            details.icon = pm.getDefaultActivityIcon();
        }

        // special UIDs get a fixed label
        switch (uid) {
            case Process.ROOT_UID:
                details.label = res.getString(R.string.uid_root_label);
                if (!noIcons) {
                    details.icon = pm.getDefaultActivityIcon();
                }
                return details;
            case TrafficStats.UID_REMOVED:
                details.label = context.getString(R.string.data_usage_uninstalled_apps);
                if (!noIcons) {
                    details.icon = pm.getDefaultActivityIcon();
                }
                return details;
            case TrafficStats.UID_TETHERING:
                final ConnectivityManager conn = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                details.label = res.getString(R.string.tether_settings_title_all);
                if (!noIcons) {
                    details.icon = pm.getDefaultActivityIcon();
                }
                return details;
            case Process.SYSTEM_UID:
                details.label = res.getString(R.string.process_kernel_label);
                if (!noIcons) {
                    details.icon = pm.getDefaultActivityIcon();
                }
                return details;
        }

        // otherwise, build detailed details based on available packages
        final String[] packageNames = pm.getPackagesForUid(uid);
        // A null package list counts as zero packages, so neither branch runs and the label falls
        // back as described above.
        final int length = packageNames != null ? packageNames.length : 0;

        try {
            // A single package supplies the label, the icon and the package name.
            if (length == 1) {
                final ApplicationInfo info = pm.getApplicationInfo(packageNames[0], 0);
                if (info != null) {
                    details.label = info.loadLabel(pm).toString();
                    if (!noIcons) {
                        details.icon = info.loadIcon(pm);
                    }
                    details.packageName = packageNames[0];
                }

            } else if (length > 1) {
                // Each slot matches the index in packageNames. A package whose ApplicationInfo is
                // null leaves its slot null.
                details.packageLabels = new CharSequence[length];
                for (int i = 0; i < length; i++) {
                    final String packageName = packageNames[i];
                    final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                    final ApplicationInfo info = pm.getApplicationInfo(packageName, 0);

                    if (info == null) {
                        continue;
                    }

                    // Overwritten on every package with info, so it ends up holding the last such
                    // package in the array.
                    details.packageName = packageName;
                    details.packageLabels[i] = info.loadLabel(pm).toString();

                    // a shared user label, if set, names the whole UID
                    if (packageInfo.sharedUserLabel != 0) {
                        details.label = pm.getText(packageName, packageInfo.sharedUserLabel,
                                packageInfo.applicationInfo)
                                .toString();
                        if (!noIcons) {
                            details.icon = info.loadIcon(pm);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("DataUsage", "Error while building UI detail for uid " + uid, e);
        }

        // Example: UID 10123 with no name and no packages ends up labelled "10123". The special
        // UIDs returned earlier skip this check.
        if (TextUtils.isEmpty(details.label)) {
            details.label = Integer.toString(uid);
        }

        return details;
    }
}
