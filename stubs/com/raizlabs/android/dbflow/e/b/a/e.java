// Stand-in for DBFlow 3.x (Property<T>, called as e).
package com.raizlabs.android.dbflow.e.b.a;

import com.raizlabs.android.dbflow.e.b.n;

public class e<T> extends BaseProperty {

    public e(Class<?> table, String name) {
        super(table, name);
    }

    /** eq(T) */
    public n a(T value) {
        return operator("=", value);
    }
}
