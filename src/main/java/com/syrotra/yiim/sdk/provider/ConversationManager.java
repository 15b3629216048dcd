/*
 * Carries out the provider's operations on the conversation table. It dispatches on the uri code:
 * the whole table, one row by _id, or, for queries only, a live-folder view exposing _id and jid
 * as name. Inserts fill in missing timestamps, queries fall back to the default sort order, and
 * any other code throws IllegalArgumentException.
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

public class ConversationManager implements AbsManager {
	/**
	 * Equals the UriType path "a01", so the uri path and the table share one name.
	 */
	public static final String TABLE_NAME = "a01";
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY,"
			+ YiConversationColumns.OWNER + " TEXT,"
			+ YiConversationColumns.JID + " TEXT,"
			+ YiConversationColumns.SUB_MSG + " TEXT,"
			+ YiConversationColumns.MSG_TYPE + " INTEGER,"
			+ YiConversationColumns.DEALT + " INTEGER,"
			+ YiConversationColumns.CREATE_DATE + " INTEGER,"
			+ YiConversationColumns.MODIFIED_DATE + " INTEGER"
			+ ");";

	/**
	 * With a projection map set, SQLiteQueryBuilder rejects requested columns not in the map, and
	 * a null projection selects every mapped column.
	 */
	private static HashMap<String, String> mProjectionMap = new HashMap<String, String>();
	private static HashMap<String, String> mLiveFolderProjectionMap = new HashMap<String, String>();

	static {
		mProjectionMap.put("_id", "_id");
		for (String column : new String[] {YiConversationColumns.OWNER, YiConversationColumns.JID,
				YiConversationColumns.SUB_MSG, YiConversationColumns.MSG_TYPE, YiConversationColumns.DEALT,
				YiConversationColumns.CREATE_DATE, YiConversationColumns.MODIFIED_DATE}) {
			mProjectionMap.put(column, column);
		}
		// The live-folder view exposes only these two columns.
		mLiveFolderProjectionMap.put("_id", "_id AS _id");
		mLiveFolderProjectionMap.put("name", YiConversationColumns.JID + " AS name");
	}

	private static String withId(Uri uri, String where) {
		// For ".../a01/5" the segments are "a01" and "5"; with where "dealt=0" this gives "_id=5
		// AND (dealt=0)". The parentheses keep an OR in the caller's clause from escaping the id
		// limit.
		return "_id=" + uri.getPathSegments().get(1)
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	}

	public int update(SQLiteDatabase db, int uriType, Uri uri, ContentValues values,
			String where, String[] whereArgs) {
		if (uriType == UriType.CONVERSATION.getCode()) {
			// A null where updates every conversation row.
			return db.update(TABLE_NAME, values, where, whereArgs);
		} else if (uriType == UriType.CONVERSATION_ID.getCode()) {
			return db.update(TABLE_NAME, values, withId(uri, where), whereArgs);
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	public int delete(SQLiteDatabase db, int uriType, Uri uri, String where, String[] whereArgs) {
		if (uriType == UriType.CONVERSATION.getCode()) {
			return db.delete(TABLE_NAME, where, whereArgs);
		} else if (uriType == UriType.CONVERSATION_ID.getCode()) {
			return db.delete(TABLE_NAME, withId(uri, where), whereArgs);
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	public Uri insert(SQLiteDatabase db, int uriType, Uri uri, ContentValues initialValues) {
		// Only the table uri accepts inserts; row and live-folder uris throw.
		if (uriType != UriType.CONVERSATION.getCode()) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Works on a copy, so the defaults below never change the caller's values.
		ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
		// One reading of the clock, so both defaulted timestamps are the same millisecond value.
		long now = System.currentTimeMillis();
		if (!values.containsKey(YiConversationColumns.CREATE_DATE)) {
			values.put(YiConversationColumns.CREATE_DATE, now);
		}
		if (!values.containsKey(YiConversationColumns.MODIFIED_DATE)) {
			values.put(YiConversationColumns.MODIFIED_DATE, now);
		}
		long rowId = db.insert(TABLE_NAME, null, values);
		// db.insert returns -1 on failure, which ends in SQLException.
		if (rowId > 0) {
			// Built on the column class's CONTENT_URI rather than on the uri passed in.
			return ContentUris.withAppendedId(YiConversationColumns.CONTENT_URI, rowId);
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	public Cursor query(SQLiteDatabase db, int uriType, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		if (uriType == UriType.CONVERSATION.getCode()) {
			qb.setProjectionMap(mProjectionMap);
		} else if (uriType == UriType.CONVERSATION_ID.getCode()) {
			qb.setProjectionMap(mProjectionMap);
			// appendWhere is ANDed with the caller's selection, so the selection can only narrow
			// the single row.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
		} else if (uriType == UriType.LIVE_FOLDER_CONVERSATION.getCode()) {
			qb.setProjectionMap(mLiveFolderProjectionMap);
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// A null or empty sortOrder falls back to the table's default order.
		String orderBy = TextUtils.isEmpty(sortOrder) ? YiConversationColumns.DEFAULT_SORT_ORDER : sortOrder;
		return qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
	}
}
