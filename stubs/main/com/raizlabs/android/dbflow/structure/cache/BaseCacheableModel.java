/* Stand-in for DBFlow 2.2.1 BaseCacheableModel: a BaseModel kept in a per-table LRU cache keyed by its auto-increment id. */
package com.raizlabs.android.dbflow.structure.cache;

import android.database.Cursor;
import android.util.LruCache;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public abstract class BaseCacheableModel extends BaseModel {
    private static final Map<Class<?>, LruCache<Long, BaseCacheableModel>> caches = new HashMap<>();

    public static synchronized LruCache<Long, BaseCacheableModel> getCache(Class<? extends BaseCacheableModel> table) {
        LruCache<Long, BaseCacheableModel> c = caches.get(table);
        if (c == null) caches.put(table, c = new LruCache<>(1000));
        return c;
    }

    private void cache() {
        long id = adapter().getAutoIncrementingId(this);
        if (id > 0) getCache(getClass()).put(id, this);
    }

    @Override
    public void save() {
        super.save();
        cache();
    }

    @Override
    public void insert() {
        super.insert();
        cache();
    }

    @Override
    public void update() {
        super.update();
        cache();
    }

    @Override
    public void delete() {
        long id = adapter().getAutoIncrementingId(this);
        super.delete();
        getCache(getClass()).remove(id);
    }

    public void onLoadFromCursor(Cursor cursor) {
        cache();
    }
}
