/* Stand-in for DBFlow 2.2.1 Where: runs the query against the app database. */
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

public class Where<T> {
    private final From<T> from;
    private final ConditionQueryBuilder<T> conditions;

    Where(From<T> from, ConditionQueryBuilder<T> conditions) {
        this.from = from;
        this.conditions = conditions;
    }

    public boolean hasData() {
        String sql = "SELECT * FROM `" + FlowManager.getModelAdapter(from.table).getTableName() + "` WHERE " + conditions.getQuery() + " LIMIT 1";
        Cursor c = FlowManager.getWritableDatabase().rawQuery(sql, conditions.getArgs());
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
