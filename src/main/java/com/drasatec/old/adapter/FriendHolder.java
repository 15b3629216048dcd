/*
 * Looks up the views of an inflated friend row once by id, so adapters that keep it as the row's
 * tag can rebind the row without searching again. A field is null when the layout has no view with
 * that id.
 */
package com.drasatec.old.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatec.R;

public class FriendHolder {
    public ImageView head;
    public TextView name;
    public TextView detail;
    public TextView date;
    public TextView state;
    public ImageView select;
    public TextView del;
    public TextView status;

    public FriendHolder(View base) {
        head = (ImageView) base.findViewById(R.id.item_friend_head);
        name = (TextView) base.findViewById(R.id.item_friend_name);
        detail = (TextView) base.findViewById(R.id.item_friend_detail);
        date = (TextView) base.findViewById(R.id.item_friend_date);
        state = (TextView) base.findViewById(R.id.item_friend_state);
        select = (ImageView) base.findViewById(R.id.item_friend_select);
        del = (TextView) base.findViewById(R.id.item_friend_delete);
        status = (TextView) base.findViewById(R.id.requet_state);
    }
}
