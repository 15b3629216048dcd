/*
 * Reads and writes the current account's roster rows through the content resolver at
 * YiRosterColumns.CONTENT_URI, building each selection by hand from OWNER and JID with every value
 * passed through quote. insert and updateRoster also pass a non-empty group to GroupDao.tryInsert,
 * and insert can hand the contact's request conversation to ConversationDao. Only updatePresence
 * broadcasts a roster-updated notice after writing; the other writes send nothing.
 */
package com.syrotra.yiim.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.provider.YiRosterColumns;
import com.syrotra.yiim.sdk.util.InUtils;
import com.syrotra.yiim.sdk.util.YiParamsExt;

/**
 * Roster rows are kept per signed-in account: every query, update and delete here also filters on
 * OWNER equal to the current user name, so one account never touches another's rows.
 */
public class RosterDao extends BasicDao {
	private static RosterDao mInstance = null;
	
	public static RosterDao getInstance() {
		if (mInstance == null) {
			mInstance = new RosterDao();
		}
		return mInstance;
	}
	
	/**
	 * The jid is matched as given, while the update and delete methods first pass it through
	 * escapeJidResource, so callers must pass the form stored in JID.
	 */
	public Cursor rosterWith(Context context, String jid) {
		return objectWithCondition(context, YiRosterColumns.CONTENT_URI, YiRosterColumns.defaultProjection(), String.format("%s=%s and %s=%s", YiRosterColumns.OWNER, quote(YiIMSDK.getInstance().getCurrentUserName()), YiRosterColumns.JID, quote(jid)));
	}
	
	/**
	 * Turns a value into a quoted SQL literal for the hand-built selections. sqlEscapeString wraps
	 * it in single quotes and doubles any inner quote, so O'Neil becomes 'O''Neil'. A null value
	 * first becomes the text null, so it matches only a JID stored as that literal string.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	public void removeAll(Context context) {
		deleteWithCondition(context, YiRosterColumns.CONTENT_URI, String.format("%s=%s", YiRosterColumns.OWNER, quote(YiIMSDK.getInstance().getCurrentUserName())));
	}
	
	/**
	 * Builds one new row from the parameter map, with OWNER set to the current user name. The JID
	 * is stored exactly as passed, not through escapeJidResource. No lookup is made first, so
	 * duplicate rows are left to the provider.
	 */
	public void insert(Context context, YiParamsExt item) {
		ContentValues values = new ContentValues();
		// A non-empty group sets GROUP_NAME and is also passed to GroupDao.tryInsert as a
		// GROUP_FRIEND group. With no group, GROUP_NAME is left out of the insert.
		if (!InUtils.isEmpty(item.getParam("group"))) {
			values.put(YiRosterColumns.GROUP_NAME, item.getParam("group"));
			GroupDao.getInstance().tryInsert(context, item.getParam("group"), YiXmppConstant.GROUP_FRIEND);
		}
		values.put(YiRosterColumns.JID, item.getParam("jid"));
		values.put(YiRosterColumns.OWNER, YiIMSDK.getInstance().getCurrentUserName());
		values.put(YiRosterColumns.MEMO, item.getParam("memo"));
		values.put(YiRosterColumns.TYPE, item.getIntParam("subscription"));
		int rosterType = item.getIntParam("subscription");
		// subscription types 8, 4 and 5 mark the related conversation as dealt with
		if (rosterType == 8 || rosterType == 4 || rosterType == 5) {
			ConversationDao.getInstance().updateDealt(context, item.getParam("jid"), YiXmppConstant.CONVERSATION_TYPE_REQUEST, "", 0, false);
		}
		values.put(YiRosterColumns.PRESENCE, item.getIntParam("presence"));
		context.getContentResolver().insert(YiRosterColumns.CONTENT_URI, values);
	}
	
	/**
	 * Matches the jid after escapeJidResource, then broadcasts NOTIFICATION_ON_ROSTER_UPDATED with
	 * no extras. The broadcast goes out even when no row matched.
	 */
	public void updatePresence(final Context context, int presence, String jid) {
		ContentValues values = new ContentValues();
		values.put(YiRosterColumns.PRESENCE, presence);
		context.getContentResolver().update(YiRosterColumns.CONTENT_URI, 
				values,	String.format("%s=%s and %s=%s", YiRosterColumns.OWNER, quote(YiIMSDK.getInstance().getCurrentUserName()), YiRosterColumns.JID, quote(InUtils.escapeJidResource(jid))), null);
		InUtils.broadcast(context, YiXmppConstant.NOTIFICATION_ON_ROSTER_UPDATED, null);
	}
	
	/**
	 * Only updates an existing row and never inserts. It returns true whatever the update count,
	 * and it leaves presence untouched. Unlike insert, TYPE is put from getParam rather than
	 * getIntParam.
	 */
	public boolean updateRoster(Context context, YiParamsExt item) {
		ContentValues values = new ContentValues();
		if (!InUtils.isEmpty(item.getParam("group"))) {
			values.put(YiRosterColumns.GROUP_NAME, item.getParam("group"));
			GroupDao.getInstance().tryInsert(context, item.getParam("group"), YiXmppConstant.GROUP_FRIEND);
		}
		// The memo is always put, so whatever getParam returns, null included, replaces the stored
		// memo.
		values.put(YiRosterColumns.MEMO, item.getParam("memo"));
		values.put(YiRosterColumns.TYPE, item.getParam("subscription"));
		context.getContentResolver().update(YiRosterColumns.CONTENT_URI, 
				values, String.format("%s=%s and %s=%s", YiRosterColumns.OWNER, quote(YiIMSDK.getInstance().getCurrentUserName()), YiRosterColumns.JID, quote(InUtils.escapeJidResource(item.getParam("jid")))), null);
		return true;
	}
	
	public void remove(Context context, String jid) {
		deleteWithCondition(context, YiRosterColumns.CONTENT_URI, String.format("%s=%s and %s=%s", YiRosterColumns.OWNER, quote(YiIMSDK.getInstance().getCurrentUserName()), YiRosterColumns.JID, quote(InUtils.escapeJidResource(jid))));
	}
	
	/**
	 * An empty or null name is written as the empty string, which clears the group name. No group
	 * row is created here, unlike in insert and updateRoster.
	 */
	public void modifyGroup(Context context, String jid, String name) {
		ContentValues values = new ContentValues();
		if (InUtils.isEmpty(name)) {
			values.put(YiRosterColumns.GROUP_NAME, "");
		} else {
			values.put(YiRosterColumns.GROUP_NAME, name);
		}
		context.getContentResolver().update(YiRosterColumns.CONTENT_URI, values, String.format("%s=%s and %s=%s", YiRosterColumns.OWNER, quote(YiIMSDK.getInstance().getCurrentUserName()), YiRosterColumns.JID, quote(InUtils.escapeJidResource(jid))), null);
	}
	
	/**
	 * An empty or null memo is written as "" rather than NULL.
	 */
	public void updateMemo(Context context, String jid, String memo) {
		ContentValues values = new ContentValues();
		if (InUtils.isEmpty(memo)) {
			values.put(YiRosterColumns.MEMO, "");
		} else {
			values.put(YiRosterColumns.MEMO, memo);
		}
		context.getContentResolver().update(YiRosterColumns.CONTENT_URI, values, String.format("%s=%s and %s=%s", YiRosterColumns.OWNER, quote(YiIMSDK.getInstance().getCurrentUserName()), YiRosterColumns.JID, quote(InUtils.escapeJidResource(jid))), null);
	}
}
