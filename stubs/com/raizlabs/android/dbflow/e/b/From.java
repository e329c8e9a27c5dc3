// Stand-in for DBFlow 3.x (From): the table a Select reads.
package com.raizlabs.android.dbflow.e.b;

import com.raizlabs.android.dbflow.config.FlowManager;

public class From {

    private final p select;
    private final Class<?> table;

    From(p select, Class<?> table) {
        this.select = select;
        this.table = table;
    }

    /** where(SQLCondition...) */
    public Where a(n... conditions) {
        return new Where(this, conditions, -1);
    }

    /** limit(int) */
    public Where a(int limit) {
        return new Where(this, new n[0], limit);
    }

    /**
     * This stub writes no joins or alias, unlike DBFlow's From, whose query adds them.
     */
    public String getQuery() {
        return select.getQuery() + " FROM " + FlowManager.a(table);
    }
}
