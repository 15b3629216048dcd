/*
 * Carries out the provider's operations on the roster table, dispatching on the uri code to the
 * whole table, one row by _id, or, for queries only, a live-folder view of _id and jid as name.
 * Inserts default presence to 5 and set no timestamps, and unknown codes throw
 * IllegalArgumentException.
 */
package com.syrotra.yiim.sdk.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class RosterManager implements AbsManager {
	/**
	 * Equals the UriType path "a04" used for the roster uris.
	 */
	public static final String TABLE_NAME = "a04";
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY,"
			+ YiRosterColumns.JID + " TEXT,"
			+ YiRosterColumns.MEMO + " TEXT,"
			+ YiRosterColumns.TYPE + " INTEGER,"
			+ YiRosterColumns.GROUP_NAME + " TEXT,"
			+ YiRosterColumns.OWNER + " TEXT,"
			+ YiRosterColumns.PRESENCE + " INTEGER"
			+ ");";

	/**
	 * Identity map; SQLiteQueryBuilder refuses requested columns missing from it.
	 */
	private static HashMap<String, String> mProjectionMap = new HashMap<String, String>();
	private static HashMap<String, String> mLiveFolderProjectionMap = new HashMap<String, String>();

	static {
		mProjectionMap.put("_id", "_id");
		for (String column : new String[] {YiRosterColumns.JID, YiRosterColumns.MEMO, YiRosterColumns.TYPE,
				YiRosterColumns.GROUP_NAME, YiRosterColumns.OWNER, YiRosterColumns.PRESENCE}) {
			mProjectionMap.put(column, column);
		}
		mLiveFolderProjectionMap.put("_id", "_id AS _id");
		mLiveFolderProjectionMap.put("name", YiRosterColumns.JID + " AS name");
	}

	private static String withId(Uri uri, String where) {
		// Example: ".../a04/7" with where "type=1" gives "_id=7 AND (type=1)".
		return "_id=" + uri.getPathSegments().get(1)
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	}

	public int update(SQLiteDatabase db, int uriType, Uri uri, ContentValues values,
			String where, String[] whereArgs) {
		if (uriType == UriType.ROSTER.getCode()) {
			// A null where affects the whole roster table.
			return db.update(TABLE_NAME, values, where, whereArgs);
		} else if (uriType == UriType.ROSTER_ID.getCode()) {
			return db.update(TABLE_NAME, values, withId(uri, where), whereArgs);
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	public int delete(SQLiteDatabase db, int uriType, Uri uri, String where, String[] whereArgs) {
		if (uriType == UriType.ROSTER.getCode()) {
			// Same dispatch as update; live-folder and unknown codes throw.
			return db.delete(TABLE_NAME, where, whereArgs);
		} else if (uriType == UriType.ROSTER_ID.getCode()) {
			return db.delete(TABLE_NAME, withId(uri, where), whereArgs);
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	public Uri insert(SQLiteDatabase db, int uriType, Uri uri, ContentValues initialValues) {
		// Inserts only at the table uri; a row or live-folder uri throws.
		if (uriType != UriType.ROSTER.getCode()) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Copy first, so defaulting presence leaves the caller's values untouched.
		ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
		if (!values.containsKey(YiRosterColumns.PRESENCE)) {
			// Applied only when the caller gave no presence, so an explicit value, null included,
			// is kept.
			values.put(YiRosterColumns.PRESENCE, 5);
		}
		long rowId = db.insert(TABLE_NAME, null, values);
		// A failed insert returns -1 and ends in SQLException.
		if (rowId > 0) {
			return ContentUris.withAppendedId(YiRosterColumns.CONTENT_URI, rowId);
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	public Cursor query(SQLiteDatabase db, int uriType, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		if (uriType == UriType.ROSTER.getCode()) {
			qb.setProjectionMap(mProjectionMap);
		} else if (uriType == UriType.ROSTER_ID.getCode()) {
			qb.setProjectionMap(mProjectionMap);
			// ANDed with any selection, limiting results to the one row.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
		} else if (uriType == UriType.LIVE_FOLDER_ROSTER.getCode()) {
			qb.setProjectionMap(mLiveFolderProjectionMap);
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// A null or empty order falls back to the roster default.
		String orderBy = TextUtils.isEmpty(sortOrder) ? YiRosterColumns.DEFAULT_SORT_ORDER : sortOrder;
		return qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
	}
}
