/*
 * Binds a flat list of Friend entries to rows inflated from item_friend, keeping each row's views
 * in a FriendHolder stored as the row's tag. For each row, getView sets an avatar, a display name
 * with the part from '@' onward removed, and a detail line with an optional role prefix. It also
 * shows or hides a delete button according to the edit flag. Row clicks go to the listener from
 * setItemClickListener, and delete clicks go to the delete listener. Delete text and listener are
 * read whenever a row is bound, so changes reach rows bound afterwards.
 */
package com.drasatec.old.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvitec.support.listener.YiImageLoaderListener;
import com.dalvitec.support.util.YiAsyncImageLoader;
import com.dalvitec.support.util.YiUtils;
import com.drasatec.R;
import com.drasatec.old.common.SwipeListViewAdapter;
import com.drasatec.old.entity.Friend;
import com.drasatec.old.entity.RoomIcon;
import com.drasatec.old.util.StringUtils;

import java.util.List;

public class FriendAdapter extends BaseAdapter implements SwipeListViewAdapter {

    private Context mContext;

    private boolean mVisible;

    private List<Friend> mDatas = null;

    private AdapterView.OnItemClickListener mItemClickListener;

    private View.OnClickListener mOnDeleteClickListener = null;

    private boolean mEdit;

    /**
     * String resource id for the delete button's text. It is str_delete unless setDeleteRes
     * replaces it, and it is applied to each row as it is bound.
     */
    private int mDeleteRes;

    public FriendAdapter(Context ctx, List<Friend> friends, boolean edit) {
        mContext = ctx;
        mDatas = friends;
        mEdit = edit;
        mDeleteRes = R.string.str_delete;
    }

    public void setDeleteRes(int value) {
        this.mDeleteRes = value;
    }

    public View.OnClickListener getOnDeleteClickListener() {
        return mOnDeleteClickListener;
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        this.mOnDeleteClickListener = listener;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for any position outside 0..size-1, e.g. position 3 in a three-item list;
        // getView then returns null for that row.
        return position >= 0 && position <= mDatas.size() - 1 ? mDatas
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    Friend mFriend;
    FriendHolder fHolder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mFriend = (Friend) getItem(position);
        if (mFriend == null) {
            return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_friend, null);
            // The listener is attached once per inflated row and reads the position from key_id1
            // at click time. A recycled row therefore reports the position it was last bound to,
            // with null parent and view and id 0.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getItemClickListener() != null) {
                        getItemClickListener().onItemClick(null, null,
                                (Integer) v.getTag(R.id.key_id1), 0);
                    }
                }
            });

            fHolder = new FriendHolder(convertView);
            convertView.setTag(fHolder);
        } else {
            fHolder = (FriendHolder) convertView.getTag();
        }
        // When the visible flag is set, a reused row is scrolled back to (0,0) before it is
        // rebound.
        if (mVisible) {
            convertView.scrollTo(0, 0);
        }
        convertView.setTag(R.id.key_id1, position);
        fHolder.del.setVisibility(mEdit ? View.VISIBLE : View.GONE);
        fHolder.del.setText(mDeleteRes);
        final ImageView avatarImageView = fHolder.head;
        // Room jids show a fixed icon chosen from the head value. The tag is cleared so that, if
        // the row is later reused for a non-room friend, the jid comparison below fails and the
        // avatar is loaded.
        if (StringUtils.isRoomJid(mFriend.getJid())) {
            RoomIcon roomIcon = RoomIcon.eval(mFriend.getHead());
            avatarImageView.setImageResource(roomIcon.getResId());
            avatarImageView.setTag(null);
        } else {
            final String oldJid = (String) avatarImageView.getTag();
            // The avatar tag holds the jid last requested for this view. A matching jid means the
            // image is already shown or loading, so the placeholder and the reload are skipped.
            if (!mFriend.getJid().equals(oldJid)) {
                avatarImageView.setImageResource(R.drawable.head_empty);
                avatarImageView.setTag(mFriend.getJid());
                YiAsyncImageLoader.loadBitmapFromStore(mFriend.getJid(),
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

        if (YiUtils.isEmpty(mFriend.getMessage())) {
            // The regex drops everything from the first '@' to the end, e.g. bob@host/phone
            // becomes bob.
            fHolder.name.setText(mFriend.getJid().replaceAll("@.+$", ""));
        } else {
            fHolder.name.setText(mFriend.getMessage().replaceAll("@.+$", ""));
        }

        // Owner and admin roles prefix the detail with a bracketed label, giving [label]detail.
        // Any other role, including null, shows the detail alone.
        if ("owner".equals(mFriend.getRole())) {
            fHolder.detail.setText(String.format(
                    "[%s]%s",
                    mContext.getString(R.string.str_affiliation_owner),
                    mFriend.getDetail()));
        } else if ("admin".equals(mFriend.getRole())) {
            fHolder.detail.setText(String.format(
                    "[%s]%s",
                    mContext.getString(R.string.str_affiliation_admin),
                    mFriend.getDetail()));
        } else {
            fHolder.detail.setText(mFriend.getDetail());
        }
        // The delete button's tag carries the friend's jid string for the delete listener to read.
        fHolder.del.setTag(mFriend.getJid());
        fHolder.del.setOnClickListener(mOnDeleteClickListener);
        return convertView;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    @Override
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public void setVisible(boolean visible) {
        this.mVisible = visible;
    }
}
