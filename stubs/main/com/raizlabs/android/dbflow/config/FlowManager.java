/* Stand-in for DBFlow 2.2.1 FlowManager: opens the app database over Android SQLite and looks up model adapters. */
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

public class FlowManager {
    private static final Map<Class<?>, ModelAdapter<?>> adapters = new HashMap<>();
    private static SQLiteOpenHelper helper;
    private static Context context;

    public static synchronized void init(Context ctx) {
        if (helper != null) return;
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        final GeneratedDatabaseHolder holder = new GeneratedDatabaseHolder();
        for (ModelAdapter<?> a : holder.adapters) adapters.put(a.getModelClass(), a);
        helper = new SQLiteOpenHelper(context, holder.name + ".db", null, holder.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (ModelAdapter<?> a : holder.adapters) db.execSQL(a.getCreationQuery());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        };
    }

    public static Context getContext() {
        if (context == null) throw new IllegalStateException("FlowManager.init(Context) was not called");
        return context;
    }

    public static SQLiteDatabase getWritableDatabase() {
        getContext();
        return helper.getWritableDatabase();
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        getContext();
        ModelAdapter<T> a = (ModelAdapter<T>) adapters.get(table);
        if (a == null) throw new IllegalArgumentException("No table for " + table.getName());
        return a;
    }
}
