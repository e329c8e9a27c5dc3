/*
 * Column descriptors for the AppItem table, one for each stored column, named exactly as in the
 * table: label, packageid and ignore.
 */
package me.galnetra.android.powerstatus.data;

/**
 * Column properties of the AppItem table.
 */

public final class AppItemProperties {

    public static final com.raizlabs.android.dbflow.d.a_2.a_3 MIGRATION = new com.raizlabs.android.dbflow.d.a_2.a_3() {

    };

    public static final com.raizlabs.android.dbflow.e.b.a.e<String> LABEL =
        new com.raizlabs.android.dbflow.e.b.a.e<>(AppItem.class, "label");

    public static final com.raizlabs.android.dbflow.e.b.a.e<String> PACKAGE_ID =
        new com.raizlabs.android.dbflow.e.b.a.e<>(AppItem.class, "packageid");

    public static final com.raizlabs.android.dbflow.e.b.a.e<Boolean> IGNORE =
        new com.raizlabs.android.dbflow.e.b.a.e<>(AppItem.class, "ignore");

    /**
     * Builds a new array on each call, in the same order as the table's columns and the adapter's
     * bind positions.
     */
    public static final com.raizlabs.android.dbflow.e.b.a.b[] getAllProperties() {
        return new com.raizlabs.android.dbflow.e.b.a.b[] {LABEL, PACKAGE_ID, IGNORE};
    }
}
