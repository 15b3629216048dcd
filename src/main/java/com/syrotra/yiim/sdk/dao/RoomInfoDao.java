/*
 * Stores each room's info as a JSON string in the DESC column, keyed by the jid after
 * escapeJidResource. updateRoomInfo updates the row when exactly one exists for the jid and
 * inserts one otherwise.
 */
package com.syrotra.yiim.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.syrotra.yiim.sdk.provider.YiRoomInfoColumns;
import com.syrotra.yiim.sdk.util.InUtils;

public class RoomInfoDao extends BasicDao {
	private static RoomInfoDao mInstance = null;

	public static RoomInfoDao getInstance() {
		if (mInstance == null) {
			mInstance = new RoomInfoDao();
		}
		return mInstance;
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Inserts without an existence check, so calling it twice for one jid leaves two rows.
	 */
	public void insertRoomInfo(Context ctx, YiXmppRoomInfo info, String jid) {
		ContentValues val = new ContentValues();
		val.put(YiRoomInfoColumns.DESC, info.toJsonString());
		val.put(YiRoomInfoColumns.JID, InUtils.escapeJidResource(jid));
		ctx.getContentResolver().insert(YiRoomInfoColumns.CONTENT_URI, val);
	}

	/**
	 * Any count other than one, duplicates included, takes the insert branch.
	 */
	public void updateRoomInfo(Context ctx, YiXmppRoomInfo info, String jid) {
		if (isRoomInfoExists(ctx, jid)) {
			ContentValues val = new ContentValues();
			val.put(YiRoomInfoColumns.DESC, info.toJsonString());
			ctx.getContentResolver().update(
					YiRoomInfoColumns.CONTENT_URI,
					val,
					String.format("%s='%s'", YiRoomInfoColumns.JID,
							escapeQuotes(InUtils.escapeJidResource(jid))), null);
		} else {
			insertRoomInfo(ctx, info, jid);
		}
	}

	/**
	 * True only for exactly one row; a null cursor gives false.
	 */
	public boolean isRoomInfoExists(Context ctx, String jid) {
		Cursor c = loadRoomInfo(ctx, jid);
		if (c != null) {
			try {
				return c.getCount() == 1;
			} catch (Exception e) {

			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return false;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor loadRoomInfo(Context ctx, String jid) {
		return objectWithCondition(
				ctx,
				YiRoomInfoColumns.CONTENT_URI,
				YiRoomInfoColumns.defaultProjection(),
				String.format("%s='%s'", YiRoomInfoColumns.JID, escapeQuotes(InUtils
						.escapeJidResource(jid))));
	}
}
