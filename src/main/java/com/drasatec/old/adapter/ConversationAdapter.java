/*
 * Binds each conversation row from the cursor. The jid column is reduced to the requester or room,
 * and that choice picks a room or person head and the message line. The modified date, the dealt
 * flag and the delete button's tags are then filled in. Every delete click goes to one shared
 * listener set by the owner, which reads the tags to know the row.
 */
package com.drasatec.old.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.syrotra.yiim.sdk.provider.YiConversationColumns;
import com.dalvitec.support.listener.YiImageLoaderListener;
import com.dalvitec.support.util.YiAsyncImageLoader;
import com.drasatec.R;
import com.drasatec.old.util.StringUtils;

/**
 * Rows of the request conversations (friend requests, room invitations and registrations), each
 * with a delete button tagged with its jid (key_id1) and type (key_id2). The cursor is requeried
 * when the conversations change.
 */
public class ConversationAdapter extends CursorAdapter {

    private View.OnClickListener mOnDeleteClickListener;
    /**
     * When true, each bound row is scrolled back to 0,0, resetting any row that had been scrolled
     * sideways.
     */
    private boolean mVisible;

    public ConversationAdapter(Context ctx, Cursor cursor, Handler handler) {
        super(ctx, cursor, true);
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        mOnDeleteClickListener = listener;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_friend, null);
        view.setTag(new FriendHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final FriendHolder holder = (FriendHolder) view.getTag();
        if (mVisible) {
            view.scrollTo(0, 0);
        }
        // After escapeUserResource, the part before the first colon names the requester or the
        // room. That part decides the row's name, head and text.
        String jid = cursor.getString(cursor.getColumnIndex(YiConversationColumns.JID));
        // the jid column holds "jid", "room:invite:user" or "room:register:user"
        String user = StringUtils.escapeUserResource(jid).split(":")[0];
        holder.name.setText(StringUtils.escapeUserHost(user));
        if (StringUtils.isRoomJid(user)) {
            holder.head.setImageResource(R.drawable.room_icon_4);
            // Room rows tell a join application, marked by ":register:" in the jid, apart from an
            // invitation.
            holder.detail.setText(jid.contains(":register:") ? "申请加入群组" : "邀请你加入群组");
        } else {
            holder.head.setImageResource(R.drawable.moren_contact_head);
            // The default head stays until the stored bitmap for this user has been loaded.
            YiAsyncImageLoader.loadBitmapFromStore(user, new YiImageLoaderListener() {
                @Override
                public void onImageLoaded(String key, Bitmap bitmap) {
                    holder.head.setImageBitmap(bitmap);
                }
            });
            holder.detail.setText("请求添加你为好友");
        }
        // MODIFIED_DATE is read as epoch milliseconds and shown as month-day hour:minute.
        holder.date.setText(DateFormat.format("MM-dd HH:mm", cursor.getLong(cursor.getColumnIndex(YiConversationColumns.MODIFIED_DATE))));
        holder.status.setText(cursor.getInt(cursor.getColumnIndex(YiConversationColumns.DEALT)) > 0 ? "待处理" : "已处理");
        holder.del.setVisibility(View.VISIBLE);
        holder.del.setText(R.string.str_delete);
        // The delete listener reads the jid under key_id1 and the MSG_TYPE value under key_id2.
        // The button is made visible on every bind because the item_friend layout is also used
        // where it is hidden.
        holder.del.setTag(R.id.key_id1, jid);
        holder.del.setTag(R.id.key_id2, cursor.getInt(cursor.getColumnIndex(YiConversationColumns.MSG_TYPE)));
        holder.del.setOnClickListener(mOnDeleteClickListener);
    }
}
