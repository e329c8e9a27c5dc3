/*
 * Declares one column handle per DailyUsage2 field, each tied to the model class and its column
 * name. getAllColumns returns a new array in table order, and DailyUsage2Adapter's f() hands that
 * array on.
 */
package me.galnetra.android.powerstatus.data;

import com.raizlabs.android.dbflow.d.a_2.a_3;
import com.raizlabs.android.dbflow.e.b.a.b;
import com.raizlabs.android.dbflow.e.b.a.c;
import com.raizlabs.android.dbflow.e.b.a.d;

public final class DailyUsage2Columns {

    public static final a_3 TABLE_ALIAS = new a_3() {
    };

    public static final d DATE = new d(DailyUsage2.class, "date");

    public static final c HOUR = new c(DailyUsage2.class, "hour");

    public static final d MOBILE_BYTES = new d(DailyUsage2.class, "mobileBytes");

    public static final d TOTAL_BYTES = new d(DailyUsage2.class, "totalBytes");

    public static final b[] getAllColumns() {
        return new b[]{DATE, HOUR, MOBILE_BYTES, TOTAL_BYTES};
    }
}
