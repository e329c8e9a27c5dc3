// Stand-in for DBFlow 3.x (LongProperty, called as d).
package com.raizlabs.android.dbflow.e.b.a;

import com.raizlabs.android.dbflow.e.b.n;

public class d extends BaseProperty {

    public d(Class<?> table, String name) {
        super(table, name);
    }

    /** eq(long) */
    public n a(long value) {
        return operator("=", value);
    }

    /** greaterThanOrEq(long) */
    public n b(long value) {
        return operator(">=", value);
    }

    /** lessThan(long) */
    public n c(long value) {
        return operator("<", value);
    }
}
