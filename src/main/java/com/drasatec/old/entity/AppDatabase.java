/*
 * Supplies the database name and schema version as shared constants.
 */
package com.drasatec.old.entity;

public class AppDatabase {
    public static final String NAME = "AppDatabase";
    public static final int VERSION = 1;
}
