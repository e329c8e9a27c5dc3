// Stand-in for DBFlow 3.x (SQLite, called as o): entry points of the query language.
package com.raizlabs.android.dbflow.e.b;

import com.raizlabs.android.dbflow.e.b.a.b;

public final class o {

    private o() {
    }

    /** select(IProperty...) */
    public static p a(b... properties) {
        return new p(properties);
    }

    /** insert(Class) */
    public static Insert a(Class<?> table) {
        return new Insert(table);
    }
}
