/*
 * Holds one stored record of mobile and total byte counts for a date and hour. DailyUsageAdapter
 * maps it to a table with an integer id as primary key. CONTENT_URI is built once from a provider
 * string and the table name.
 */
package me.galnetra.android.powerstatus.data;

import android.net.Uri;

// Every URI accessor returns the same content URI.
public class DailyUsage extends com.raizlabs.android.dbflow.structure.b.a_2<DailyUsage> {
    public static final Uri CONTENT_URI = com.raizlabs.android.dbflow.structure.b.b.a("me.galnetra.android.powerstatus.pro.provider",
            new String[]{"DailyUsage"});
    /**
     * Set from a cursor or by the adapter's setIdValue; while it is 0 or less, the adapter's
     * checkExists returns false.
     */
    int id;
    long date;
    int hour;
    long mobileBytes = 0;
    long totalBytes = 0;

    @Override
    public Uri f() {
        return CONTENT_URI;
    }

    @Override
    public Uri g() {
        return CONTENT_URI;
    }

    @Override
    public Uri h() {
        return CONTENT_URI;
    }

    @Override
    public Uri i() {
        return CONTENT_URI;
    }
}
