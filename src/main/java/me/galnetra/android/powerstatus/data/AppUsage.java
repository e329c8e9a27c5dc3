package me.galnetra.android.powerstatus.data;

import android.graphics.drawable.Drawable;

/**
 * Traffic of one uid over a period, split into mobile and Wi-Fi. The mode chooses what
 * getTraffic() counts: 2 mobile and Wi-Fi (the default), 0 mobile only, 1 Wi-Fi only. Sorting
 * puts the largest traffic first.
 */
public class AppUsage implements Comparable<AppUsage> {
    public int uid;
    public String label;
    public Drawable icon;
    public String packageName;
    public long startTime;
    public long endTime;
    public long mobileRx;
    public long mobileTx;
    public long mobileTotal;
    public long wifiRx;
    public long wifiTx;
    public long wifiTotal;

    private int mode = 2;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getTraffic() {
        switch (mode) {
            case 0:
                return mobileTotal;
            case 1:
                return wifiTotal;
            default:
                return mobileTotal + wifiTotal;
        }
    }

    @Override
    public int compareTo(AppUsage other) {
        return Long.compare(other.getTraffic(), getTraffic());
    }
}
