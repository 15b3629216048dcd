/*
 * Stores and reads chat messages through the message content provider, building each where-clause
 * by string formatting after doubling quotes and, for LIKE patterns, escaping wildcards. A
 * conversation with a peer is matched in both directions: the sender starts with the processed
 * peer jid and the receiver starts with the current user's jid, or the other way round. Removal
 * first walks the matching rows so the SDK's message delegate sees each one, then deletes them
 * with the same clause. Inserts skip known message ids, let the delegate rewrite the body, update
 * the conversation through ConversationDao and broadcast a received-message notification. One
 * instance is created on the first getInstance call.
 */
package com.syrotra.yiim.sdk.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.provider.MessageManager;
import com.syrotra.yiim.sdk.provider.YiMessageColumns;
import com.syrotra.yiim.sdk.util.InUtils;
import com.syrotra.yiim.sdk.util.YiParamsExt;
import com.dalvitec.support.util.YiUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MessageDao extends BasicDao {
    private static MessageDao mInstance = null;

    public static MessageDao getInstance() {
        if (mInstance == null) {
            mInstance = new MessageDao();
        }
        return mInstance;
    }

    // Doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // Also escapes LIKE's wildcards with a backslash, for patterns that carry an escape '\' clause
    private static String escapeLike(String value) {
        // Backslashes are doubled before % and _ are prefixed, so the backslashes added for
        // wildcards are not doubled again; quotes are doubled last. For example 50%_it's becomes
        // 50\%\_it''s, which the escape '\' clauses then read literally.
        return value == null ? null : escapeQuotes(value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"));
    }

    /**
     * Returns every row whose MSG_ID equals msgId, with the default projection; the caller owns
     * the cursor and must close it.
     */
    public Cursor msgByMsgId(Context ctx, String msgId) {
        return objectWithCondition(ctx, YiMessageColumns.CONTENT_URI,
                YiMessageColumns.defaultProjection(),
                String.format("%s='%s'", YiMessageColumns.MSG_ID, escapeQuotes(msgId)));
    }

    /**
     * Expects the column order MSG_ID, CONTENT, SENDER, RECEIVER and passes the delegate the
     * current user name, the sender, the message id and the receiver for each row. Exceptions are
     * swallowed and the cursor is always closed here, so callers must not use it afterwards.
     */
    protected void removeMessages(Cursor c) {
        try {
            // The count is checked first because the do-while reads a row before testing
            // moveToNext, which would fail on an empty cursor.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    if (YiIMSDK.getInstance().getMessageDelegate() != null) {
                        YiIMSDK.getInstance().getMessageDelegate()
                                .prepareRemoveMessage(YiIMSDK.getInstance().getCurrentUserName(),
                                        c.getString(2), c.getString(0), c.getString(3));
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public void removeMessage(Context ctx, String jid) {
        // The jid is processed by escapeJidResource first and LIKE-escaped afterwards, so the
        // escaping covers the exact text placed in the pattern.
        jid = escapeLike(InUtils.escapeJidResource(jid));
        String current = escapeLike(YiIMSDK.getInstance().getCurrentUserJid());

        // The projection order here is the one removeMessages reads by index.
        Cursor c = objectWithCondition(
                ctx,
                YiMessageColumns.CONTENT_URI,
                new String[] {
                        YiMessageColumns.MSG_ID, YiMessageColumns.CONTENT, YiMessageColumns.SENDER,
                        YiMessageColumns.RECEIVER
                },
                String.format(
                        "(%s like '%s%%' escape '\\' and %s like '%s%%' escape '\\') or (%s like '%s%%' escape '\\' and %s like '%s%%' escape '\\')",
                        YiMessageColumns.SENDER, jid, YiMessageColumns.RECEIVER, current,
                        YiMessageColumns.SENDER, current, YiMessageColumns.RECEIVER, jid));

        removeMessages(c);

        // The delete runs after removeMessages so the delegate is told about the rows while they
        // still exist; it uses the same clause as the query above.
        ctx.getContentResolver()
                .delete(
                        YiMessageColumns.CONTENT_URI,
                        String.format(
                                "(%s like '%s%%' escape '\\' and %s like '%s%%' escape '\\') or (%s like '%s%%' escape '\\' and %s like '%s%%' escape '\\')",
                                YiMessageColumns.SENDER, jid, YiMessageColumns.RECEIVER, current,
                                YiMessageColumns.SENDER, current, YiMessageColumns.RECEIVER, jid),
                        null);

    }

    /**
     * Matches every message whose sender or receiver starts with the current user's jid, whoever
     * the other party is.
     */
    public void removeAllMessage(Context ctx) {
        String jid = escapeLike(YiIMSDK.getInstance().getCurrentUserJid());

        Cursor c = objectWithCondition(
                ctx,
                YiMessageColumns.CONTENT_URI,
                new String[] {
                        YiMessageColumns.MSG_ID, YiMessageColumns.CONTENT, YiMessageColumns.SENDER,
                        YiMessageColumns.RECEIVER
                },
                String.format("%s like '%s%%' escape '\\' or %s like '%s%%' escape '\\'", YiMessageColumns.SENDER, jid,
                        YiMessageColumns.RECEIVER, jid));
        removeMessages(c);

        ctx.getContentResolver()
                .delete(
                        YiMessageColumns.CONTENT_URI,
                        String.format("%s like '%s%%' escape '\\' or %s like '%s%%' escape '\\'", YiMessageColumns.SENDER,
                                jid, YiMessageColumns.RECEIVER, jid),
                        null);
    }

    /**
     * Takes a parsed message: an empty body ends it, and otherwise it passes id, body, from, to
     * and the parsed "when" time on with receipt state 2. A missing "when" leaves the time null,
     * so the creation date falls back to the current time.
     */
    public void insertMessage(Context ctx, YiParamsExt params) {
        if (YiUtils.isEmpty(params.getParam("body"))) {
            return;
        }
        String from = params.getParam("from");
        String to = params.getParam("to");
        String date = params.getParam("when");
        Date when = null;

        // A sender starting with the server name is not stored.
        if (from.startsWith(YiIMSDK.getInstance().getServerName())) {
            return;
        }

        if (!InUtils.isEmpty(date)) {
            when = InUtils.parseXmppTime(date);
        }
        insertMessage(ctx, params.getParam("id"), params.getParam("body"), from, to,
                when, 2);
    }

    public void insertMessage(Context ctx, String msgId, String msg, String from, String to, Date when) {
        insertMessage(ctx, msgId, msg, from, to, when, 2);
    }

    /**
     * Does nothing when a row with this msgId already exists. It also drops a room message that
     * comes back to its own sender: with current user name me, from room@conf/me passes the
     * room-jid and suffix tests, and a to containing the current user's jid completes the match.
     */
    public void insertMessage(Context ctx, String msgId, String msg, String from, String to, Date when, int state) {
        Cursor c = null;
        try {
            c = msgByMsgId(ctx, msgId);
            if (c != null && c.getCount() > 0) {
                return;
            }
            if (InUtils.isRoomJid(from)
                    && from.endsWith("/" + YiIMSDK.getInstance().getCurrentUserName())
                    && to.contains(YiIMSDK.getInstance().getCurrentUserJid())) {
                return;
            }

            ContentValues val = new ContentValues();
            val.put(YiMessageColumns.SENDER, from);
            val.put(YiMessageColumns.RECEIVER, to);
            val.put(YiMessageColumns.MSG_ID, msgId);
            val.put(YiMessageColumns.RECEIPT, state);

            // MODIFY_DATE is always the insert time; CREATE_DATE is the message time when given,
            // else the same insert time.
            long current = System.currentTimeMillis();
            val.put(YiMessageColumns.MODIFY_DATE, current);

            if (when != null) {
                val.put(YiMessageColumns.CREATE_DATE, when.getTime());
            } else {
                val.put(YiMessageColumns.CREATE_DATE, current);
            }

            // The delegate may rewrite the body; the rewritten text is what gets stored and what
            // the conversation update receives.
            if (YiIMSDK.getInstance().getMessageDelegate() != null) {
                msg = YiIMSDK.getInstance().getMessageDelegate()
                        .prepareInsertMessage(msg, from, to);
            }

            val.put(YiMessageColumns.CONTENT, msg);

            ctx.getContentResolver().insert(YiMessageColumns.CONTENT_URI, val);

            // The original when is passed, and it may be null; the current-time fallback is not
            // passed on.
            ConversationDao.getInstance().tryUpdateConversation(ctx, from, to, msg, when);

            Map<String, String> attrs = new HashMap<String, String>();
            attrs.put("sender", from);
            InUtils.broadcast(ctx, YiXmppConstant.NOTIFICATION_ON_MESSAGE_RECEIVED, attrs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Sets RECEIPT on the single row with msgId. An error status never replaces a positive stored
     * receipt, so a late failure report cannot undo a delivery state.
     */
    public void updateMsgReceipt(Context ctx, String msgId, int receipt) {
        ContentValues val = new ContentValues();
        val.put(YiMessageColumns.RECEIPT, receipt);
        Cursor c = null;
        try {
            // find record
            c = msgByMsgId(ctx, msgId);
            // Zero rows or more than one row with this id means no update.
            if (c != null && c.getCount() != 1) {
                return;
            }
            c.moveToFirst();
            int originReceipt = c.getInt(c.getColumnIndex(YiMessageColumns.RECEIPT));
            // avoid overwrite
            if (receipt == YiXmppConstant.MSG_STATUS_ERROR && originReceipt > 0) {
                return;
            }
            ctx.getContentResolver().update(
                    YiMessageColumns.CONTENT_URI,
                    val,
                    String.format("%s='%s'", YiMessageColumns.MSG_ID, escapeQuotes(msgId)),
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Writes msgId into the row addressed by its primary key through the id-appended URI, without
     * checking whether another row already has that id.
     */
    public void updateMsgId(Context ctx, String msgId, long primaryId) {
        ContentValues val = new ContentValues();
        val.put(YiMessageColumns.MSG_ID, msgId);

        ctx.getContentResolver()
                .update(ContentUris.withAppendedId(YiMessageColumns.CONTENT_URI, primaryId), val,
                        null, null);
    }

    /**
     * Counts the conversation's rows by fetching only _id; any exception leaves the total at 0.
     */
    public int totalMessageOfJid(Context ctx, String jid) {
        Cursor c = null;
        int total = 0;
        try {
            jid = escapeLike(InUtils.escapeJidResource(jid));
            String current = escapeLike(YiIMSDK.getInstance().getCurrentUserJid());

            c = objectWithCondition(
                    ctx,
                    YiMessageColumns.CONTENT_URI,
                    new String[]{
                            "_id"
                    },
                    String.format(
                            "(%s like '%s%%' escape '\\' and %s like '%s%%' escape '\\') or (%s like '%s%%' escape '\\' and %s like '%s%%' escape '\\')",
                            YiMessageColumns.SENDER, jid, YiMessageColumns.RECEIVER, current,
                            YiMessageColumns.SENDER, current, YiMessageColumns.RECEIVER, jid));
            if (c != null) {
                total = c.getCount();
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return total;
    }

    /**
     * Pages the conversation in ascending MODIFY_DATE order. The whole select statement goes in
     * the selection argument with a null projection and ORDER_PAGE as sort order. The offset is
     * startIdx times limit: limit 20 and startIdx 3 give offset 60, so rows 61 to 80.
     */
    public Cursor msgRecordWithLimit(Context ctx, int limit, int startIdx, String jid) {
        jid = escapeLike(InUtils.escapeJidResource(jid));
        String current = escapeLike(YiIMSDK.getInstance().getCurrentUserJid());

        String where = "(" + YiMessageColumns.SENDER + " like '" + jid + "%' escape '\\'" + " and " + YiMessageColumns.RECEIVER + " like '" + current + "%' escape '\\')" + " or " +
                "(" + YiMessageColumns.SENDER + " like '" + current + "%' escape '\\'" + " and " + YiMessageColumns.RECEIVER + " like '" + jid + "%' escape '\\')";
        String l = "" + limit;
        String offset = "" + startIdx * limit;

        return ctx.getContentResolver().query(YiMessageColumns.CONTENT_URI,
                null,
                "select " +
                        YiMessageColumns._ID + "," + YiMessageColumns.SENDER + "," + YiMessageColumns.CONTENT + ","
                        + YiMessageColumns.CREATE_DATE + "," + YiMessageColumns.RECEIPT +
                        " from " + MessageManager.TABLE_NAME + " where " + where + " order by " + YiMessageColumns.MODIFY_DATE + " asc  limit " + l + " offset " + offset,
                null, YiMessageColumns.ORDER_PAGE);
    }

    /**
     * Sends the row limit as a "limit" query parameter on the URI rather than in the clause, with
     * the same two-way conversation match as above.
     */
    public Cursor msgRecordWithLimit(Context ctx, int limit, String jid) {
        Uri uri = YiMessageColumns.CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", String.valueOf(limit))
                .build();
        jid = escapeLike(InUtils.escapeJidResource(jid));
        String current = escapeLike(YiIMSDK.getInstance().getCurrentUserJid());

        return objectWithCondition(
                ctx, uri, YiMessageColumns.defaultProjection(),
                String.format(
                        "(%s like '%s%%' escape '\\' and %s like '%s%%' escape '\\') or (%s like '%s%%' escape '\\' and %s like '%s%%' escape '\\')",
                        YiMessageColumns.SENDER, jid, YiMessageColumns.RECEIVER, current,
                        YiMessageColumns.SENDER, current, YiMessageColumns.RECEIVER, jid));
    }
}
