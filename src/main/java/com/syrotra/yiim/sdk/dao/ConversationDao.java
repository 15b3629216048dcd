package com.syrotra.yiim.sdk.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.provider.YiConversationColumns;
import com.syrotra.yiim.sdk.provider.YiRoomColumns;
import com.syrotra.yiim.sdk.provider.YiRosterColumns;
import com.syrotra.yiim.sdk.util.InUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Conversations are keyed by current user name (OWNER), bare jid (JID) and type (MSG_TYPE). DEALT
 * holds the count that unread totals read.
 */
public class ConversationDao extends BasicDao {

	private static ConversationDao mInstance = null;
	
	public static ConversationDao getInstance() {
		if (null == mInstance) {
			mInstance = new ConversationDao();
		}
		return mInstance;
	}
	
	// doubles single quotes so a jid can be embedded in a quoted selection
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * The jid loses its resource and has quotes doubled, so it matches the stored JID form.
	 */
	protected Cursor conversationWith(Context context, String jid, int type) {
		return objectWithCondition(context, YiConversationColumns.CONTENT_URI,
				YiConversationColumns.defaultProjection(),
				String.format("%s='%s' and %s='%s' and %s=%d", 
						YiConversationColumns.OWNER,
						YiIMSDK.getInstance().getCurrentUserName(),
						YiConversationColumns.JID,
						escapeQuotes(InUtils.escapeJidResource(jid)),
						YiConversationColumns.MSG_TYPE,
						type));
	}
	
