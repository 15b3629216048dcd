/*
 * Turns provider calls on the vcard table into SQLite operations: it holds the table's CREATE
 * statement, the column maps that queries may read, and the four operations that get a database,
 * an action code and the request URI. Table and column names come from YiVCardColumns, so the
 * schema, the projection map and the insert defaults must stay in step with that class. For
 * single-row codes the row id is read from the second URI path segment and quoted into the where
 * clause, and any caller condition is ANDed on after it. Both maps are filled once in static
 * blocks and are only read after that.
 */
package com.syrotra.yiim.sdk.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.LiveFolders;
import android.text.TextUtils;

import com.syrotra.yiim.sdk.api.YiXmppConstant;

import java.util.HashMap;

/**
 * Runs insert, query, update and delete on the vcard table for the provider. Each method picks
 * its branch by comparing actionId with UriType codes. A code that a method does not handle raises
 * IllegalArgumentException.
 */
public class VCardManager implements AbsManager {

    /**
     * Every SQL statement in this class uses this name, so renaming the table here renames it
     * everywhere in this class.
     */
    public static final String TABLE_NAME = "a08";
    /**
     * Built once at class load, so it is ready before any caller runs it to create the table.
     */
    public static final String CREATE_SQL;

    static {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // The 22 columns are _ID plus the 21 YiVCardColumns constants. EMAIL comes last here,
        // although defaultProjection lists it fourth, so read columns by name and not by their
        // position in the table.
        sb.append(YiVCardColumns._ID).append(" INTEGER PRIMARY KEY,");
        sb.append(YiVCardColumns.JID).append(" TEXT,");
        sb.append(YiVCardColumns.NICKNAME).append(" TEXT,");
        sb.append(YiVCardColumns.COUNTRY).append(" TEXT,");
        sb.append(YiVCardColumns.PROVINCE).append(" TEXT,");
        sb.append(YiVCardColumns.ADDRESS).append(" TEXT,");
        sb.append(YiVCardColumns.GENDER).append(" TEXT,");
        sb.append(YiVCardColumns.SIGN).append(" TEXT,");
        sb.append(YiVCardColumns.BIRTHDAY).append(" INTEGER,");
        sb.append(YiVCardColumns.SECOND_BIRTHDAY).append(" INTEGER,");
        sb.append(YiVCardColumns.ONLINE_TIME).append(" INTEGER,");
        sb.append(YiVCardColumns.REAL_NAME).append(" TEXT,");
        sb.append(YiVCardColumns.BLOOD_GROUP).append(" TEXT,");
        sb.append(YiVCardColumns.PHONE).append(" TEXT,");
        sb.append(YiVCardColumns.OCCUPATION).append(" TEXT,");
        sb.append(YiVCardColumns.JSON).append(" TEXT,");
        sb.append(YiVCardColumns.VERSION).append(" TEXT,");
        sb.append(YiVCardColumns.LONGITUDE).append(" TEXT,");
        sb.append(YiVCardColumns.LATITUDE).append(" TEXT,");
        sb.append(YiVCardColumns.AVATAR_URL).append(" TEXT,");
        sb.append(YiVCardColumns.HOMEPAGE_URL).append(" TEXT,");
        sb.append(YiVCardColumns.EMAIL).append(" TEXT");
        sb.append(");");
        CREATE_SQL = sb.toString();
    }
    /**
     * Maps each column name to itself, and covers every column in CREATE_SQL. When a query has no
     * projection, the builder selects all of these columns.
     */
    private static HashMap<String, String> mProjectionMap;
    /**
     * Renames _ID and JID to the names that LiveFolders expects, so a live folder sees the contact
     * JID as its NAME.
     */
    private static HashMap<String, String> mLiveFolderProjectionMap;
    static {
        mProjectionMap = new HashMap<String, String>();
        mProjectionMap.put(YiVCardColumns._ID, YiVCardColumns._ID);
        mProjectionMap.put(YiVCardColumns.JID, YiVCardColumns.JID);
        mProjectionMap.put(YiVCardColumns.COUNTRY, YiVCardColumns.COUNTRY);
        mProjectionMap.put(YiVCardColumns.PROVINCE, YiVCardColumns.PROVINCE);
        mProjectionMap.put(YiVCardColumns.BIRTHDAY, YiVCardColumns.BIRTHDAY);
        mProjectionMap.put(YiVCardColumns.SECOND_BIRTHDAY, YiVCardColumns.SECOND_BIRTHDAY);
        mProjectionMap.put(YiVCardColumns.ONLINE_TIME, YiVCardColumns.ONLINE_TIME);
        mProjectionMap.put(YiVCardColumns.REAL_NAME, YiVCardColumns.REAL_NAME);
        mProjectionMap.put(YiVCardColumns.BLOOD_GROUP, YiVCardColumns.BLOOD_GROUP);
        mProjectionMap.put(YiVCardColumns.PHONE, YiVCardColumns.PHONE);
        mProjectionMap.put(YiVCardColumns.OCCUPATION, YiVCardColumns.OCCUPATION);
        mProjectionMap.put(YiVCardColumns.ADDRESS, YiVCardColumns.ADDRESS);
        mProjectionMap.put(YiVCardColumns.NICKNAME, YiVCardColumns.NICKNAME);
        mProjectionMap.put(YiVCardColumns.GENDER, YiVCardColumns.GENDER);
        mProjectionMap.put(YiVCardColumns.SIGN, YiVCardColumns.SIGN);
        mProjectionMap.put(YiVCardColumns.EMAIL, YiVCardColumns.EMAIL);
        mProjectionMap.put(YiVCardColumns.JSON, YiVCardColumns.JSON);
        mProjectionMap.put(YiVCardColumns.VERSION, YiVCardColumns.VERSION);
        mProjectionMap.put(YiVCardColumns.LONGITUDE, YiVCardColumns.LONGITUDE);
        mProjectionMap.put(YiVCardColumns.LATITUDE, YiVCardColumns.LATITUDE);
        mProjectionMap.put(YiVCardColumns.AVATAR_URL, YiVCardColumns.AVATAR_URL);
        mProjectionMap.put(YiVCardColumns.HOMEPAGE_URL, YiVCardColumns.HOMEPAGE_URL);

        // Live folder projection map
        mLiveFolderProjectionMap = new HashMap<String, String>();
        // The alias keeps the row id under the standard live folder id column.
        mLiveFolderProjectionMap.put(LiveFolders._ID, YiVCardColumns._ID + " AS " + LiveFolders._ID);
        mLiveFolderProjectionMap.put(LiveFolders.NAME, YiVCardColumns.JID + " AS " + LiveFolders.NAME);
    }

