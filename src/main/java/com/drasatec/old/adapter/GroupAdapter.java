/*
 * Binds friend groups and their members to an expandable list. Headers come from the groups list,
 * and children come from the entries map looked up by each group's toString value. Headers show an
 * open or closed icon, the group name and online/total counts. Children reuse item_friend and
 * FriendHolder with the same avatar and name rules as FriendAdapter. Each bound row records its
 * group and child position in view tags, which the click listener reads. One constructor enables
 * selection mode, marking children found in a FriendIndex list; the other enables edit mode with
 * delete buttons.
 */
package com.drasatec.old.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvitec.support.listener.YiImageLoaderListener;
import com.dalvitec.support.util.YiAsyncImageLoader;
import com.dalvitec.support.util.YiUtils;
import com.drasatec.R;
import com.drasatec.old.common.SwipeExpandableAdapter;
import com.drasatec.old.entity.Friend;
import com.drasatec.old.entity.FriendGroup;
import com.drasatec.old.entity.RoomIcon;
import com.drasatec.old.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAdapter extends SwipeExpandableAdapter {

    private Context mContext;
    /**
     * View tag keys holding the group and child position of a bound row; headers store -1 as the
     * child.
     */
    private static final int TAG_GROUP = R.id.key_group;
    private static final int TAG_CHILD = R.id.key_child;
    private boolean onEdit;

    private List<FriendGroup> mGroups = new ArrayList<FriendGroup>();
    /**
     * Children per group, keyed by the group's toString value; a group with no entry has zero
     * children.
     */
    private Map<String, List<Friend>> mEntries = new HashMap<String, List<Friend>>();

    private boolean onSelect = false;
    /**
     * Positions of selected children, read only when onSelect is true.
     */
    private List<FriendIndex> selectFriends;

    /**
     * Selection-mode constructor with edit off. When select is true, friends must be non-null,
     * because getChildView calls contains on it.
     */
    public GroupAdapter(Context ctx, List<FriendGroup> groups,
                        Map<String, List<Friend>> entries, List<FriendIndex> friends,
                        boolean select) {
        mContext = ctx;
        mGroups = groups;
        mEntries = entries;
        selectFriends = friends;
        onSelect = select;
        onEdit = false;
    }

    /**
     * Edit-mode constructor: selection is off and each child row shows its delete button.
     */
    public GroupAdapter(Context ctx, List<FriendGroup> groups,
                        Map<String, List<Friend>> entries) {
        this(ctx, groups, entries, null, false);
        this.onEdit = true;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        FriendGroup group = (FriendGroup) getGroup(groupPosition);
        if (group != null) {
            // The lookup uses group.toString() as the key, so it must match the keys in the
            // entries map; a missing list counts as zero children.
            List<Friend> friends = mEntries.get(group.toString());
            if (friends != null) {
                return friends.size();
            }
        }

        return 0;
    }

    private View.OnClickListener mOnDeleteClickListener = null;

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        mOnDeleteClickListener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        FriendGroup group = (FriendGroup) getGroup(groupPosition);
        if (group != null) {
            List<Friend> friends = mEntries.get(group.toString());
            // An out-of-range child position returns null, which makes getChildView return null.
            if (friends != null && childPosition >= 0
                    && childPosition < friends.size()) {
                return friends.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getGroupHeaderView(int groupPosition, boolean isExpanded,
                                   View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_friend_group, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Marks the header with its group position and a child of -1, in the same tags that child
        // rows use.
        convertView.setTag(TAG_GROUP, groupPosition);
        convertView.setTag(TAG_CHILD, -1);

        holder.icon
                .setBackgroundResource(isExpanded ? R.drawable.group_open
                        : R.drawable.group_closed);
        FriendGroup group = (FriendGroup) getGroup(groupPosition);
        if (!YiUtils.isEmpty(group.toString())) {
            holder.name.setText(group.toString());
        }
        if (!onSelect) {
            // Shows online/total counts, e.g. 3 of 10 online gives 3/10. In selection mode the
            // detail text is left unchanged.
            holder.detail.setText(String.format("%d/%d", group.getOnline(),
                    group.getTotal()));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final Friend friend = (Friend) getChild(groupPosition, childPosition);
        if (friend == null) {
            return null;
        }
        FriendHolder fHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_friend, null);
            fHolder = new FriendHolder(convertView);
            convertView.setTag(fHolder);

            // The listener is attached once per inflated row. On click it reads the group and
            // child positions set at the latest bind and passes them to the child click listener,
            // with null parent and view and id 0.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getChildClickListener() != null) {
                        getChildClickListener().onChildClick(null, null,
                                (Integer) v.getTag(TAG_GROUP),
                                (Integer) v.getTag(TAG_CHILD), 0);
                    }
                }
            });

        } else {
            fHolder = (FriendHolder) convertView.getTag();
        }
        // When isVisible() is true, a reused row is scrolled back to (0,0) before rebinding.
        if (isVisible()) {
            convertView.scrollTo(0, 0);
        }
        convertView.setTag(TAG_GROUP, groupPosition);
        convertView.setTag(TAG_CHILD, childPosition);
        if (onEdit) {
            fHolder.del.setVisibility(View.VISIBLE);
        } else {
            fHolder.del.setVisibility(View.GONE);
        }
        // Here the delete button's tag is the Friend object itself, so the delete listener
        // receives a Friend rather than a jid string.
        fHolder.del.setTag(friend);
        fHolder.del.setOnClickListener(mOnDeleteClickListener);
        // Friends for which ownRoom() is true get the destroy label instead of delete.
        if (friend.ownRoom()) {
            fHolder.del.setText(mContext.getString(R.string.str_destroy));
        } else {
            fHolder.del.setText(mContext.getString(R.string.str_delete));
        }

        final ImageView avatarImageView = fHolder.head;
        if (StringUtils.isRoomJid(friend.getJid())) {
            RoomIcon roomIcon = RoomIcon.eval(friend.getHead());
            avatarImageView.setImageResource(roomIcon.getResId());
            avatarImageView.setTag(null);
        } else {
            // Same avatar scheme as FriendAdapter. The tag remembers the requested jid, which
            // skips a reload for the same friend and lets the callback ignore results for a row
            // that has since been rebound.
            final String oldJid = (String) avatarImageView.getTag();
            if (!friend.getJid().equals(oldJid)) {
                avatarImageView.setImageResource(R.drawable.head_empty);
                avatarImageView.setTag(friend.getJid());
                YiAsyncImageLoader.loadBitmapFromStore(friend.getJid(),
                        new YiImageLoaderListener() {

                            @Override
                            public void onImageLoaded(String jid, Bitmap bitmap) {
                                // A recycled view may have been rebound to another row meanwhile.
                                if (jid.equals(avatarImageView.getTag())) {
                                    avatarImageView.setImageBitmap(bitmap);
                                }
                            }

                        });
            }
        }
        if (YiUtils.isEmpty(friend.getMessage())) {
            // Text from the first '@' onward is removed, e.g. room@server shows as room.
            fHolder.name.setText(friend.getJid().replaceAll("@.+$", ""));
        } else {
            fHolder.name.setText(friend.getMessage().replaceAll("@.+$", ""));
        }
        fHolder.detail.setText(friend.getDetail());
        // Selection is matched by position through FriendIndex.equals. Outside selection mode, the
        // select icon's visibility is not touched.
        if (onSelect) {
            FriendIndex friendIndex = new FriendIndex(groupPosition,
                    childPosition);
            if (selectFriends.contains(friendIndex)) {
                fHolder.select.setVisibility(View.VISIBLE);
            } else {
                fHolder.select.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * A child's (group position, child position) pair, used to record selections.
     */
    public static class FriendIndex {

        public int groupId;
        public int childId;

        public FriendIndex(int groupId, int childId) {
            this.groupId = groupId;
            this.childId = childId;
        }

        @Override
        public boolean equals(Object other) {
            // Equal when both coordinates match, e.g. (1,2) equals (1,2) but not (2,1). Null or
            // any other type compares unequal, because Object.equals is identity.
            if (other instanceof FriendIndex) {
                FriendIndex target = (FriendIndex) other;
                return target.groupId == this.groupId
                        && target.childId == this.childId;
            }
            return super.equals(other);
        }

    }

    /**
     * Holds the three views of an inflated group header row.
     */
    class GroupHolder {
        ImageView icon;
        TextView name;
        TextView detail;

        public GroupHolder(View base) {
            icon = (ImageView) base.findViewById(R.id.item_group_icon);
            name = (TextView) base.findViewById(R.id.item_group_name);
            detail = (TextView) base.findViewById(R.id.item_group_detail);
        }
    }
}
