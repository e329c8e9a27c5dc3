// Stand-in for DBFlow 3.x (ConditionGroup, called as e): conditions joined with AND.
package com.raizlabs.android.dbflow.e.b;

import java.util.ArrayList;
import java.util.List;

public class e implements n {

    private final List<n> conditions = new ArrayList<>();

    /** clause() */
    public static e h() {
        return new e();
    }

    /** clause(SQLCondition) */
    public static e a(n condition) {
        return new e().b(condition);
    }

    /** and(SQLCondition) */
    public e b(n condition) {
        conditions.add(condition);
        return this;
    }

    /** The conditions as a selection (null when there are none); their values go to args. */
    public String getSelection(List<String> args) {
        if (conditions.isEmpty()) {
            return null;
        }
        StringBuilder query = new StringBuilder();
        for (n condition : conditions) {
            if (query.length() > 0) {
                query.append(" AND ");
            }
            condition.appendConditionToQuery(query, args);
        }
        return query.toString();
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        String selection = getSelection(args);
        query.append('(').append(selection == null ? "1" : selection).append(')');
    }
}