    @Override
    public int update(SQLiteDatabase db, int actionId, Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
        int count;
        // Directory code: the caller's clause and args go through unchanged, and a null clause
        // updates every row.
        if (actionId == UriType.VCARD.getCode()) {
            count = db.update(
                    TABLE_NAME,
                    values,
                    whereClause,
                    whereArgs);
        } else if (actionId == UriType.VCARD_ID.getCode()) {
            // For a URI such as .../a08/5 the path segments are [a08, 5], so this reads "5". A URI
            // with only one segment throws IndexOutOfBoundsException here.
            String rowId = uri.getPathSegments().get(1);
            // The id is quoted into the SQL, for example _id='5', so whereArgs bind only to
            // placeholders in the caller's clause. That clause is wrapped in parentheses so that
            // an OR inside it cannot escape the id test.
            count = db.update(TABLE_NAME, values, YiVCardColumns._ID + "=" + DatabaseUtils.sqlEscapeString(rowId)
                    + (!TextUtils.isEmpty(whereClause) ? (" AND (" + whereClause + ')') : ""), whereArgs);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return count;
    }

    @Override
    public int delete(SQLiteDatabase db, int actionId, Uri uri, String whereClause, String[] whereArgs) {
        int count;
        // Like update, a null whereClause here deletes every row in the table.
        if (actionId == UriType.VCARD.getCode()) {
            count = db.delete(TABLE_NAME, whereClause, whereArgs);
        } else if (actionId == UriType.VCARD_ID.getCode()) {
            // The second path segment gives the row id, and the clause is then built the same way
            // as in update.
            String rowId = uri.getPathSegments().get(1);
            count = db.delete(TABLE_NAME, YiVCardColumns._ID + "=" + DatabaseUtils.sqlEscapeString(rowId)
                    + (!TextUtils.isEmpty(whereClause) ? (" AND (" + whereClause + ')') : ""), whereArgs);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return count;
    }

    @Override
    public Uri insert(SQLiteDatabase db, int actionId, Uri uri, ContentValues initialValues) {
        if (actionId != UriType.VCARD.getCode()) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        // The values are copied so that the defaults added below never change the caller's
        // ContentValues. A null argument starts from an empty set, which then fails the JID check.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // JID is the one required column, and a row without it is refused before anything is
        // written.
        if (values.containsKey(YiVCardColumns.JID) == false) {
            throw new SQLException("Failed to insert row into " + uri + ", userid should be point.");
        }

        // Each missing column gets a default value, so that after these checks every column except
        // _ID has one. Text columns default to an empty string.
        if (values.containsKey(YiVCardColumns.COUNTRY) == false) {
            values.put(YiVCardColumns.COUNTRY, "");
        }
        if (values.containsKey(YiVCardColumns.PROVINCE) == false) {
            values.put(YiVCardColumns.PROVINCE, "");
        }
        if (values.containsKey(YiVCardColumns.ADDRESS) == false) {
            values.put(YiVCardColumns.ADDRESS, "");
        }
        if (values.containsKey(YiVCardColumns.NICKNAME) == false) {
            values.put(YiVCardColumns.NICKNAME, "");
        }
        if (values.containsKey(YiVCardColumns.GENDER) == false) {
            // Unlike the other text columns, gender defaults to the FEMALE constant and not to an
            // empty string.
            values.put(YiVCardColumns.GENDER, YiXmppConstant.FEMALE);
        }
        if (values.containsKey(YiVCardColumns.SIGN) == false) {
            values.put(YiVCardColumns.SIGN, "");
        }
        if (values.containsKey(YiVCardColumns.JSON) == false) {
            values.put(YiVCardColumns.JSON, "");
        }
        if (values.containsKey(YiVCardColumns.VERSION) == false) {
            values.put(YiVCardColumns.VERSION, "");
        }
        if (values.containsKey(YiVCardColumns.AVATAR_URL) == false) {
            values.put(YiVCardColumns.AVATAR_URL, "");
        }

        // Make sure that the fields are all set
        if (values.containsKey(YiVCardColumns.BIRTHDAY) == false) {
            // Both birthday columns use -1 when no value is given.
            values.put(YiVCardColumns.BIRTHDAY, -1);
        }

        if (values.containsKey(YiVCardColumns.SECOND_BIRTHDAY) == false) {
            values.put(YiVCardColumns.SECOND_BIRTHDAY, -1);
        }

        if (values.containsKey(YiVCardColumns.ONLINE_TIME) == false) {
            // Online time defaults to 0.
            values.put(YiVCardColumns.ONLINE_TIME, 0);
        }

        if (values.containsKey(YiVCardColumns.REAL_NAME) == false) {
            values.put(YiVCardColumns.REAL_NAME, "");
        }

        if (values.containsKey(YiVCardColumns.BLOOD_GROUP) == false) {
            values.put(YiVCardColumns.BLOOD_GROUP, "");
        }

        if (values.containsKey(YiVCardColumns.PHONE) == false) {
            values.put(YiVCardColumns.PHONE, "");
        }

        if (values.containsKey(YiVCardColumns.OCCUPATION) == false) {
            values.put(YiVCardColumns.OCCUPATION, "");
        }

        if (values.containsKey(YiVCardColumns.EMAIL) == false) {
            values.put(YiVCardColumns.EMAIL, "");
        }

        if (values.containsKey(YiVCardColumns.HOMEPAGE_URL) == false) {
            values.put(YiVCardColumns.HOMEPAGE_URL, "");
        }

        if (values.containsKey(YiVCardColumns.LATITUDE) == false) {
            values.put(YiVCardColumns.LATITUDE, "");
        }

        if (values.containsKey(YiVCardColumns.LONGITUDE) == false) {
            values.put(YiVCardColumns.LONGITUDE, "");
        }

        // ADDRESS is named as the null-column hack. Because values always holds entries at this
        // point, the insert never needs it.
        long rowId = db.insert(
                TABLE_NAME, YiVCardColumns.ADDRESS, values);
        // SQLiteDatabase.insert returns -1 on failure. If the new id is 7, the result is
        // CONTENT_URI with /7 appended.
        if (rowId > 0) {
            return ContentUris.withAppendedId(YiVCardColumns.CONTENT_URI, rowId);
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(SQLiteDatabase db, int actionId, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A fresh builder is made for each call, so the projection map and where clause from one
        // query never carry over to the next.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        if (actionId == UriType.VCARD.getCode()) {
            // With a projection map set, the builder translates requested columns through it, so
            // callers see only the vcard columns that are mapped.
            qb.setProjectionMap(mProjectionMap);
        } else if (actionId == UriType.VCARD_ID.getCode()) {
            qb.setProjectionMap(mProjectionMap);
            // The id condition goes into the builder's own where clause, and the builder ANDs the
            // caller's selection onto it.
            qb.appendWhere(YiVCardColumns._ID + "=");
            qb.appendWhereEscapeString(uri.getPathSegments().get(1));
        } else if (actionId == UriType.LIVE_FOLDER_VCARD.getCode()) {
            // Live folder queries can only read the two aliased columns and have no id filter.
            qb.setProjectionMap(mLiveFolderProjectionMap);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;
        // A null or empty sortOrder falls back to JID ascending. Any other value is passed to
        // SQLite as it stands.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = YiVCardColumns.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        // Run the query
        return qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
    }
}
