// Stand-in for DBFlow 3.x (Insert): INSERT [OR REPLACE] INTO table SELECT ...
package com.raizlabs.android.dbflow.e.b;

import com.raizlabs.android.dbflow.config.FlowManager;

public class Insert {

    private final Class<?> table;
    private boolean orReplace;
    private From select;

    Insert(Class<?> table) {
        this.table = table;
    }

    /** orReplace() */
    public Insert c() {
        orReplace = true;
        return this;
    }

    /** select(From) */
    public Insert a(From from) {
        select = from;
        return this;
    }

    /** getQuery() */
    public String a() {
        return "INSERT" + (orReplace ? " OR REPLACE" : "") + " INTO " + FlowManager.a(table)
                + " " + select.getQuery();
    }
}
