/* Stand-in for DBFlow 2.2.1 ProcessModelInfo: the models a process transaction works on. */
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProcessModelInfo<T extends BaseModel> {
    final List<T> models = new ArrayList<>();

    public static <T extends BaseModel> ProcessModelInfo<T> withModels(Collection<T> models) {
        ProcessModelInfo<T> info = new ProcessModelInfo<>();
        info.models.addAll(models);
        return info;
    }
}
