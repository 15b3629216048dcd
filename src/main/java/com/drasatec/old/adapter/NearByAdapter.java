/*
 * Shows each nearby search result in the shared friend row layout. The row shows the name, or
 * escapeUserHost(jid) when the name is empty, and the distance text. The head is a room icon or a
 * person's stored head. Rows are recycled, so the head view is tagged with its jid to drop bitmap
 * loads that finish late.
 */
package com.drasatec.old.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvitec.support.listener.YiImageLoaderListener;
import com.dalvitec.support.util.YiAsyncImageLoader;
import com.drasatec.R;
import com.drasatec.old.entity.RoomIcon;
import com.drasatec.old.util.StringUtils;
import com.syrotra.yiim.sdk.util.YiParamsExt;

import java.util.List;

/**
 * Rooms and people near me (YiIMSDK.requestNearBy results): "jid", with "name" and "distance"
 * when the search gives them.
 */
public class NearByAdapter extends BaseAdapter {

    private Context mContext;
    private List<YiParamsExt> mDatas;
    private Handler mHandler;

    public NearByAdapter(Context context, List<YiParamsExt> datas, Handler handler) {
        mContext = context;
        mDatas = datas;
        mHandler = handler;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend, null);
            convertView.setTag(new FriendHolder(convertView));
        }
        final FriendHolder holder = (FriendHolder) convertView.getTag();
        YiParamsExt item = mDatas.get(position);
        final String jid = item.getParam("jid");
        String name = item.getParam("name");
        holder.name.setText(name.length() > 0 ? name : StringUtils.escapeUserHost(jid));
        holder.detail.setText(item.getParam("distance"));
        // The delete button of the shared layout has no use here and is hidden.
        holder.del.setVisibility(View.GONE);
        holder.head.setTag(jid);
        if (StringUtils.isRoomJid(jid)) {
            // The icon param names a RoomIcon constant; an unknown or missing name falls back to
            // DEFAULIT_4.
            holder.head.setImageResource(RoomIcon.eval(item.getParam("icon")).getResId());
        } else {
            holder.head.setImageResource(R.drawable.head_empty);
            YiAsyncImageLoader.loadBitmapFromStore(jid, new YiImageLoaderListener() {
                @Override
                public void onImageLoaded(String key, Bitmap bitmap) {
                    // By the time the load ends, a recycled row may be showing another jid. The
                    // bitmap is set only if it is not null and the tag still matches.
                    if (bitmap != null && jid.equals(holder.head.getTag())) holder.head.setImageBitmap(bitmap);
                }
            });
        }
        return convertView;
    }
}