	protected boolean exist(Context context, String jid, int type) {
		Cursor cursor = conversationWith(context, jid, type);
		if (null != cursor) {
			try {
				// Any match counts, so a duplicate row is counted on, not joined by another.
				if (cursor.getCount() > 0) {
					return true;
				}
			} catch (Exception e) {
				return false;
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return false;
	}
	
	public void insert(Context context, String jid, int type, String subMsg, 
			int dealt) {
		ContentValues values = new ContentValues();
		values.put(YiConversationColumns.JID,
				InUtils.escapeJidResource(jid));
		values.put(YiConversationColumns.OWNER,
				YiIMSDK.getInstance().getCurrentUserName());
		values.put(YiConversationColumns.MSG_TYPE, type);
		// An empty subMsg leaves SUB_MSG unset. Otherwise the delegate, if set, may rewrite it
		// first.
		if (!InUtils.isEmpty(subMsg)) {
			if (YiIMSDK.getInstance().getConversationDelegate() != null) {
				subMsg = YiIMSDK.getInstance().getConversationDelegate()
						.prepareUpdateConversation(YiIMSDK.getInstance().getCurrentUserName(), type, subMsg);
			}
			values.put(YiConversationColumns.SUB_MSG, subMsg);
		}
		values.put(YiConversationColumns.DEALT, dealt);
		long now = System.currentTimeMillis();
		// Creation time and last-update time start equal; later updates change only MODIFIED_DATE.
		values.put(YiConversationColumns.CREATE_DATE, now);
		values.put(YiConversationColumns.MODIFIED_DATE, now);
		ContentResolver resolver = context.getContentResolver();
		resolver.insert(YiConversationColumns.CONTENT_URI, values);
		InUtils.broadcast(context, YiXmppConstant.NOTIFICATION_ON_CONVERSATION_UPDATED, null);
		InUtils.broadcast(context, YiXmppConstant.NOTIFICATION_ON_UNREAD_MSG_UPDATED, null);
	}
	
	public void tryInsert(Context context, String jid, int type, String subMsg) {
		if (exist(context, jid, type)) {
			accDealt(context, jid, type, subMsg);
		} else {
			// A new conversation starts with count 1.
			insert(context,	jid, type, subMsg, 1);
		}
	}
	
	public void remove(Context context, String jid, int type) {
		deleteWithCondition(context, YiConversationColumns.CONTENT_URI, 
				String.format("%s='%s' and %s='%s' and %s=%d", 
						YiConversationColumns.OWNER,
						YiIMSDK.getInstance().getCurrentUserName(),
						YiConversationColumns.JID,
						escapeQuotes(InUtils.escapeJidResource(jid)),
						YiConversationColumns.MSG_TYPE,
						type));
		InUtils.broadcast(context, YiXmppConstant.NOTIFICATION_ON_CONVERSATION_UPDATED, null);
		InUtils.broadcast(context, YiXmppConstant.NOTIFICATION_ON_UNREAD_MSG_UPDATED, null);
	}
	
	public void updateDealt(Context context, String jid, int type, String subMsg, 
			int dealt) {
		// Defaults insert to true, so a missing conversation gets created with the given count.
		updateDealt(context, jid, type, subMsg, dealt, true);
	}
	
	public void updateDealt(Context context, String jid, int type, String subMsg, 
			int dealt, boolean insert) {
		Cursor cursor = null;
		try {
			cursor = conversationWith(context, jid, type);
			// Every matching row is updated, using column 0 of the projection as its row id.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				ContentValues values = new ContentValues();
				values.put(YiConversationColumns.DEALT, dealt);
				// The insert flag also decides whether the last-update time is bumped.
				if (insert) {
					values.put(YiConversationColumns.MODIFIED_DATE, System.currentTimeMillis());
				}
				if (!InUtils.isEmpty(subMsg)) {
					if (YiIMSDK.getInstance().getConversationDelegate() != null) {
						subMsg = YiIMSDK.getInstance().getConversationDelegate()
								.prepareUpdateConversation(YiIMSDK.getInstance().getCurrentUserName(), type, subMsg);
					}
					values.put(YiConversationColumns.SUB_MSG, subMsg);
				}
				do {
					context.getContentResolver().update(
							ContentUris.withAppendedId(YiConversationColumns.CONTENT_URI, 
									cursor.getLong(0)), values, null, null);
				} while (cursor.moveToNext());
				InUtils.broadcast(context, YiXmppConstant.NOTIFICATION_ON_CONVERSATION_UPDATED, null);
				InUtils.broadcast(context, YiXmppConstant.NOTIFICATION_ON_UNREAD_MSG_UPDATED, null);
			} else if (insert) {
				insert(context, jid, type, subMsg, dealt);
			}
		} catch (Exception e) {
			// failed to fetch the record
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public void accDealt(Context context, String jid, int type, String subMsg) {
		Cursor cursor = null;
		try {
			cursor = conversationWith(context, jid, type);
			// Acts on the first match; with none nothing changes and no broadcast is sent.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int dealt = cursor.getInt(
						cursor.getColumnIndex(YiConversationColumns.DEALT));
				dealt++;
				// The request type acts as a flag. For example, a stored 1 becomes 2 and is capped
				// back to 1. Other types keep counting.
				if (type == YiXmppConstant.CONVERSATION_TYPE_REQUEST && dealt > 1) {
					dealt = 1;
				}
				ContentValues values = new ContentValues();
				values.put(YiConversationColumns.DEALT, dealt);
				if (!InUtils.isEmpty(subMsg)) {
					if (YiIMSDK.getInstance().getConversationDelegate() != null) {
						subMsg = YiIMSDK.getInstance().getConversationDelegate()
								.prepareUpdateConversation(YiIMSDK.getInstance().getCurrentUserName(), type, subMsg);
					}
					values.put(YiConversationColumns.SUB_MSG, subMsg);
				}
				values.put(YiConversationColumns.MODIFIED_DATE, System.currentTimeMillis());
				context.getContentResolver().update(
						ContentUris.withAppendedId(YiConversationColumns.CONTENT_URI, 
								cursor.getLong(0)), values, null, null);
				InUtils.broadcast(context, YiXmppConstant.NOTIFICATION_ON_CONVERSATION_UPDATED, null);
				InUtils.broadcast(context, YiXmppConstant.NOTIFICATION_ON_UNREAD_MSG_UPDATED, null);
			}
		} catch (Exception e) {
			// failed to update the record
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Clears only the chat record conversation for this jid.
	 */
	public void clearUnReadMsgFor(Context context, String jid) {
		ContentValues values = new ContentValues();
		values.put(YiConversationColumns.DEALT, 0);
		context.getContentResolver().update(YiConversationColumns.CONTENT_URI, values, 
				String.format("%s='%s' and %s='%s' and %s=%d", 
						YiConversationColumns.JID, 
						escapeQuotes(InUtils.escapeJidResource(jid)),
						YiConversationColumns.OWNER,
						YiIMSDK.getInstance().getCurrentUserName(),
						YiConversationColumns.MSG_TYPE,
						YiXmppConstant.CONVERSATION_TYPE_RECORD), null);
		InUtils.broadcast(context, YiXmppConstant.NOTIFICATION_ON_CONVERSATION_UPDATED, null);
		InUtils.broadcast(context, YiXmppConstant.NOTIFICATION_ON_UNREAD_MSG_UPDATED, null);
	}
	
	/**
	 * Returns 0 when no single row matches or the query fails.
	 */
	public int totalUnReadMsgFor(Context context, String jid) {
		Cursor cursor = null;
		try {
			cursor = conversationWith(context, jid, YiXmppConstant.CONVERSATION_TYPE_RECORD);
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				return cursor.getInt(
						cursor.getColumnIndex(YiConversationColumns.DEALT));
			}
			return 0;
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Counts request conversations with a nonzero count, one per row, not the sum of counts.
	 */
	public int totalUnReadSubcriptionRequest(Context context) {
		Cursor cursor = null;
		try {
			cursor = objectWithCondition(context, YiConversationColumns.CONTENT_URI, 
					new String[] {"_id"}, 
					String.format("%s='%s' and %s=%d and %s > 0", 
							YiConversationColumns.OWNER,
							YiIMSDK.getInstance().getCurrentUserName(),
							YiConversationColumns.MSG_TYPE, YiXmppConstant.CONVERSATION_TYPE_REQUEST,
							YiConversationColumns.DEALT));
			if (cursor != null) {
				return cursor.getCount();
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}
	
	public int totalUnReadMessage(Context context) {
		return totalUnReadRoomMsgExcept(context, null) +
				totalUnReadRosterMsgExcept(context, null);
	}
	
	/**
	 * Sums column 1 of convCursor for bare jids listed in rrCursor and not in excepts. Both
	 * cursors are closed here. Example: conversations (a,3),(b,2), list [a], no excepts → 3.
	 */
	protected int totalUnReadMsgExcept(Context context, Cursor convCursor, Cursor rrCursor,
			List<String> excepts) {
		int total = 0;
		try {
			if (convCursor != null && convCursor.getCount() > 0) {
				List<String> jids = new ArrayList<String>();
				if (rrCursor != null && rrCursor.getCount() > 0) {
					rrCursor.moveToFirst();
					do {
						jids.add(rrCursor.getString(0));
					} while (rrCursor.moveToNext());
				}
				convCursor.moveToFirst();
				do {
					String conJid = InUtils.escapeJidResource(convCursor.getString(0));
					if (jids.contains(conJid) && 
							(null == excepts || !excepts.contains(conJid))) {
						total += convCursor.getInt(1);
					}
				} while (convCursor.moveToNext());
				return total;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (convCursor != null) {
				convCursor.close();
			}
			if (rrCursor != null) {
				rrCursor.close();
			}
		}
		return total;
	}
	
	public int totalUnReadRoomMsgExcept(Context context, List<String> excepts) {
		// Room conversations are those whose jid contains "@conference."; the roster total uses
		// the opposite test.
		Cursor convCursor = objectWithCondition(context, 
				YiConversationColumns.CONTENT_URI, 
				new String[] {YiConversationColumns.JID, 
						YiConversationColumns.DEALT}, 
				String.format("%s='%s' and %s==%d and %s like '%%%s%%'", 
						YiConversationColumns.OWNER,
						YiIMSDK.getInstance().getCurrentUserName(),
						YiConversationColumns.MSG_TYPE,
						YiXmppConstant.CONVERSATION_TYPE_RECORD,
						YiConversationColumns.JID,
						"@conference."));
		Cursor rrCursor = objectWithCondition(context, 
				YiRoomColumns.CONTENT_URI,
				new String[] {YiRoomColumns.JID}, 
				String.format("%s='%s'", 
						YiRoomColumns.OWNER,
						YiIMSDK.getInstance().getCurrentUserName()));
		return totalUnReadMsgExcept(context, convCursor, rrCursor, excepts);
	}
	
	public int totalUnReadRosterMsgExcept(Context context, List<String> excepts) {
		Cursor convCursor = objectWithCondition(context, 
				YiConversationColumns.CONTENT_URI, 
				new String[] {YiConversationColumns.JID, 
						YiConversationColumns.DEALT}, 
				String.format("%s='%s' and %s==%d and %s not like '%%%s%%'", 
						YiConversationColumns.OWNER,
						YiIMSDK.getInstance().getCurrentUserName(),
						YiConversationColumns.MSG_TYPE,
						YiXmppConstant.CONVERSATION_TYPE_RECORD,
						YiConversationColumns.JID,
						"@conference."));
		Cursor rrCursor = objectWithCondition(context, 
				YiRosterColumns.CONTENT_URI,
				new String[] {YiRosterColumns.JID}, 
				String.format("%s='%s'", 
						YiRosterColumns.OWNER,
						YiIMSDK.getInstance().getCurrentUserName()));
		return totalUnReadMsgExcept(context, convCursor, rrCursor, excepts);
	}
	
	public Cursor objectsByType(Context context, int type) {
		return objectWithCondition(context, YiConversationColumns.CONTENT_URI, 
				YiConversationColumns.defaultProjection(),
				String.format("%s='%s' and %s=%d", 
						YiConversationColumns.OWNER,
						YiIMSDK.getInstance().getCurrentUserName(),
						YiConversationColumns.MSG_TYPE, 
						type));
	}
	
	public Cursor allObjects(Context context) {
		return objectWithCondition(context, YiConversationColumns.CONTENT_URI, 
				YiConversationColumns.defaultProjection(),
				String.format("%s='%s'", YiConversationColumns.OWNER,
						YiIMSDK.getInstance().getCurrentUserName()));
	}
	
	public void removeAllConversation(Context context) {
		context.getContentResolver().delete(
				YiConversationColumns.CONTENT_URI,
				String.format("%s='%s'", YiConversationColumns.OWNER, 
						YiIMSDK.getInstance().getCurrentUserName()), null);
		InUtils.broadcast(context, YiXmppConstant.NOTIFICATION_ON_UNREAD_MSG_UPDATED, null);
	}
	
	public void tryUpdateConversation(Context context, String sender,
			String receiver, String body, Date time) {
		// A room sender also updates the room's last-message time, using now when time is null.
		if (InUtils.isRoomJid(sender)) {
			if (time == null) {
				time = Calendar.getInstance().getTime();
			}
			RoomDao.getInstance().updateLastMsgTime(context, 
					InUtils.escapeJidResource(sender), InUtils.formatXmppTime(time));
		}
		
		// These match the sender's bare jid. For the open chat or the user's own messages
		// the count is set to 0 instead of incremented.
		String bareSender = InUtils.escapeJidResource(sender);
		boolean own = bareSender.equals(YiIMSDK.getInstance().getCurrentUserJid());
		if ((YiIMSDK.getInstance().getActiveJid() != null &&
				bareSender.equals(YiIMSDK.getInstance().getActiveJid())) || own) { //sender is the active chat or the current user
			// Own outgoing messages from a non-room sender are filed under the receiver.
			if (!InUtils.isRoomJid(sender) && own) {
				ConversationDao.getInstance().updateDealt(context, receiver, 
						YiXmppConstant.CONVERSATION_TYPE_RECORD, body, 0);
			} else {
				ConversationDao.getInstance().updateDealt(context, sender, 
						YiXmppConstant.CONVERSATION_TYPE_RECORD, body, 0);
			}
		} else {
			if (!InUtils.isRoomJid(sender) && own) {
				ConversationDao.getInstance().tryInsert(context, receiver, 
						YiXmppConstant.CONVERSATION_TYPE_RECORD, body);
			} else {
				ConversationDao.getInstance().tryInsert(context, sender, 
						YiXmppConstant.CONVERSATION_TYPE_RECORD, body);
			}
		}
	}
	
	/**
	 * Removes every conversation of any type whose jid starts with the given value. The resource
	 * is not stripped here.
	 */
	public void removeConversation(Context context, String jid) {
		context.getContentResolver().delete(
				YiConversationColumns.CONTENT_URI,
				String.format("%s='%s' and %s like '%s%%'", 
						YiConversationColumns.OWNER,
						YiIMSDK.getInstance().getCurrentUserName(),
						YiConversationColumns.JID,
						escapeQuotes(jid)), null);
		InUtils.broadcast(context, YiXmppConstant.NOTIFICATION_ON_UNREAD_MSG_UPDATED, null);
	}
}
