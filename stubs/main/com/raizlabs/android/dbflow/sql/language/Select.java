/* Stand-in for DBFlow 2.2.1 Select: starts "SELECT * FROM table". */
package com.raizlabs.android.dbflow.sql.language;

public class Select {
    public <T> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
