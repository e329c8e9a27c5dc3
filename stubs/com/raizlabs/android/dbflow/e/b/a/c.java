// Stand-in for DBFlow 3.x (IntProperty, called as c).
package com.raizlabs.android.dbflow.e.b.a;

import com.raizlabs.android.dbflow.e.b.n;

public class c extends BaseProperty {

    public c(Class<?> table, String name) {
        super(table, name);
    }

    /** eq(int) */
    public n a(int value) {
        return operator("=", value);
    }
}
