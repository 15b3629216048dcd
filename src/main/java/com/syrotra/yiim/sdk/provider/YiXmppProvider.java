/*
 * Routes each matched uri to its table's manager with a readable or writable database from one
 * helper, then notifies observers after every insert, delete or update. The manager and the MIME
 * type are found by arithmetic on the UriType code, so the UriType order, mManagers and TYPES must
 * stay aligned.
 */
package com.syrotra.yiim.sdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The SDK's tables a01..a08 behind the authority of the Yi*Columns uris. Each uri kind goes to the
 * manager of its table; every change is announced on the uri.
 */
public class YiXmppProvider extends ContentProvider {
	public static final String AUTHORITY = "com.syrotra.vv.sdk.provider.YiXmppProvider";
	private static final String DATABASE_NAME = "yiim.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Unregistered uris match as NO_MATCH, which is -1.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (UriType type : UriType.values()) {
			// Registers every UriType; "#" in a path matches one numeric segment.
			sUriMatcher.addURI(AUTHORITY, type.getPath(), type.getCode());
		}
	}

	/** Managers by table, a01 first; three uri kinds a table. */
	private final AbsManager[] mManagers = { new ConversationManager(), new MessageManager(),
			new GroupManager(), new RosterManager(), new RoomManager(), new RoomExtraManager(),
			new RoomInfoManager(), new VCardManager() };
	/**
	 * Two entries per table, the directory type first and then the item type.
	 */
	private static final String[] TYPES = { YiConversationColumns.CONTENT_TYPE, YiConversationColumns.CONTENT_ITEM_TYPE,
			YiMessageColumns.CONTENT_TYPE, YiMessageColumns.CONTENT_ITEM_TYPE,
			YiGroupColumns.CONTENT_TYPE, YiGroupColumns.CONTENT_ITEM_TYPE,
			YiRosterColumns.CONTENT_TYPE, YiRosterColumns.CONTENT_ITEM_TYPE,
			YiRoomColumns.CONTENT_TYPE, YiRoomColumns.CONTENT_ITEM_TYPE,
			YiRoomExtraColumns.CONTENT_TYPE, YiRoomExtraColumns.CONTENT_ITEM_TYPE,
			YiRoomInfoColumns.CONTENT_TYPE, YiRoomInfoColumns.CONTENT_ITEM_TYPE,
			YiVCardColumns.CONTENT_TYPE, YiVCardColumns.CONTENT_ITEM_TYPE };

	private SQLiteOpenHelper mOpenHelper;

	static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : new String[] { ConversationManager.CREATE_SQL, MessageManager.CREATE_SQL,
					GroupManager.CREATE_SQL, RosterManager.CREATE_SQL, RoomManager.CREATE_SQL,
					RoomExtraManager.CREATE_SQL, RoomInfoManager.CREATE_SQL, VCardManager.CREATE_SQL }) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// Constructing the helper does not open the database; the first getReadableDatabase or
		// getWritableDatabase call does.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	private int match(Uri uri) {
		int code = sUriMatcher.match(uri);
		// Rejects NO_MATCH before it can turn into an array index.
		if (code < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return code;
	}

	private AbsManager manager(int code) {
		// Code 11 (ROSTER_ID): (11 - 1) / 3 = 3, which selects RosterManager.
		return mManagers[(code - 1) / 3];
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public String getType(Uri uri) {
		int code = match(uri);
		// Code 11: 10 / 3 * 2 = 6, and 10 % 3 = 1 adds 1, giving index 7, the roster item type.
		// Code 12 (live folder): 11 % 3 = 2 adds nothing, giving index 6, the directory type.
		return TYPES[(code - 1) / 3 * 2 + ((code - 1) % 3 == 1 ? 1 : 0)];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = match(uri);
		Cursor c = manager(code).query(mOpenHelper.getReadableDatabase(), code, uri, projection,
				selection, selectionArgs, sortOrder);
		if (c != null) {
			// Ties the cursor to this uri, so the notifyChange calls below reach its observers.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = match(uri);
		Uri ret = manager(code).insert(mOpenHelper.getWritableDatabase(), code, uri, values);
		// Notifies the uri that was passed in, not the returned row uri; if the manager throws, no
		// notification is sent.
		notifyChange(uri);
		return ret;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int code = match(uri);
		int count = manager(code).delete(mOpenHelper.getWritableDatabase(), code, uri, where, whereArgs);
		// Sent even when no row was deleted.
		notifyChange(uri);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int code = match(uri);
		int count = manager(code).update(mOpenHelper.getWritableDatabase(), code, uri, values, where, whereArgs);
		notifyChange(uri);
		return count;
	}
}
