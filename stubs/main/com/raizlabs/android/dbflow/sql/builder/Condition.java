/* Stand-in for DBFlow 2.2.1 Condition: one "column = value" term of a WHERE clause. */
package com.raizlabs.android.dbflow.sql.builder;

public class Condition {
    final String column;
    Object value;

    private Condition(String column) {
        this.column = column;
    }

    public static Condition column(String column) {
        return new Condition(column);
    }

    public Condition is(Object value) {
        this.value = value;
        return this;
    }
}
