/*
 * Row model pairing a fixed kind with changeable title and subtitle text.
 */
package me.galnetra.android.powerstatus;

public class UsageRow {
    public final int kind;

    public String title;
    public String subtitle;

    public UsageRow(int kind) {
        this.kind = kind;
    }
}
