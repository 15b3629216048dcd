/*
 * Builds a flat friend list from the SDK roster on a background Runnable and appends each row to
 * the caller's list. When the whole cursor has been read, it posts message code 1 to the handler.
 * Each new instance stops every earlier one through the shared static history list, so only the
 * latest loader keeps appending. The caller's list is cleared when the loader is constructed, not
 * when it runs.
 */
package com.drasatec.old.runnable;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.syrotra.yiim.sdk.provider.YiRosterColumns;
import com.dalvitec.support.util.YiUtils;
import com.drasatec.R;
import com.drasatec.old.entity.Friend;
import com.drasatec.wzg.AppUtils;

import java.util.ArrayList;
import java.util.List;

// 获取好友
public class RunToGetFriend implements Runnable {
    private Context mContext;
    private Handler mHandler;
    /**
     * Shared across all instances. After each construction it holds only the newest loader.
     */
    public static ArrayList<RunToGetFriend> history = new ArrayList<>();
    /**
     * Set by stop(). run() checks it before and after each row and returns without notifying the
     * handler.
     */
    boolean cancel;
    private List<Friend> friendList;

    public RunToGetFriend(Context context, Handler handler, List<Friend> friends) {
        friendList = friends;
        mContext = context;
        mHandler = handler;
        friends.clear();
        // Iterates over a copy because stop() removes entries from history, which would otherwise
        // change the list during the loop.
        for (RunToGetFriend it : new ArrayList<>(history)) {
            it.stop();
        }
        history.clear();
        history.add(this);
    }

    public void stop() {
        cancel = true;
        history.remove(this);
    }

    @Override
    public void run() {
        Cursor cur = null;
        try {
            cur = YiIMSDK.getInstance().getRoster();
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    // A cancelled run returns here. The finally block still closes the cursor, but
                    // no message is sent.
                    if (cancel) {
                        return;
                    }
                    Friend item = new Friend();
                    item.setJid(cur.getString(cur.getColumnIndex(YiRosterColumns.JID)));
                    YiXmppVCard vCard = new YiXmppVCard();
                    vCard.load(mContext, item.getJid(), false, false,
                            null);
                    item.setMessage(vCard.displayName());
                    item.pinyin = com.drasatec.wzg.tools.Utils.getPinYin(vCard
                            .displayName());
                    if (YiIMSDK.getInstance().isOnlineByJid(item.getJid())) {
                        item.setOnline(true);
                        // The detail text is built in a fixed order: "[online]" or
                        // "[unavailable]", then an optional "[not certified]", then the signature
                        // if there is one.
                        item.setDetail("[" + mContext.getString(R.string.str_online) + "]");
                    } else {
                        item.setOnline(false);
                        item.setDetail("[" + mContext.getString(R.string.str_unavailable) + "]");
                    }
                    if (!vCard.verified()) {
                        item.setDetail(item.getDetail() + "["
                                + mContext.getString(R.string.str_not_certified) + "]");
                    }
                    item.setType(cur.getInt(cur.getColumnIndex(YiRosterColumns.TYPE)));
                    // Column 0 of the roster cursor is read as the row id.
                    item.setId(cur.getLong(0));

                    String sign = vCard.getSign();
                    if (!YiUtils.isEmpty(sign)) {
                        item.setDetail(item.getDetail() + sign);
                    }
                    friendList.add(item);
                    if (cancel) {
                        return;
                    }
                }
                while (cur.moveToNext());
            }
            // Also reached when the roster cursor is null or empty, so the handler still gets
            // message 1 with an empty list.
            mHandler.sendEmptyMessage(1);

        } catch (Exception e) {
            // Failures are only printed. No message reaches the handler, and rows added before the
            // failure stay in the list.
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        AppUtils.log("_______________ RunToGetGroup.run() BBBBBBBBBBBBBB");
    }
}
