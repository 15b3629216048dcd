/* Stand-in for DBFlow 2.2.1 ConditionQueryBuilder: ANDs Conditions into a WHERE clause whose values are bound as parameters. */
package com.raizlabs.android.dbflow.sql.builder;

import java.util.ArrayList;
import java.util.List;

public class ConditionQueryBuilder<T> {
    private final StringBuilder query = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    public ConditionQueryBuilder(Class<T> table, Condition... conditions) {
        for (Condition c : conditions) {
            if (query.length() > 0) query.append(" AND ");
            query.append('`').append(c.column).append("`=?");
            args.add(c.value == null ? null : String.valueOf(c.value));
        }
    }

    public String getQuery() {
        return query.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
