/*
 * Runs the SQLite work for table a03 on behalf of a content provider, which passes in the open
 * database and the matched UriType code. Each method branches on that code: GROUP acts on the
 * whole table, GROUP_ID on the row whose id is path segment 1, and only query also accepts
 * LIVE_FOLDER_GROUP. Any other code throws IllegalArgumentException. CREATE_SQL exposes the
 * table's schema.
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

import com.syrotra.yiim.sdk.api.YiXmppConstant;

import java.util.HashMap;

public class GroupManager implements AbsManager {
	public static final String TABLE_NAME = "a03";
	public static final String CREATE_SQL;
	static {
		// Built once at class load, giving CREATE TABLE a03 with _id as INTEGER PRIMARY KEY plus
		// NAME TEXT, TYPE INTEGER and OWNER TEXT.
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append(TABLE_NAME);
		builder.append(" (");
		builder.append("_id INTEGER PRIMARY KEY,");
		builder.append(YiGroupColumns.NAME + " TEXT,");
		builder.append(YiGroupColumns.TYPE + " INTEGER,");
		builder.append(YiGroupColumns.OWNER + " TEXT");
		builder.append(");");
		CREATE_SQL = builder.toString();
	}
	
	/**
	 * The projection map limits which columns callers may request; the live-folder map exposes
	 * NAME as name.
	 */
	private static HashMap<String, String> mProjectionMap;
    private static HashMap<String, String> mLiveFolderProjectionMap;

	static {
		mProjectionMap = new HashMap<String, String>();
		mProjectionMap.put("_id", "_id");
		mProjectionMap.put(YiGroupColumns.NAME, YiGroupColumns.NAME);
		mProjectionMap.put(YiGroupColumns.OWNER, YiGroupColumns.OWNER);
		mProjectionMap.put(YiGroupColumns.TYPE, YiGroupColumns.TYPE);

		mLiveFolderProjectionMap = new HashMap<String, String>();
		mLiveFolderProjectionMap.put("_id", "_id AS _id");
		mLiveFolderProjectionMap.put("name", YiGroupColumns.NAME + " AS name");
	}
	
	public GroupManager() {
		super();
	}

	public int update(SQLiteDatabase db, int uriType, Uri uri, ContentValues values,
			String where, String[] whereArgs) {
		int count = 0;
		// A GROUP code updates every row the caller's where matches, and a null where updates the
		// whole table.
		if(uriType == UriType.GROUP.getCode()) {
            count = db.update(TABLE_NAME, values, where, whereArgs);
        } else if(uriType == UriType.GROUP_ID.getCode()) {
            // Path segment 1 is the row id. The caller's where is wrapped in parentheses so an OR
            // inside it stays within the id filter, e.g. _id=5 AND (NAME='x' OR OWNER='y').
            String rowId = uri.getPathSegments().get(1);
            count = db.update(TABLE_NAME, values, "_id=" + rowId
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return count;
	}

	public int delete(SQLiteDatabase db, int uriType, Uri uri, String where, String[] whereArgs) {
		int count = 0;
		if(uriType == UriType.GROUP.getCode()) {
            // A null where here deletes every group row. The id form below builds its filter the
            // same way as in update.
            count = db.delete(TABLE_NAME, where, whereArgs);
        } else if(uriType == UriType.GROUP_ID.getCode()) {
            String rowId = uri.getPathSegments().get(1);
            count = db.delete(TABLE_NAME, "_id=" + rowId
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return count;
	}

	public Uri insert(SQLiteDatabase db, int uriType, Uri uri, ContentValues initialValues) {
		if (uriType != UriType.GROUP.getCode()) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            // The caller's values are copied, so adding the default TYPE does not change the
            // object they passed in.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // NAME and OWNER must be given; only TYPE gets a default, GROUP_FRIEND.
        if (values.containsKey(YiGroupColumns.NAME) == false) {
            throw new SQLException("Failed to insert row into "
                    + uri + ", name should be point.");
        }
        if (values.containsKey(YiGroupColumns.OWNER) == false) {
            throw new SQLException("Failed to insert row into "
                    + uri + ", owner should be point.");
        }
        if (values.containsKey(YiGroupColumns.TYPE) == false) {
            values.put(YiGroupColumns.TYPE, YiXmppConstant.GROUP_FRIEND);
        }
        
        long rowId = db.insert(TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so a positive id means success. That id is
        // appended to the content URI, so id 7 gives CONTENT_URI/7; any other result throws
        // SQLException.
        if (rowId > 0) {
            return ContentUris.withAppendedId(YiGroupColumns.CONTENT_URI, rowId);
        }

        throw new SQLException("Failed to insert row into " + uri);
	}

	public Cursor query(SQLiteDatabase db, int uriType, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);

        if (uriType == UriType.GROUP.getCode()) {
            qb.setProjectionMap(mProjectionMap);
        } else if (uriType == UriType.GROUP_ID.getCode()) {
            qb.setProjectionMap(mProjectionMap);
            // appendWhere places the id filter ahead of the caller's selection, and the builder
            // joins the two with AND.
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
        } else if (uriType == UriType.LIVE_FOLDER_GROUP.getCode()) {
            // Live-folder queries get no id filter and read the columns under the aliases _id and
            // name.
            qb.setProjectionMap(mLiveFolderProjectionMap);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // With no sort order, rows come back by NAME ascending.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = YiGroupColumns.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }
        
        // groupBy and having are always null, so each matching row comes back as its own result
        // row.
        return qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
	}
}
