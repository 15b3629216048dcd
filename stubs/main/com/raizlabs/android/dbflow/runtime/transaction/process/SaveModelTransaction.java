/* Stand-in for DBFlow 2.2.1 SaveModelTransaction: saves every model in one database transaction. */
package com.raizlabs.android.dbflow.runtime.transaction.process;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

public class SaveModelTransaction<T extends BaseModel> {
    private final ProcessModelInfo<T> info;

    public SaveModelTransaction(ProcessModelInfo<T> info) {
        this.info = info;
    }

    public List<T> onExecute() {
        SQLiteDatabase db = FlowManager.getWritableDatabase();
        db.beginTransaction();
        try {
            for (T model : info.models) model.save();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return info.models;
    }
}
