/*
 * Holds byte counts for one date and hour, with no separate id; DailyUsage2Adapter makes that pair
 * the table's primary key. Callers build it with the two-argument constructor and then fill the
 * counters through the setters. The no-argument constructor is what the adapter's newModel uses
 * before loading a row.
 */
package me.galnetra.android.powerstatus.data;

import android.net.Uri;

// Every URI accessor returns the same content URI.
public class DailyUsage2 extends com.raizlabs.android.dbflow.structure.b.a_2<DailyUsage2> {

    public static final Uri CONTENT_URI = com.raizlabs.android.dbflow.structure.b.b.a("me.galnetra.android.powerstatus.pro.provider",
            new String[]{"DailyUsage2"});
    long date;
    int hour;
    long mobileBytes = 0;
    long totalBytes = 0;

    public DailyUsage2() {
        super();
    }

    /**
     * dayAt becomes the date half of the key. date has no setter, so only this constructor or a
     * cursor load in the adapter changes it.
     */
    public DailyUsage2(long dayAt, int hour) {
        super();
        this.date = dayAt;
        this.hour = hour;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getMobileBytes() {
        return mobileBytes;
    }

    public void setMobileBytes(long mobileBytes) {
        this.mobileBytes = mobileBytes;
    }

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

    public long getDate() {
        return date;
    }

    public int getHour() {
        return hour;
    }

    /**
     * hour is half of the key, so changing it points checkExists at a different row.
     */
    public void setHour(int hour) {
        this.hour = hour;
    }
}
