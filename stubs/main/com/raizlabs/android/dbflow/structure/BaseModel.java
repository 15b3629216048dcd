/* Stand-in for DBFlow 2.2.1 BaseModel: a row model that stores itself through its ModelAdapter. */
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BaseModel {
    protected ModelAdapter adapter() {
        return FlowManager.getModelAdapter(getClass());
    }

    public void save() {
        adapter().save(this);
    }

    public void insert() {
        adapter().insert(this);
    }

    public void update() {
        adapter().update(this);
    }

    public void delete() {
        adapter().delete(this);
    }

    public boolean exists() {
        return adapter().exists(this);
    }
}
