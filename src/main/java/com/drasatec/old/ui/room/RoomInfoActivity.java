/*
 * Shows a group's profile for the jid passed in the "jid" extra, and joins it or opens its chat.
 * initDatas starts the profile load with this activity as listener. Both listener outcomes send
 * the same empty message, so handleMessage_ fills the views from whatever mInfo holds. The action
 * button checks the joined state: if joined it opens ActChat, otherwise it starts joinRoom. A
 * successful join calls handleMessage_ directly to redraw the labels.
 */
package com.drasatec.old.ui.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.drasatec.R;
import com.drasatec.old.entity.RoomIcon;
import com.drasatec.old.ui.activity.ActChat;
import com.drasatec.old.ui.base.CustomTitleActivity;

/**
 * A room's profile (extra "jid"); its button joins the room, or opens its chat once joined.
 */
public class RoomInfoActivity extends CustomTitleActivity implements YiXmppRoomInfo.YiXmppRoomInfoListener {
    private String mJid;
    private YiXmppRoomInfo mInfo;
    private ImageView mIcon;
    private TextView mName, mSign, mOwner, mAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_room_info);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setTitle("群资料");
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        mIcon = (ImageView) findViewById(R.id.roomIcon);
        mName = (TextView) findViewById(R.id.roomName);
        mSign = (TextView) findViewById(R.id.roomSign);
        mOwner = (TextView) findViewById(R.id.roomOwner);
        mAction = (TextView) findViewById(R.id.roomAction);
    }

    @Override
    protected void initDatas() {
        mJid = getIntent().getStringExtra("jid");
        mInfo = new YiXmppRoomInfo();
        // This activity is the load listener, so onSuccess or onFailed below receives the result.
        mInfo.load(this, mJid, false, true, this);
    }

    @Override
    public void onSuccess() {
        getHandler().sendEmptyMessage(0);
    }

    @Override
    public void onFailed() {
        // Failure also refreshes the views, so they show whatever mInfo has, perhaps empty fields.
        getHandler().sendEmptyMessage(0);
    }

    @Override
    public void handleMessage_(Message msg) {
        // msg is never read here, which lets onUIXmppResponse call this with null.
        mName.setText(mInfo.getName());
        mSign.setText(mInfo.getSign());
        // RoomIcon.eval turns the stored icon value into a drawable resource.
        mIcon.setImageResource(RoomIcon.eval(mInfo.getIcon()).getResId());
        mOwner.setText(YiIMSDK.getInstance().isRoomOwner(mJid) ? "群主：我" : "");
        // The label follows the same joined check that onRoomActionClick makes, so the text
        // matches what a click will do.
        mAction.setText(YiIMSDK.getInstance().roomJoinedByJid(mJid) ? "进入群聊" : "加入群组");
    }

    public void onRoomActionClick(View v) {
        if (YiIMSDK.getInstance().roomJoinedByJid(mJid)) {
            startActivity(new Intent(this, ActChat.class).putExtra("to", mJid));
        } else {
            showProgressDialog("正在加入群组...");
            YiIMSDK.getInstance().joinRoom(mInfo, this);
        }
    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {
        cancelProgressDialog();
        if (result.success()) {
            // After a successful join the button text changes to entering the group chat.
            handleMessage_(null);
        } else {
            showMsgDialog("加入群组失败");
        }
    }

    @Override
    protected void installListeners() {
    }

    @Override
    protected void uninstallListeners() {
    }
}
