// Stand-in for DBFlow 3.x (QueryBuilder, called as b_2): builds SQL text.
package com.raizlabs.android.dbflow.e;

public class b_2<T> {

    private final StringBuilder query = new StringBuilder();

    public b_2() {
    }

    public b_2(Object object) {
        b(object);
    }

    /** append(Object) */
    public b_2<T> b(Object object) {
        query.append(object);
        return this;
    }

    /** appendSpaceSeparated(Object): the object with a space on either side. */
    public b_2<T> a(Object object) {
        if (query.length() > 0 && query.charAt(query.length() - 1) != ' ') {
            query.append(' ');
        }
        query.append(object).append(' ');
        return this;
    }

    /** appendQuotedIfNeeded(String): a name in backquotes unless already quoted or "*". */
    public b_2<T> a(String name) {
        if (name != null) {
            query.append("*".equals(name) || name.startsWith("`") ? name : "`" + name + "`");
        }
        return this;
    }

    /** getQuery() */
    public String a() {
        return query.toString();
    }

    /** stripQuotes(String) */
    public static String e(String name) {
        if (name != null && name.length() > 1 && name.startsWith("`") && name.endsWith("`")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }

    @Override
    public String toString() {
        return a();
    }
}
