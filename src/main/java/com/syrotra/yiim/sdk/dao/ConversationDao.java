package com.syrotra.yiim.sdk.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.provider.YiConversationColumns;
import com.syrotra.yiim.sdk.provider.YiRoomColumns;
import com.syrotra.yiim.sdk.provider.YiRosterColumns;
import com.syrotra.yiim.sdk.util.InUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Conversations are keyed by current user name (a0101), bare jid (a0102) and type (a0104). a0105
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
	 * The jid loses its resource and has quotes doubled, so it matches the stored a0102 form.
	 */
	protected Cursor conversationWith(Context context, String jid, int type) {
		return objectWithCondition(context, YiConversationColumns.CONTENT_URI,
				YiConversationColumns.defaultProjection(),
				String.format("a0101='%s' and a0102='%s' and a0104=%d", 
						YiIMSDK.getInstance().getCurrentUserName(),
						escapeQuotes(InUtils.escapeJidResource(jid)),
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
		values.put("a0102",
				InUtils.escapeJidResource(jid));
		values.put("a0101",
				YiIMSDK.getInstance().getCurrentUserName());
		values.put("a0104", type);
		// An empty subMsg leaves a0103 unset. Otherwise the delegate, if set, may rewrite it
		// first.
		if (!InUtils.isEmpty(subMsg)) {
			if (YiIMSDK.getInstance().getConversationDelegate() != null) {
				subMsg = YiIMSDK.getInstance().getConversationDelegate()
						.prepareUpdateConversation(YiIMSDK.getInstance().getCurrentUserName(), type, subMsg);
			}
			values.put("a0103", subMsg);
		}
		values.put("a0105", dealt);
		long now = System.currentTimeMillis();
		// Creation time and last-update time start equal; later updates change only a0107.
		values.put("a0106", now);
		values.put("a0107", now);
		ContentResolver resolver = context.getContentResolver();
		resolver.insert(YiConversationColumns.CONTENT_URI, values);
		InUtils.broadcast(context, "yiim_onConversationUpdated", null);
		InUtils.broadcast(context, "yiim_onUnReadMsgUpdated", null);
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
						"a0101",
						YiIMSDK.getInstance().getCurrentUserName(),
						"a0102",
						escapeQuotes(InUtils.escapeJidResource(jid)),
						"a0104",
						type));
		InUtils.broadcast(context, "yiim_onConversationUpdated", null);
		InUtils.broadcast(context, "yiim_onUnReadMsgUpdated", null);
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
				values.put("a0105", dealt);
				// The insert flag also decides whether the last-update time is bumped.
				if (insert) {
					values.put("a0107", System.currentTimeMillis());
				}
				if (!InUtils.isEmpty(subMsg)) {
					if (YiIMSDK.getInstance().getConversationDelegate() != null) {
						subMsg = YiIMSDK.getInstance().getConversationDelegate()
								.prepareUpdateConversation(YiIMSDK.getInstance().getCurrentUserName(), type, subMsg);
					}
					values.put("a0103", subMsg);
				}
				do {
					context.getContentResolver().update(
							ContentUris.withAppendedId(YiConversationColumns.CONTENT_URI, 
									cursor.getLong(0)), values, null, null);
				} while (cursor.moveToNext());
				InUtils.broadcast(context, "yiim_onConversationUpdated", null);
				InUtils.broadcast(context, "yiim_onUnReadMsgUpdated", null);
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
						cursor.getColumnIndex("a0105"));
				dealt++;
				// Type 0 acts as a flag. For example, a stored 1 becomes 2 and is capped back to
				// 1. Other types keep counting.
				if (type == 0 && dealt > 1) {
					dealt = 1;
				}
				ContentValues values = new ContentValues();
				values.put("a0105", dealt);
				if (!InUtils.isEmpty(subMsg)) {
					if (YiIMSDK.getInstance().getConversationDelegate() != null) {
						subMsg = YiIMSDK.getInstance().getConversationDelegate()
								.prepareUpdateConversation(YiIMSDK.getInstance().getCurrentUserName(), type, subMsg);
					}
					values.put("a0103", subMsg);
				}
				values.put("a0107", System.currentTimeMillis());
				context.getContentResolver().update(
						ContentUris.withAppendedId(YiConversationColumns.CONTENT_URI, 
								cursor.getLong(0)), values, null, null);
				InUtils.broadcast(context, "yiim_onConversationUpdated", null);
				InUtils.broadcast(context, "yiim_onUnReadMsgUpdated", null);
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
	 * Clears only the type-1 conversation for this jid.
	 */
	public void clearUnReadMsgFor(Context context, String jid) {
		ContentValues values = new ContentValues();
		values.put("a0105", 0);
		context.getContentResolver().update(YiConversationColumns.CONTENT_URI, values, 
				String.format("%s='%s' and %s='%s' and %s=%d", 
						"a0102", 
						escapeQuotes(InUtils.escapeJidResource(jid)),
						"a0101",
						YiIMSDK.getInstance().getCurrentUserName(),
						"a0104",
						1), null);
		InUtils.broadcast(context, "yiim_onConversationUpdated", null);
		InUtils.broadcast(context, "yiim_onUnReadMsgUpdated", null);
	}
	
	/**
	 * Returns 0 when no single row matches or the query fails.
	 */
	public int totalUnReadMsgFor(Context context, String jid) {
		Cursor cursor = null;
		try {
			cursor = conversationWith(context, jid, 1);
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				return cursor.getInt(
						cursor.getColumnIndex("a0105"));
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
	 * Counts type-0 conversations with a nonzero count, one per row, not the sum of counts.
	 */
	public int totalUnReadSubcriptionRequest(Context context) {
		Cursor cursor = null;
		try {
			cursor = objectWithCondition(context, YiConversationColumns.CONTENT_URI, 
					new String[] {"_id"}, 
					String.format("%s='%s' and %s=%d and %s > 0", 
							"a0101",
							YiIMSDK.getInstance().getCurrentUserName(),
							"a0104", 0,
							"a0105"));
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
				new String[] {"a0102", 
						"a0105"}, 
				String.format("%s='%s' and %s==%d and %s like '%%%s%%'", 
						"a0101",
						YiIMSDK.getInstance().getCurrentUserName(),
						"a0104",
						1,
						"a0102",
						"@conference."));
		Cursor rrCursor = objectWithCondition(context, 
				YiRoomColumns.CONTENT_URI,
				new String[] {"a0501"}, 
				String.format("%s='%s'", 
						"a0504",
						YiIMSDK.getInstance().getCurrentUserName()));
		return totalUnReadMsgExcept(context, convCursor, rrCursor, excepts);
	}
	
	public int totalUnReadRosterMsgExcept(Context context, List<String> excepts) {
		Cursor convCursor = objectWithCondition(context, 
				YiConversationColumns.CONTENT_URI, 
				new String[] {"a0102", 
						"a0105"}, 
				String.format("%s='%s' and %s==%d and %s not like '%%%s%%'", 
						"a0101",
						YiIMSDK.getInstance().getCurrentUserName(),
						"a0104",
						1,
						"a0102",
						"@conference."));
		Cursor rrCursor = objectWithCondition(context, 
				YiRosterColumns.CONTENT_URI,
				new String[] {"a0401"}, 
				String.format("%s='%s'", 
						"a0405",
						YiIMSDK.getInstance().getCurrentUserName()));
		return totalUnReadMsgExcept(context, convCursor, rrCursor, excepts);
	}
	
	public Cursor objectsByType(Context context, int type) {
		return objectWithCondition(context, YiConversationColumns.CONTENT_URI, 
				YiConversationColumns.defaultProjection(),
				String.format("%s='%s' and %s=%d", 
						"a0101",
						YiIMSDK.getInstance().getCurrentUserName(),
						"a0104", 
						type));
	}
	
	public Cursor allObjects(Context context) {
		return objectWithCondition(context, YiConversationColumns.CONTENT_URI, 
				YiConversationColumns.defaultProjection(),
				String.format("%s='%s'", "a0101",
						YiIMSDK.getInstance().getCurrentUserName()));
	}
	
	public void removeAllConversation(Context context) {
		context.getContentResolver().delete(
				YiConversationColumns.CONTENT_URI,
				String.format("%s='%s'", "a0101", 
						YiIMSDK.getInstance().getCurrentUserName()), null);
		InUtils.broadcast(context, "yiim_onUnReadMsgUpdated", null);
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
						1, body, 0);
			} else {
				ConversationDao.getInstance().updateDealt(context, sender, 
						1, body, 0);
			}
		} else {
			if (!InUtils.isRoomJid(sender) && own) {
				ConversationDao.getInstance().tryInsert(context, receiver, 
						1, body);
			} else {
				ConversationDao.getInstance().tryInsert(context, sender, 
						1, body);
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
						"a0101",
						YiIMSDK.getInstance().getCurrentUserName(),
						"a0102",
						escapeQuotes(jid)), null);
		InUtils.broadcast(context, "yiim_onUnReadMsgUpdated", null);
	}
}
