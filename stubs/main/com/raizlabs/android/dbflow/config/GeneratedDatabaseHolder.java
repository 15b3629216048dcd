/* Stand-in for the class DBFlow 2.2.1's annotation processor generates for this app: database AppDatabase with its model adapters. */
package com.raizlabs.android.dbflow.config;

import com.drasatec.old.entity.AppDatabase;
import com.drasatec.old.entity.CallRecords$Adapter;
import com.drasatec.old.entity.User$Adapter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Arrays;
import java.util.List;

public class GeneratedDatabaseHolder {
    final String name = AppDatabase.NAME;
    final int version = AppDatabase.VERSION;
    final List<ModelAdapter<?>> adapters = Arrays.asList(new User$Adapter(), new CallRecords$Adapter());
}
