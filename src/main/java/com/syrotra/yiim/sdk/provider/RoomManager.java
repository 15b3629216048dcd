/*
 * Persists room records (jid, name, autojoin flag, owner, affiliation, nick and a system-group
 * value) in one SQLite table. It performs insert, update, delete and query for a caller that
 * passes the resolved uriType. Methods branch on UriType codes, reject any other code with
 * IllegalArgumentException and filter single-row codes by the id in the URI's second path segment.
 * Insert requires a jid and an owner and fills every other column with a default, two of them
 * taken from YiXmppConstant.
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

public class RoomManager implements AbsManager {

    public final static String TABLE_NAME = "a05";

    /**
     * Identity map for all eight columns; a null projection selects every entry.
     */
    private static HashMap<String, String> mProjectionMap;

    /**
     * Live-folder view: _id and the jid aliased as name.
     */
    private static HashMap<String, String> mLiveFolderProjectionMap;

    /**
     * AUTOJOIN is INTEGER, so its default below is 0; the other defaulted columns are TEXT.
     */
    public final static String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + "_id" + " INTEGER PRIMARY KEY,"
            + YiRoomColumns.JID + " TEXT,"
            + YiRoomColumns.GROUP_NAME + " TEXT,"
            + YiRoomColumns.AUTOJOIN + " INTEGER,"
            + YiRoomColumns.OWNER + " TEXT,"
            + YiRoomColumns.AFFILIATION + " TEXT,"
            + YiRoomColumns.NICK + " TEXT,"
            + YiRoomColumns.SYSGRP + " TEXT"
            + ");";

    static {

        mProjectionMap = new HashMap<String, String>();

        mProjectionMap.put("_id",
                "_id");

        mProjectionMap.put(YiRoomColumns.JID,
                YiRoomColumns.JID);

        mProjectionMap.put(YiRoomColumns.GROUP_NAME,
                YiRoomColumns.GROUP_NAME);

        mProjectionMap.put(YiRoomColumns.AUTOJOIN,
                YiRoomColumns.AUTOJOIN);

        mProjectionMap.put(YiRoomColumns.OWNER,
                YiRoomColumns.OWNER);

        mProjectionMap.put(YiRoomColumns.NICK,
                YiRoomColumns.NICK);

        mProjectionMap.put(YiRoomColumns.SYSGRP,
                YiRoomColumns.SYSGRP);

        mProjectionMap.put(YiRoomColumns.AFFILIATION,
                YiRoomColumns.AFFILIATION);


        mLiveFolderProjectionMap = new HashMap<String, String>();

        mLiveFolderProjectionMap.put("_id",
                "_id" + " AS " + "_id");

        mLiveFolderProjectionMap.put("name",
                YiRoomColumns.JID + " AS " + "name");
    }

    @Override
    public int update(SQLiteDatabase db, int uriType ,Uri uri, ContentValues values, String where,
                      String[] whereArgs) {

        int count;
        if (uriType == UriType.ROOM.getCode()) {

            count = db.update(TABLE_NAME, values, where, whereArgs);

        } else if (uriType == UriType.ROOM_ID.getCode()) {

            // Row id from the URI, for example "12" for /x/12.
            String rowId = uri.getPathSegments().get(1);

            // Builds "_id=12 AND (where)" when a where is given, or just "_id=12" otherwise. The
            // parentheses keep an OR in where from widening the match.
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
        if (uriType == UriType.ROOM.getCode()) {

            // A null where deletes every room row.
            count = db.delete(TABLE_NAME, where, whereArgs);

        } else if (uriType == UriType.ROOM_ID.getCode()) {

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

        if (uriType != UriType.ROOM.getCode()) {

            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Defaults are written into a copy, not into the caller's ContentValues.
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // A missing jid or owner throws before any default is added or any write happens.
        if (values.containsKey(YiRoomColumns.JID) == false) {
            throw new SQLException("Failed to insert row into " + uri + ", room jid should be point.");
        }

        if (values.containsKey(YiRoomColumns.OWNER) == false) {
            throw new SQLException("Failed to insert row into " + uri + ", owner should be point.");
        }

        // Caller values win, and only absent keys are filled. For input holding just jid and
        // owner, the row gets an empty name and nick, autojoin 0, AFFILIATION_MEMBER and
        // SYSGRP_CONFERENCE.
        if (values.containsKey(YiRoomColumns.GROUP_NAME) == false) {
            values.put(YiRoomColumns.GROUP_NAME, "");
        }

        if (values.containsKey(YiRoomColumns.AUTOJOIN) == false) {
            values.put(YiRoomColumns.AUTOJOIN, 0);
        }

        if (values.containsKey(YiRoomColumns.AFFILIATION) == false) {
            values.put(YiRoomColumns.AFFILIATION, YiXmppConstant.AFFILIATION_MEMBER);
        }

        if (values.containsKey(YiRoomColumns.NICK) == false) {
            values.put(YiRoomColumns.NICK, "");
        }

        if (values.containsKey(YiRoomColumns.SYSGRP) == false) {
            values.put(YiRoomColumns.SYSGRP, YiXmppConstant.SYSGRP_CONFERENCE);
        }

        // GROUP_NAME is passed as the null-column hack, which is unused because the values are
        // never empty here. A -1 result leads to the SQLException below.
        long rowId = db.insert(TABLE_NAME, YiRoomColumns.GROUP_NAME, values);
        if (rowId > 0) {

            // For example, rowId 12 gives CONTENT_URI/12.
            return ContentUris.withAppendedId(
                    YiRoomColumns.CONTENT_URI,
                    rowId);
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(SQLiteDatabase db, int uriType ,Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // All room queries go through the builder; there is no raw-SQL or limit handling.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);

        if (uriType == UriType.ROOM.getCode()) {

            qb.setProjectionMap(mProjectionMap);

        } else if (uriType == UriType.ROOM_ID.getCode()) {

            qb.setProjectionMap(mProjectionMap);
            // The builder ANDs this id filter with the caller's selection.
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));

        } else if (uriType == UriType.LIVE_FOLDER_ROOM.getCode()) {

            qb.setProjectionMap(mLiveFolderProjectionMap);

        } else {

            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // A null or empty sortOrder falls back to the default order.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = YiRoomColumns.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        return qb.query(
                db,            // The database to query
                projection,    // The columns to return from the query
                selection,     // The columns for the where clause
                selectionArgs, // The values for the where clause
                null,          // don't group the rows
                null,          // don't filter by row groups
                orderBy        // The sort order
        );
    }
}
