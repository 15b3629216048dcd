/*
 * Loads roster groups and sorts friends into per-group lists on a background Runnable. It first
 * adds a default group named from a string resource, then one FriendGroup and an empty list for
 * each SDK roster group, keyed by name in the caller's map. It then walks the roster, places each
 * friend in the list for its group name, and counts totals and online members on the matching
 * FriendGroup. Each list is sorted with RunToGetQuan's comparator before message 1 is posted. As
 * in the flat friend loader, construction clears the caller's collections and stops earlier
 * instances through the static history.
 */
package com.drasatec.old.runnable;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.syrotra.yiim.sdk.provider.YiGroupColumns;
import com.syrotra.yiim.sdk.provider.YiRosterColumns;
import com.dalvitec.support.util.YiUtils;
import com.drasatec.R;
import com.drasatec.old.entity.Friend;
import com.drasatec.old.entity.FriendGroup;
import com.drasatec.wzg.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RunToGetGroup implements Runnable {
    private Context mContext;
    private Handler mHandler;
    private List<FriendGroup> mGroups;
    /**
     * Keyed by the same strings used for lookup in run(): the default group's name and each SDK
     * group's toString().
     */
    private Map<String, List<Friend>> listMap;
    public static ArrayList<RunToGetGroup> history = new ArrayList<>();
    /**
     * Set by stop(). run() checks it before and after each roster row and returns without sorting
     * or notifying.
     */
    boolean cancel;

    public RunToGetGroup(Context context, Handler handler, List<FriendGroup> mGroups, Map<String, List<Friend>> listMap) {
        this.mGroups = mGroups;
        this.listMap = listMap;
        mContext = context;
        mHandler = handler;
        mGroups.clear();
        listMap.clear();
        for (RunToGetGroup it : new ArrayList<>(history)) {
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
        AppUtils.log("_______________ RunToGetGroup.run() AAAAAAAAAAAAAA");
        Cursor groupCursor = null;
        Cursor cur = null;
        // The default group goes into mGroups and listMap before the try block, so it exists even
        // when the SDK returns no groups or throws.
        String defaultGroupName = mContext.getString(R.string.str_my_friend);
        FriendGroup defaultGroup = new FriendGroup();
        defaultGroup.setName(defaultGroupName);
        mGroups.add(defaultGroup);
        List<Friend> defaultGroupList = new ArrayList<>();
        listMap.put(defaultGroupName, defaultGroupList);

        try {
            groupCursor = YiIMSDK.getInstance().getRosterGroups();

            if (groupCursor != null && groupCursor.getCount() > 0) {
                groupCursor.moveToFirst();

                do {
                    FriendGroup item = new FriendGroup();
                    item.setName(groupCursor.getString(groupCursor
                            .getColumnIndex(YiGroupColumns.NAME)));
                    mGroups.add(item);
                    List<Friend> itemList = new ArrayList<>();
                    // The key uses toString(), which matches the toString() comparison each roster
                    // row uses to find its FriendGroup.
                    listMap.put(item.toString(), itemList);
                } while (groupCursor.moveToNext());
            }

            cur = YiIMSDK.getInstance().getRoster();

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    if (cancel) {
                        return;
                    }

                    Friend item = new Friend();
                    String groupName = cur.getString(cur
                            .getColumnIndex(YiRosterColumns.GROUP_NAME));

                    // Friends with an empty group name go to the default group.
                    if (YiUtils.isEmpty(groupName)) {
                        groupName = defaultGroupName;
                    }

                    FriendGroup group = null;
                    // The loop does not break, so if two groups share a name, the last one in
                    // mGroups is the one whose counters change.
                    for (FriendGroup g : mGroups) {
                        if (g.toString().equals(groupName)) {
                            group = g;
                        }
                    }

                    List<Friend> groupFriends = listMap.get(groupName);

                    item.setJid(cur.getString(cur.getColumnIndex(YiRosterColumns.JID)));
                    YiXmppVCard vCard = new YiXmppVCard();
                    vCard.load(mContext, item.getJid(), false, false, null);
                    item.setMessage(vCard.displayName());

                    if (YiIMSDK.getInstance().isOnlineByJid(item.getJid())) {
                        item.setOnline(true);
                        item.setDetail("[" + mContext.getString(R.string.str_online) + "]");
                        AppUtils.log("__________________ AAA friendGroup=" + group);
                        if (group != null) {
                            // Only online friends raise the online count.
                            group.addOnline();
                        }
                    } else {
                        item.setOnline(false);
                        item.setDetail("[" + mContext.getString(R.string.str_unavailable) + "]");
                    }

                    if (!vCard.verified()) {
                        item.setDetail(item.getDetail() + "["
                                + mContext.getString(R.string.str_not_certified) + "]");
                    }

                    item.setType(cur.getInt(cur.getColumnIndex(YiRosterColumns.TYPE)));
                    item.setId(cur.getLong(0));

                    String sign = vCard.getSign();
                    if (!YiUtils.isEmpty(sign)) {
                        item.setDetail(item.getDetail() + sign);
                    }

                    // The total is raised for every friend placed, online or not.
                    group.addTotal();
                    groupFriends.add(item);
                    if (cancel) {
                        return;
                    }
                }
                while (cur.moveToNext());
            }

            // Each group's list is ordered with online friends first, then by ascending JID. For
            // example, an offline "a@x" sorts after an online "b@x".
            for (List<Friend> friends : listMap.values()) {
                Collections.sort(friends, RunToGetQuan.mComparator);
            }
            // Sent only after every row has been placed and every list sorted. A cancelled run
            // returns before this point.
            mHandler.sendEmptyMessage(1);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The two cursors are closed independently, which covers an exception thrown after
            // only the group cursor was opened.
            if (groupCursor != null) {
                groupCursor.close();
            }

            if (cur != null) {
                cur.close();
            }
        }
        AppUtils.log("_______________ RunToGetGroup.run() BBBBBBBBBBBBBB");
    }
}
