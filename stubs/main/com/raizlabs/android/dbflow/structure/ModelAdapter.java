/* Stand-in for DBFlow 2.2.1 ModelAdapter: the members the generated $Adapter classes override, and save/insert/update/delete over Android SQLite. */
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

public abstract class ModelAdapter<T> {
    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    protected abstract String getInsertStatementQuery();

    public abstract void bindToStatement(SQLiteStatement statement, T model);

    public abstract void bindToContentValues(ContentValues contentValues, T model);

    public abstract void bindToInsertValues(ContentValues contentValues, T model);

    public abstract boolean exists(T model);

    public abstract void loadFromCursor(Cursor cursor, T model);

    public abstract ConditionQueryBuilder<T> getPrimaryModelWhere(T model);

    protected abstract ConditionQueryBuilder<T> createPrimaryModelWhere();

    public abstract String getCreationQuery();

    public abstract T newInstance();

    public void updateAutoIncrement(T model, long id) {
    }

    public long getAutoIncrementingId(T model) {
        return 0;
    }

    public String getAutoIncrementingColumnName() {
        return null;
    }

    public void save(T model) {
        if (!exists(model) || !update(model)) insert(model);
    }

    public void insert(T model) {
        SQLiteStatement statement = FlowManager.getWritableDatabase().compileStatement(getInsertStatementQuery());
        try {
            bindToStatement(statement, model);
            updateAutoIncrement(model, statement.executeInsert());
        } finally {
            statement.close();
        }
    }

    public boolean update(T model) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        ConditionQueryBuilder<T> where = getPrimaryModelWhere(model);
        return FlowManager.getWritableDatabase().update(getTableName(), values, where.getQuery(), where.getArgs()) > 0;
    }

    public void delete(T model) {
        ConditionQueryBuilder<T> where = getPrimaryModelWhere(model);
        FlowManager.getWritableDatabase().delete(getTableName(), where.getQuery(), where.getArgs());
        updateAutoIncrement(model, 0);
    }
}
