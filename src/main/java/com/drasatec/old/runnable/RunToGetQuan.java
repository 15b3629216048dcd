/*
 * Loads the chat rooms known to the SDK into the caller's Friend list and marks joined rooms as
 * online. It then sorts the list and posts message 1 to the handler. The list is cleared at
 * construction, and run() appends to it. Unlike the roster loaders, it keeps no history and has no
 * cancel flag. Its static comparator is also used to order friends within groups in RunToGetGroup.
 */
package com.drasatec.old.runnable;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.syrotra.yiim.sdk.provider.YiRoomColumns;
import com.dalvitec.support.util.YiUtils;
import com.drasatec.R;
import com.drasatec.old.entity.Friend;
import com.drasatec.old.entity.FriendGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 获取群聊
public class RunToGetQuan implements Runnable {
    private Context mContext;
    private Handler mHandler;
    private List<Friend> friendList;
    private List<FriendGroup> mGroups;
    /**
     * Puts online items (joined rooms here) before offline ones, and orders items with the same
     * state by ascending JID. For example, an online "z@r" comes before an offline "a@r". If the
     * JID comparison throws, for example on a null JID, the exception is printed and the pair
     * compares as equal.
     */
    public static final Comparator mComparator = new Comparator() {
        public int compare(Object object1, Object object2) {
            Friend item1 = (Friend) object1;
            Friend item2 = (Friend) object2;

            if (item1.isOnline() && !item2.isOnline()) {
                return -1;
            }
            if (!item1.isOnline() && item2.isOnline()) {
                return 1;
            }

            int value = 0;
            try {
                value = item1.getJid().compareTo(item2.getJid());

                // Reduces compareTo's signed result to exactly -1 or 1.
                if (value < 0) {
                    return -1;
                }

                if (value > 0) {
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

    };

    public RunToGetQuan(Context context, Handler handler, List<Friend> friends) {
        friendList = friends;
        mContext = context;
        mHandler = handler;
        friendList.clear();
    }

    @Override
    public void run() {
        Cursor cur = null;

        try {
            cur = YiIMSDK.getInstance().getRooms();

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                do {
                    Friend item = new Friend();

                    item.setJid(cur.getString(cur.getColumnIndex(YiRoomColumns.JID)));
                    YiXmppRoomInfo roomInfo = new YiXmppRoomInfo();
                    roomInfo.load(mContext, item.getJid(), true, false, null);
                    item.setMessage(roomInfo.getName());
                    // The joined state is stored in the online flag, so the shared comparator
                    // lists joined rooms first.
                    if (YiIMSDK.getInstance().roomJoinedByJid(item.getJid())) {
                        item.setOnline(true);
                        item.setDetail("[" + mContext.getString(R.string.str_joined) + "]");
                    } else {
                        item.setOnline(false);
                        item.setDetail("[" + mContext.getString(R.string.str_unjoined) + "]");
                    }

                    // Column 0 of the rooms cursor is read as the id.
                    item.setId(cur.getLong(0));
                    item.setHead(roomInfo.getIcon());
                    // The ownership check uses the JID held by roomInfo, not the one read from the
                    // cursor.
                    item.setOwmRoom(YiIMSDK.getInstance().isRoomOwner(roomInfo.getJid()));

                    String sign = roomInfo.getSign();
                    if (!YiUtils.isEmpty(sign)) {
                        item.setDetail(item.getDetail() + sign);
                    }
                    friendList.add(item);
                }
                while (cur.moveToNext());
            }

            // The sort and the message also happen when no rooms were read, so the handler sees an
            // empty list.
            Collections.sort(friendList, mComparator);

            mHandler.sendEmptyMessage(1);

        } catch (Exception e) {
            // On failure nothing is sent to the handler, and any rooms already added stay unsorted
            // in the list.
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
}
