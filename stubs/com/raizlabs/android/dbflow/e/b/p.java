// Stand-in for DBFlow 3.x (Select, called as p): SELECT with the given columns, or * for none.
package com.raizlabs.android.dbflow.e.b;

import com.raizlabs.android.dbflow.e.b.a.b;

public class p {

    private final b[] properties;

    public p(b... properties) {
        this.properties = properties;
    }

    /** from(Class) */
    public From a(Class<?> table) {
        return new From(this, table);
    }

    public String getQuery() {
        StringBuilder query = new StringBuilder("SELECT ");
        if (properties.length == 0) {
            query.append('*');
        }
        for (int i = 0; i < properties.length; i++) {
            query.append(i > 0 ? "," : "").append(properties[i].getQuery());
        }
        return query.toString();
    }
}
