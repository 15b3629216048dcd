/*
 * Keeps the current user's chat rooms in a rooms table and a companion extra table through content
 * providers. Every lookup, update and delete is scoped by OWNER equal to the current user name
 * and, where a room is named, JID equal to the jid after escapeJidResource and quote doubling.
 * tryInsert picks insert or update by whether exactly one matching row exists. Insert also creates
 * the extra row that holds the last message time, and generateValues registers any non-empty group
 * with GroupDao. Affiliation queries answer owner and admin checks, and remove and modifyGroup
 * broadcast a room-updated notification.
 */
package com.syrotra.yiim.sdk.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.provider.YiRoomColumns;
import com.syrotra.yiim.sdk.provider.YiRoomExtraColumns;
import com.syrotra.yiim.sdk.util.InUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RoomDao extends BasicDao {
    private static RoomDao mInstance = null;

    public static RoomDao getInstance() {
        if (mInstance == null) {
            mInstance = new RoomDao();
        }
        return mInstance;
    }

    // Doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns the current user's room row for jid; the caller must close the cursor.
     */
    public Cursor roomWith(Context ctx, String jid) {
        return objectWithCondition(
                ctx,
                YiRoomColumns.CONTENT_URI,
                YiRoomColumns.defaultProjection(),
                String.format("%s='%s' and %s='%s'",
                        YiRoomColumns.OWNER,
                        YiIMSDK.getInstance().getCurrentUserName(),
                        YiRoomColumns.JID, escapeQuotes(InUtils.escapeJidResource(jid))));
    }

    /**
     * Returns the matching row from the extra table, which holds the last message time for a room.
     */
    public Cursor roomExtraWith(Context ctx, String jid) {
        return objectWithCondition(
                ctx,
                YiRoomExtraColumns.CONTENT_URI,
                YiRoomExtraColumns.defaultProjection(),
                String.format("%s='%s' and %s='%s'",
                        YiRoomExtraColumns.OWNER,
                        YiIMSDK.getInstance().getCurrentUserName(),
                        YiRoomExtraColumns.JID, escapeQuotes(InUtils.escapeJidResource(jid))));
    }

    /**
     * True only when exactly one row matches. Zero rows, more than one row or a null cursor all
     * give false.
     */
    public boolean exist(Context ctx, String jid) {
        Cursor c = roomWith(ctx, jid);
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

    protected boolean existExtra(Context ctx, String jid) {
        Cursor c = roomExtraWith(ctx, jid);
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
     * Seeds LAST_MSG_TIME with the current time in XMPP time format.
     */
    protected void insertExtra(Context ctx, String jid) {
        ContentValues val = new ContentValues();

        val.put(YiRoomExtraColumns.JID, InUtils.escapeJidResource(jid));
        val.put(YiRoomExtraColumns.LAST_MSG_TIME,
                InUtils.formatXmppTime(Calendar.getInstance().getTime()));
        val.put(YiRoomExtraColumns.OWNER, YiIMSDK.getInstance().getCurrentUserName());

        ctx.getContentResolver().insert(YiRoomExtraColumns.CONTENT_URI, val);
    }

    protected void tryInsertExtra(Context ctx, String jid) {
        if (!existExtra(ctx, jid)) {
            insertExtra(ctx, jid);
        }
    }

    /**
     * Affiliation, nick and sysGrp are put only when non-empty, so an update leaves their stored
     * values unchanged for empty arguments. AUTOJOIN is stored as 1 or 0. A non-empty group is
     * written to GroupDao as a room group at once, before the caller writes the room row.
     */
    private ContentValues generateValues(Context ctx, String jid, String grp,
                                         boolean autoJoin, String affiliation, String nick,
                                         String sysGrp) {
        ContentValues val = new ContentValues();
        val.put(YiRoomColumns.JID, jid);
        val.put(YiRoomColumns.OWNER, YiIMSDK.getInstance().getCurrentUserName());
        val.put(YiRoomColumns.AUTOJOIN, autoJoin ? 1 : 0);

        if (!InUtils.isEmpty(affiliation))
            val.put(YiRoomColumns.AFFILIATION, affiliation);

        if (!InUtils.isEmpty(nick))
            val.put(YiRoomColumns.NICK, nick);

        if (!InUtils.isEmpty(sysGrp))
            val.put(YiRoomColumns.SYSGRP, sysGrp);

        if (!InUtils.isEmpty(grp)) {
            val.put(YiRoomColumns.GROUP_NAME, grp);

            GroupDao.getInstance().tryInsert(ctx, grp, YiXmppConstant.GROUP_ROOM);
        }
        return val;
    }

    /**
     * Writes the room row, then creates the extra row only if none exists for this jid.
     */
    public void insert(Context ctx, String jid, String grp, boolean autoJoin,
                       String affiliation, String nick, String sysGrp) {

        ContentValues val = generateValues(ctx, jid, grp, autoJoin, affiliation, nick, sysGrp);

        ctx.getContentResolver().insert(YiRoomColumns.CONTENT_URI, val);

        tryInsertExtra(ctx, jid);
    }

    /**
     * Updates the current user's row for the jid; the extra table is not touched.
     */
    public void update(Context ctx, String jid, String grp, boolean autoJoin,
                       String affiliation, String nick, String sysGrp) {
        ContentValues val = generateValues(ctx, jid, grp, autoJoin, affiliation, nick, sysGrp);

        ctx.getContentResolver()
                .update(
                        YiRoomColumns.CONTENT_URI,
                        val,
                        String.format("%s='%s' and %s='%s'",
                                YiRoomColumns.OWNER,
                                YiIMSDK.getInstance().getCurrentUserName(),
                                YiRoomColumns.JID,
                                escapeQuotes(InUtils.escapeJidResource(jid))), null);
    }

    /**
     * Deletes only the room row; any extra-table row for the jid stays.
     */
    public void remove(Context ctx, String jid) {
        deleteWithCondition(
                ctx,
                YiRoomColumns.CONTENT_URI,
                String.format("%s='%s' and %s='%s'",
                        YiRoomColumns.OWNER,
                        YiIMSDK.getInstance().getCurrentUserName(),
                        YiRoomColumns.JID,
                        escapeQuotes(InUtils.escapeJidResource(jid))));

        InUtils.broadcast(ctx, YiXmppConstant.NOTIFICATION_ON_ROOM_UPDATED, null);
    }

    /**
     * Deletes every room of the current user, with no broadcast.
     */
    public void removeAll(Context ctx) {
        deleteWithCondition(
                ctx,
                YiRoomColumns.CONTENT_URI,
                String.format("%s='%s'",
                        YiRoomColumns.OWNER,
                        YiIMSDK.getInstance().getCurrentUserName()));
    }

    /**
     * Stores chatTime as given in the extra table; when no extra row matches, nothing changes.
     */
    public void updateLastMsgTime(Context ctx, String jid, String chatTime) {
        ContentValues val = new ContentValues();

        val.put(YiRoomExtraColumns.LAST_MSG_TIME, chatTime);

        ctx.getContentResolver().update(
                YiRoomExtraColumns.CONTENT_URI,
                val,
                String.format("%s='%s' and %s='%s'",
                        YiRoomExtraColumns.OWNER,
                        YiIMSDK.getInstance().getCurrentUserName(),
                        YiRoomExtraColumns.JID,
                        escapeQuotes(InUtils.escapeJidResource(jid))),
                null);
    }

    /**
     * Always returns true, whichever branch runs.
     */
    public boolean tryInsert(Context ctx, String jid, String grp,
                             boolean autoJoin, String affiliation, String nick,
                             String sysGrp) {

        if (!exist(ctx, jid)) {
            insert(ctx, jid, grp, autoJoin, affiliation, nick, sysGrp);
        } else {
            update(ctx, jid, grp, autoJoin, affiliation, nick, sysGrp);
        }
        return true;
    }

    public void modifyGroup(Context ctx, String jid, String newGroup) {
        ContentValues val = new ContentValues();
        val.put(YiRoomColumns.GROUP_NAME, newGroup);

        ctx.getContentResolver()
                .update(YiRoomColumns.CONTENT_URI, val,
                        String.format("%s='%s' and %s='%s'",
                                YiRoomColumns.OWNER,
                                YiIMSDK.getInstance().getCurrentUserName(),
                                YiRoomColumns.JID,
                                escapeQuotes(InUtils.escapeJidResource(jid))), null);

        InUtils.broadcast(ctx, YiXmppConstant.NOTIFICATION_ON_ROOM_UPDATED, null);
    }

    /**
     * Collects the ids of the current user's rooms in oldGroup and then updates each by id. A null
     * or empty newGroup is stored as "" so those rooms leave any group.
     */
    public void updateGroup(Context ctx, String oldGroup, String newGroup) {
        Cursor c = null;
        try {
            c = objectWithCondition(ctx, YiRoomColumns.CONTENT_URI,
                    new String[]{
                            "_id"
                    },
                    String.format("%s='%s' and %s='%s'",
                            YiRoomColumns.GROUP_NAME, escapeQuotes(oldGroup),
                            YiRoomColumns.OWNER, YiIMSDK.getInstance().getCurrentUserName()));

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                ContentValues val = new ContentValues();
                if (InUtils.isEmpty(newGroup)) {
                    val.put(YiRoomColumns.GROUP_NAME, "");
                } else {
                    val.put(YiRoomColumns.GROUP_NAME, newGroup);
                }
                do {
                    ctx.getContentResolver().update(
                            ContentUris.withAppendedId(YiRoomColumns.CONTENT_URI, c.getLong(0)),
                            val, null, null
                    );
                } while (c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Needs exactly one row, with AFFILIATION equal to the owner constant; otherwise, or on any
     * exception, it returns false.
     */
    public boolean isRoomOwner(Context ctx, String roomJid) {
        Cursor c = null;
        try {
            c = roomWith(ctx, roomJid);
            if (c != null && c.getCount() == 1) {
                c.moveToFirst();
                return YiXmppConstant.AFFILIATION_OWNER.equals(c.getString(c.getColumnIndex(YiRoomColumns.AFFILIATION)));
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Returns the jids of the current user's rooms whose affiliation is owner. On an empty result
     * getString fails on the unpositioned cursor, and the catch leaves the list empty.
     */
    public List<String> getAllOwnerRoom(Context ctx) {
        Cursor c = null;
        List<String> ret = new ArrayList<String>();
        try {
            c = objectWithCondition(ctx, YiRoomColumns.CONTENT_URI,
                    new String[]{
                            YiRoomColumns.JID
                    },
                    String.format("%s='%s' and %s='%s'",
                            YiRoomColumns.OWNER, YiIMSDK.getInstance().getCurrentUserName(),
                            YiRoomColumns.AFFILIATION, YiXmppConstant.AFFILIATION_OWNER));
            if (c != null) {
                c.moveToFirst();
                do {
                    ret.add(c.getString(0));
                } while (c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Matches only the admin affiliation, so the owner of a room gets false here.
     */
    public boolean isRoomAdmin(Context ctx, String roomJid) {
        Cursor c = null;
        try {
            c = roomWith(ctx, roomJid);
            if (c != null && c.getCount() == 1) {
                c.moveToFirst();
                return YiXmppConstant.AFFILIATION_ADMIN.equals(c.getString(c.getColumnIndex(YiRoomColumns.AFFILIATION)));
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }
}
