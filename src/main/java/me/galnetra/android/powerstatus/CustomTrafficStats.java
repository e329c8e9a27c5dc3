package me.galnetra.android.powerstatus;

import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Per-uid byte counters from TrafficStats, and the uids of the installed apps that have them.
 */
public class CustomTrafficStats {

    /**
     * Bytes sent by the uid since boot, or TrafficStats.UNSUPPORTED.
     */
    public static long getUidTxBytes(int uid) {
        return TrafficStats.getUidTxBytes(uid);
    }

    /**
     * Bytes received by the uid since boot, or TrafficStats.UNSUPPORTED.
     */
    public static long getUidRxBytes(int uid) {
        return TrafficStats.getUidRxBytes(uid);
    }

    /**
     * Each uid once, in the order the package manager lists the apps; uids whose counters are
     * unsupported are left out.
     */
    public static int[] getUids() {
        Set<Integer> uids = new LinkedHashSet<>();
        for (ApplicationInfo app : FlowManager.b().getPackageManager().getInstalledApplications(0)) {
            if (getUidTxBytes(app.uid) != TrafficStats.UNSUPPORTED
                    || getUidRxBytes(app.uid) != TrafficStats.UNSUPPORTED) {
                uids.add(app.uid);
            }
        }
        int[] result = new int[uids.size()];
        int i = 0;
        for (int uid : uids) {
            result[i++] = uid;
        }
        return result;
    }
}
