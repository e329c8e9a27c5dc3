/*
 * Declares column handles for the DailyUsage table, each tied to the model class and a column
 * name. getAllColumns lists id first and then the four data columns, the order used by the CREATE
 * TABLE text in DailyUsageAdapter.
 */
package me.galnetra.android.powerstatus.data;

import com.raizlabs.android.dbflow.d.a_2.a_3;
import com.raizlabs.android.dbflow.e.b.a.b;
import com.raizlabs.android.dbflow.e.b.a.c;
import com.raizlabs.android.dbflow.e.b.a.d;

public final class DailyUsageColumns {

    public static final a_3 TABLE_ALIAS = new a_3() {
    };

    public static final c ID = new c(DailyUsage.class, "id");

    public static final d DATE = new d(DailyUsage.class, "date");

    public static final c HOUR = new c(DailyUsage.class, "hour");

    public static final d MOBILE_BYTES = new d(DailyUsage.class, "mobileBytes");

    public static final d TOTAL_BYTES = new d(DailyUsage.class, "totalBytes");

    public static final b[] getAllColumns() {
        return new b[]{ID, DATE, HOUR, MOBILE_BYTES, TOTAL_BYTES};
    }
}
