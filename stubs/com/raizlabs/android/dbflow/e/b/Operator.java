// Stand-in for DBFlow 3.x (Operator): column, comparison and a value bound as a parameter.
package com.raizlabs.android.dbflow.e.b;

import java.util.List;

public class Operator implements n {

    private final String column;
    private final String operation;
    private final Object value;

    public Operator(String column, String operation, Object value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        query.append(column);
        if (value == null && "=".equals(operation)) {
            query.append(" IS NULL");
        } else {
            // The value is bound as a ? parameter with its text added to args, where DBFlow's
            // Operator writes the escaped value into the SQL text itself.
            query.append(operation).append('?');
            args.add(String.valueOf(value));
        }
    }
}
