/*
 * Reads traffic from NetworkStatsManager, either as totals for a time range or split per app uid.
 * Both queries start from getSimInfos, which builds and caches one row per readable SIM, then add
 * a Wi-Fi row and run each row on RxJava's io scheduler. queryTraffic sums the per-row UsageRange
 * results into one Single. loadTrafficInto blocks and merges bucket bytes into one AppUsage per
 * uid. A failing row is logged and replaced, so the other rows still count.
 */
package me.galnetra.android.powerstatus;

import android.annotation.SuppressLint;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.RemoteException;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.raizlabs.android.dbflow.config.FlowManager;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.galnetra.android.powerstatus.data.AppUsage;

public class UsageRepository {

    private final Context context;
    /**
     * Set by the first getSimInfos call and reused for the rest of this instance's life, even when
     * it is empty.
     */
    private List<UsageRow> cachedSims;

    private UidDetailProvider appInfoProvider;

    public UsageRepository(Context context) {
        this.context = context;
        appInfoProvider = UidDetailProvider.getInstance();
    }

    public io.reactivex.Single<UsageRange> queryTraffic(final long startTime, final long endTime, boolean excludeWifi) {
        return queryTraffic(startTime, endTime, excludeWifi, null);
    }

    /**
     * Runs one summary query per SIM row, plus a Wi-Fi row unless excludeWifi is set, and sums the
     * results. excludeUids may be null; it filters mobile buckets only. The Single subscribes on
     * the io scheduler, so the caller chooses where to observe it.
     */
    public io.reactivex.Single<UsageRange> queryTraffic(final long startTime, final long endTime, boolean excludeWifi, Set<Integer> excludeUids) {

        final NetworkStatsManager networkStatsManager = (NetworkStatsManager) context
                .getSystemService(Context.NETWORK_STATS_SERVICE);

        List<UsageRow> querySimInfos = new ArrayList<>();
        querySimInfos.addAll(this.getSimInfos());
        if (!excludeWifi) {
            querySimInfos.add(new UsageRow(ConnectivityManager.TYPE_WIFI));
        }

        return Observable
                .fromIterable(querySimInfos)
                .flatMap(usageRow -> querySimTraffic(networkStatsManager, startTime, endTime, excludeUids, usageRow))
                .toList()
                .map((io.reactivex.functions.Function<List, UsageRange>) usageRanges -> sumTraffic(startTime, endTime, usageRanges))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private io.reactivex.ObservableSource querySimTraffic(NetworkStatsManager networkStatsManager, long startTime, long endTime,
                                           Set excludeUids, UsageRow usageRow) {
        return Observable
                .just(usageRow)
                .map(eachRow -> summarizeTraffic(networkStatsManager, startTime, endTime, excludeUids, eachRow))
                .onErrorReturn(error -> UsageRepository.emptyTrafficOnError(startTime, endTime, error))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private UsageRange summarizeTraffic(NetworkStatsManager networkStatsManager, long startTime, long endTime,
                                        Set excludeUids, UsageRow row) throws RemoteException {
        // Asks for the summary by network type and subscriber id (row.title) over the given range.
        // One Bucket object is reused for every entry.
        NetworkStats summary = networkStatsManager.querySummary(row.kind, row.title, startTime, endTime);
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        UsageRange usageRange = new UsageRange(startTime, endTime);
        if (summary != null) {
            while (summary.hasNextBucket()) {
                summary.getNextBucket(bucket);
                if (isUidExcluded(row.kind, excludeUids, bucket.getUid())) {
                    continue;
                }
                // Any row kind other than TYPE_MOBILE is counted as Wi-Fi.
                if (row.kind == ConnectivityManager.TYPE_MOBILE) {
                    usageRange.mobileRx += bucket.getRxBytes();
                    usageRange.mobileTx += bucket.getTxBytes();
                } else {
                    usageRange.wifiRx += bucket.getRxBytes();
                    usageRange.wifiTx += bucket.getTxBytes();
                }
            }
            summary.close();
        }
        return usageRange;
    }

    private static UsageRange emptyTrafficOnError(long startTime, long endTime, Throwable error) {
        com.orhanobut.logger.Logger.e(error, "拉取失败");
        return new UsageRange(startTime, endTime);
    }

    /**
     * Adds each field across all rows. For example, two SIM ranges with mobileRx 100 and 50 plus a
     * Wi-Fi range with wifiRx 200 give mobileRx 150 and wifiRx 200. Start and end come from the
     * query, not from the parts.
     */
    private static UsageRange sumTraffic(long startTime, long endTime, List usageRanges) {
        UsageRange sum = new UsageRange(startTime, endTime);

        Iterator iterator = usageRanges.iterator();
        while (iterator.hasNext()) {
            UsageRepository.UsageRange part = (UsageRepository.UsageRange) iterator.next();
            sum.mobileRx += part.mobileRx;
            sum.mobileTx += part.mobileTx;
            sum.wifiRx += part.wifiRx;
            sum.wifiTx += part.wifiTx;
        }

        return sum;
    }

    /**
     * Wi-Fi buckets are never excluded, and a null set excludes nothing.
     */
    private boolean isUidExcluded(int kind, Set<Integer> excludeUids, int uid) {
        if (excludeUids == null || kind == ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        return excludeUids.contains(uid);
    }

    /**
     * Fills out with per-uid usage over every SIM row and Wi-Fi, blocking the calling thread until
     * all rows finish. A null out returns before any query. Errors are sent to Crashlytics, and
     * whatever was gathered is still copied.
     */
    @SuppressLint("CheckResult")
    public void loadTrafficInto(final long startTime, final long endTime,
                                androidx.collection.SparseArrayCompat<AppUsage> out) {
        if (out == null) {
            return;
        }
        long start = System.currentTimeMillis();
        List<UsageRow> querySimInfos = new ArrayList<>();
        querySimInfos.addAll(this.getSimInfos());
        querySimInfos.add(new UsageRow(ConnectivityManager.TYPE_WIFI));

        final NetworkStatsManager networkStatsManager = (NetworkStatsManager) context
                .getSystemService(Context.NETWORK_STATS_SERVICE);
        // cache uid traffics
        Map<Integer, AppUsage> trafficData = new ConcurrentHashMap<>();
        try {
            // blockingGet waits for every row; per-row errors are already swallowed inside
            // querySimTrafficInto.
            Observable
                    .fromIterable(querySimInfos)
                    .flatMap(usageRow -> querySimTrafficInto(networkStatsManager, startTime, endTime,
                            trafficData, usageRow))
                    .toList()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .blockingGet();
        } catch (Exception queryError) {
            Crashlytics.logException(queryError);
        }
        // copy cached data into given holder.
        for (Map.Entry<Integer, AppUsage> entry : trafficData.entrySet()) {
            out.put(entry.getKey(), entry.getValue());
        }
        com.orhanobut.logger.Logger.d("加载时间：" + (System.currentTimeMillis() - start));
    }

    private io.reactivex.ObservableSource querySimTrafficInto(NetworkStatsManager networkStatsManager,
                                             long startTime, long endTime, Map cacheBucket, UsageRow usageRow) {
        // The emitted Object is only a placeholder; the real result is the side effect on
        // cacheBucket. onErrorReturn keeps one bad row from cancelling the rest.
        return Observable.just(usageRow)
                .map(eachRow -> queryUidTraffic(networkStatsManager, startTime, endTime, cacheBucket, usageRow, eachRow))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .onErrorReturn(error -> logError(error));
    }

    private Object queryUidTraffic(NetworkStatsManager networkStatsManager, long startTime, long endTime, Map cacheBucket, UsageRow usageRow, UsageRow row) throws RemoteException {
        NetworkStats summary = networkStatsManager.querySummary(row.kind, row.title, startTime, endTime);
        if (summary != null) {
            // usageRow and row are the same object here; its kind decides which AppUsage fields
            // receive the bytes.
            accumulateBuckets(summary, cacheBucket, usageRow.kind);
        }
        return new Object();
    }

    private static Object logError(Throwable error) {
        Crashlytics.logException(error);
        return new Object();
    }

    @SuppressLint("MissingPermission")
    synchronized public List<UsageRow> getSimInfos() {
        if (cachedSims != null) {
            return cachedSims;
        }

        // On Android 10 and later no subscriber ids are read here: a single mobile row is used,
        // with only its type set.
        if (AppUtils.isAndroidQOrLater()) {
            cachedSims = new ArrayList<>();
            cachedSims.add(new UsageRow(ConnectivityManager.TYPE_MOBILE));
            return cachedSims;
        }

        cachedSims = new ArrayList<>();
        TelephonyManager telephonyManager = (TelephonyManager) FlowManager.b()
                .getSystemService(Context.TELEPHONY_SERVICE);
        SubscriptionManager sm = SubscriptionManager.from(FlowManager.b());
        List<SubscriptionInfo> subscriptionInfoList = sm.getActiveSubscriptionInfoList();
        if (subscriptionInfoList == null) {
            subscriptionInfoList = new ArrayList<>();
        }

        // With exactly one subscription the default subscriber id is used. Otherwise each
        // subscription id goes through reflection, trying getSubscriberId(int) first and then
        // getSubscriberIdGemini(int).
        if (subscriptionInfoList.size() == 1) {
            UsageRow sim0 = new UsageRow(ConnectivityManager.TYPE_MOBILE);
            // noinspection MissingPermission
            sim0.title = telephonyManager.getSubscriberId();
            sim0.subtitle = subscriptionInfoList.get(0).getDisplayName().toString();
            if (!TextUtils.isEmpty(sim0.title)) {
                cachedSims.add(sim0);
            }
        } else {
            for (int i = 0; i < subscriptionInfoList.size(); i++) {
                UsageRow sim = new UsageRow(ConnectivityManager.TYPE_MOBILE);
                String subscriberId = null;
                try {
                    subscriberId = AppUtils.invokeTelephonyMethod(FlowManager.b(),
                            "getSubscriberId", subscriptionInfoList.get(i).getSubscriptionId());
                } catch (GeminiMethodNotFoundException e1) {
                    e1.printStackTrace();
                    try {
                        subscriberId = AppUtils.invokeTelephonyMethod(FlowManager.b(),
                                "getSubscriberIdGemini", subscriptionInfoList.get(i).getSubscriptionId());
                    } catch (GeminiMethodNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // A SIM whose subscriber id comes back empty is dropped, so it contributes no
                // traffic row.
                if (!TextUtils.isEmpty(subscriberId)) {
                    sim.title = subscriberId;
                    sim.subtitle = subscriptionInfoList.get(i).getDisplayName().toString();
                    cachedSims.add(sim);
                }
            }
        }


        return cachedSims;
    }

    /**
     * Keeps one AppUsage per uid across all rows. The first bucket for a uid creates the entry,
     * taking label, icon and package from UidDetailProvider and that bucket's start and end times;
     * later buckets only add bytes. Synchronized on the repository so parallel rows never update
     * the same entry at once. The stats are closed afterwards.
     */
    private synchronized void accumulateBuckets(NetworkStats bucketStats, Map<Integer, AppUsage> accumulator, int kind) {
        NetworkStats.Bucket buckets = new NetworkStats.Bucket();
        while (bucketStats.hasNextBucket()) {
            bucketStats.getNextBucket(buckets);
            AppUsage holder = accumulator.get(buckets.getUid());
            if (holder == null) {
                holder = new AppUsage();
                holder.uid = buckets.getUid();

                accumulator.put(buckets.getUid(), holder);

                // create details
                UidDetails uidDetail = appInfoProvider.getDetails(holder.uid, true);
                CharSequence label = uidDetail.label;
                Drawable icon = uidDetail.icon;

                holder.label = label.toString();
                holder.icon = icon;
                holder.packageName = uidDetail.packageName;
                holder.startTime = buckets.getStartTimeStamp();
                holder.endTime = buckets.getEndTimeStamp();
            }

            // The totals hold rx plus tx. Kinds other than mobile and Wi-Fi add nothing.
            if (kind == ConnectivityManager.TYPE_MOBILE) {
                holder.mobileRx += buckets.getRxBytes();
                holder.mobileTx += buckets.getTxBytes();
                holder.mobileTotal += buckets.getRxBytes() + buckets.getTxBytes();
            } else if (kind == ConnectivityManager.TYPE_WIFI) {
                holder.wifiRx += buckets.getRxBytes();
                holder.wifiTx += buckets.getTxBytes();
                holder.wifiTotal += buckets.getRxBytes() + buckets.getTxBytes();
            }
        }
        bucketStats.close();
    }

    /**
     * Byte totals for one time range; createdAt holds the construction time in milliseconds.
     */
    public static class UsageRange {
        public long startTime;
        public long endTime;
        public long mobileRx;
        public long mobileTx;
        public long wifiRx;
        public long wifiTx;
        public long createdAt = System.currentTimeMillis();

        public UsageRange(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public long getMobileTotal() {
            return mobileTx + mobileRx;
        }

        public long getWifiTotal() {
            return wifiRx + wifiTx;
        }
    }


}
