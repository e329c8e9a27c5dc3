// Stand-in for MPAndroidChart (not served by any reachable registry): Entry, one x/y point of a data set.
package com.github.mikephil.charting.data;

public class Entry {

    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** getX */
    public float j() {
        return x;
    }

    /** setX */
    public void b(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    /** setY */
    public void a(float y) {
        this.y = y;
    }
}
