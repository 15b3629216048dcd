/* Stand-in for DBFlow 2.2.1 From: the table part of a query. */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

public class From<T> {
    final Class<T> table;

    From(Class<T> table) {
        this.table = table;
    }

    public Where<T> where(ConditionQueryBuilder<T> conditions) {
        return new Where<>(this, conditions);
    }
}
