package me.galnetra.android.powerstatus;

/**
 * A point of the speed chart: x is the time in milliseconds, counted from when this class was
 * loaded so that it stays exact as a float, and y the speed in bytes per second.
 */
public class TrafficEntry extends com.github.mikephil.charting.data.Entry {

    private static final long TIME_ORIGIN = System.currentTimeMillis();

    public TrafficEntry(long time, long speed) {
        super(time - TIME_ORIGIN, speed);
    }
}
