// Stand-in for DBFlow 3.x (SQLCondition, called as n): a WHERE condition that writes its SQL with
// ? placeholders and adds its values to the argument list.
package com.raizlabs.android.dbflow.e.b;

import java.util.List;

public interface n {

    void appendConditionToQuery(StringBuilder query, List<String> args);
}
