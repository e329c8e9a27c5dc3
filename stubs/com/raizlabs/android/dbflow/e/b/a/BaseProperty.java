// Stand-in for DBFlow 3.x (BaseProperty): a named column of a table, making conditions on it.
package com.raizlabs.android.dbflow.e.b.a;

import com.raizlabs.android.dbflow.e.b.Operator;

public abstract class BaseProperty implements b {

    private final String name;

    protected BaseProperty(Class<?> table, String name) {
        this.name = name;
    }

    @Override
    public String d() {
        return name;
    }

    @Override
    public String getQuery() {
        return "`" + name + "`";
    }

    protected Operator operator(String operation, Object value) {
        return new Operator(getQuery(), operation, value);
    }
}
