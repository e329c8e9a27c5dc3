// Stand-in for DBFlow 3.x (Method, called as l): SQL functions used as select columns.
package com.raizlabs.android.dbflow.e.b;

import com.raizlabs.android.dbflow.e.b.a.b;

public class l implements b {

    private final String query;

    private l(String query) {
        this.query = query;
    }

    /** count(IProperty...): COUNT(*) when no property is given. */
    public static l a(b... properties) {
        StringBuilder columns = new StringBuilder();
        for (b property : properties) {
            columns.append(columns.length() > 0 ? "," : "").append(property.getQuery());
        }
        return new l("COUNT(" + (columns.length() > 0 ? columns : "*") + ")");
    }

    @Override
    public String d() {
        return query;
    }

    @Override
    public String getQuery() {
        return query;
    }
}
