/*
 * Keeps message rows in one SQLite table and performs insert, update, delete and query on it for a
 * caller that has already resolved the URI to an integer uriType. Each method compares that code
 * with UriType constants and throws IllegalArgumentException for any code it does not serve.
 * Single-row codes read the row id from the second URI path segment and AND it with the caller's
 * clause. Insert fills in defaults and timestamps, while query either runs the selection as given
 * or builds a projection-mapped query.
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

public class MessageManager implements AbsManager {

    public final static String TABLE_NAME = "a02";

    /**
     * Identity map of every column, filled once in the static block. SQLiteQueryBuilder translates
     * the caller's projection through it, and a null projection selects all of its entries.
     */
    private static HashMap<String, String> mProjectionMap;

    /**
     * Exposes only _id and the content column, aliased as name, for the live-folder code.
     */
    private static HashMap<String, String> mLiveFolderProjectionMap;

    /**
     * _id INTEGER PRIMARY KEY is the SQLite rowid, which is the value db.insert returns and the id
     * URIs carry. Both date columns hold System.currentTimeMillis values.
     */
    public final static String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + "_id" + " INTEGER PRIMARY KEY,"
            + YiMessageColumns.SENDER + " TEXT,"
            + YiMessageColumns.RECEIVER + " TEXT,"
            + YiMessageColumns.CONTENT + " TEXT,"
            + YiMessageColumns.MSG_ID + " TEXT,"
            + YiMessageColumns.RECEIPT + " INTEGER,"
            + YiMessageColumns.CREATE_DATE + " INTEGER,"
            + YiMessageColumns.MODIFY_DATE + " INTEGER"
            + ");";

    static {

        mProjectionMap = new HashMap<String, String>();

        mProjectionMap.put("_id",
                "_id");

        mProjectionMap.put(YiMessageColumns.SENDER,
                YiMessageColumns.SENDER);

        mProjectionMap.put(YiMessageColumns.RECEIVER,
                YiMessageColumns.RECEIVER);

        mProjectionMap.put(YiMessageColumns.CONTENT,
                YiMessageColumns.CONTENT);

        mProjectionMap.put(YiMessageColumns.MSG_ID,
                YiMessageColumns.MSG_ID);

        mProjectionMap.put(YiMessageColumns.RECEIPT,
                YiMessageColumns.RECEIPT);

        mProjectionMap.put(YiMessageColumns.CREATE_DATE,
                YiMessageColumns.CREATE_DATE);

        mProjectionMap.put(YiMessageColumns.MODIFY_DATE,
                YiMessageColumns.MODIFY_DATE);


        mLiveFolderProjectionMap = new HashMap<String, String>();

        mLiveFolderProjectionMap.put("_id",
                "_id" + " AS " + "_id");

        mLiveFolderProjectionMap.put("name",
                YiMessageColumns.CONTENT + " AS " + "name");

    }


    @Override
    public int update(SQLiteDatabase db, int uriType ,Uri uri, ContentValues values, String where,
                      String[] whereArgs) {

        int count;
        if (uriType == UriType.MSG.getCode()) {

            count = db.update(TABLE_NAME, values, where, whereArgs);

        } else if (uriType == UriType.MSG_ID.getCode()) {

            // This is the second path segment: for a path /x/7 the segments are [x, 7], giving
            // "7".
            String rowId = uri.getPathSegments().get(1);

            // With rowId 7 and where "receipt=?" the clause becomes "_id=7 AND (receipt=?)". The
            // parentheses stop an OR in the caller's clause from escaping the id filter. A null or
            // empty where leaves just "_id=7".
            count = db.update(
                    TABLE_NAME,
                    values,
                    "_id"
                            + "="
                            + rowId
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                    whereArgs);

        } else {

            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return count;
    }

    @Override
    public int delete(SQLiteDatabase db, int uriType ,Uri uri, String where, String[] whereArgs) {

        int count;
        if (uriType == UriType.MSG.getCode()) {

            // A null where deletes every row in the table.
            count = db.delete(TABLE_NAME, where, whereArgs);

        } else if (uriType == UriType.MSG_ID.getCode()) {

            String rowId = uri.getPathSegments().get(1);

            count = db.delete(
                    TABLE_NAME,
                    "_id"
                            + "="
                            + rowId
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                    whereArgs);

        } else {

            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return count;
    }

    @Override
    public Uri insert(SQLiteDatabase db, int uriType ,Uri uri, ContentValues initialValues) {

        if (uriType != UriType.MSG.getCode()) {

            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            // Working on a copy keeps the defaults added below out of the caller's object.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // One timestamp serves both dates, so a new row without a supplied creation date gets
        // equal creation and modification times.
        Long now = Long.valueOf(System.currentTimeMillis());

        if (values.containsKey(YiMessageColumns.MSG_ID) == false) {
            throw new SQLException("Failed to insert row into " + uri + ", msg id should be point.");
        }

        if (values.containsKey(YiMessageColumns.CREATE_DATE) == false) {
            values.put(YiMessageColumns.CREATE_DATE, now);
        }

        if (values.containsKey(YiMessageColumns.CONTENT) == false) {
            values.put(YiMessageColumns.CONTENT, "");
        }

        if (values.containsKey(YiMessageColumns.SENDER) == false) {
            values.put(YiMessageColumns.SENDER, "");
        }

        if (values.containsKey(YiMessageColumns.RECEIVER) == false) {
            values.put(YiMessageColumns.RECEIVER, "");
        }

        if (values.containsKey(YiMessageColumns.RECEIPT) == false) {
            values.put(YiMessageColumns.RECEIPT, 0);
        }

        // Unlike the creation date, this is always overwritten: with now = 1000, a caller-supplied
        // 500 becomes 1000.
        values.put(YiMessageColumns.MODIFY_DATE, now);

        // The content column is passed as the null-column hack, which only matters for empty
        // values; that cannot happen because the message id is required. A failed insert returns
        // -1, which the check below catches.
        long rowId = db.insert(TABLE_NAME, YiMessageColumns.CONTENT, values);
        if (rowId > 0) {

            return ContentUris.withAppendedId(
                    YiMessageColumns.CONTENT_URI,
                    rowId);
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(SQLiteDatabase db, int uriType ,Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor c;
        // This sort order marks the selection as a complete raw SQL statement
        if (YiMessageColumns.ORDER_PAGE.equals(sortOrder)) {

            // uriType, projection, selectionArgs and the limit are not used on this path. Values
            // must therefore be written into the selection text, and no id filter applies.
            c = db.rawQuery(selection, null);

        } else {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(TABLE_NAME);

            if (uriType == UriType.MSG.getCode()) {

                qb.setProjectionMap(mProjectionMap);

            } else if (uriType == UriType.MSG_ID.getCode()) {

                qb.setProjectionMap(mProjectionMap);
                // SQLiteQueryBuilder ANDs this fixed filter with the caller's selection.
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));

            } else if (uriType == UriType.LIVE_FOLDER_MSG.getCode()) {

                qb.setProjectionMap(mLiveFolderProjectionMap);

            } else {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }

            String orderBy;
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = YiMessageColumns.DEFAULT_SORT_ORDER;
            } else {
                orderBy = sortOrder;
            }

            // The limit comes from a query parameter such as ?limit=20. When it is absent,
            // getQueryParameter returns null and no LIMIT clause is added.
            c = qb.query(
                    db,            // The database to query
                    projection,    // The columns to return from the query
                    selection,     // The columns for the where clause
                    selectionArgs, // The values for the where clause
                    null,          // don't group the rows
                    null,          // don't filter by row groups
                    orderBy,        // The sort order
                    uri.getQueryParameter("limit")
            );
        }

        return c;
    }
}
