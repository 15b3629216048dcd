/*
 * Declares the four database operations a table manager supplies. Each takes the open database and
 * the matched uriType code, so one implementation can serve several URI forms of its table.
 */
package com.syrotra.yiim.sdk.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public interface AbsManager {
	public abstract int update(SQLiteDatabase db, int uriType, Uri uri, ContentValues values, String where, String[] whereArgs);
	public abstract int delete(SQLiteDatabase db, int uriType, Uri uri, String where, String[] whereArgs);
	public abstract Uri insert(SQLiteDatabase db, int uriType, Uri uri, ContentValues initialValues);
	public abstract Cursor query(SQLiteDatabase db, int uriType, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);
}
