/*
 * Shows one chat, with a friend or a room, as the full message history in the superclass's list
 * and adapter. The jid comes from the "to" extra. The title starts as the jid and is replaced by
 * the room name or the vCard display name through the handler. While resumed, this chat is the
 * SDK's active jid and its unread count is cleared. Messages arriving from this jid reload the
 * list, and so does sending.
 */
package com.drasatec.old.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.drasatec.R;
import com.drasatec.old.ui.base.MsgRecordActivity;
import com.drasatec.old.ui.friend.ActChatInfo;
import com.drasatec.old.ui.room.RoomInfoActivity;
import com.drasatec.old.util.StringUtils;

/**
 * The conversation with a friend or a room (extra "to"): the whole history, an input and send.
 */
public class ActChat extends MsgRecordActivity {
    private EditText mInput;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a message whose sender, after escapeUserResource, equals this chat's jid clears
            // the unread count and reloads the list. All other messages are ignored here.
            if (mJid.equals(StringUtils.escapeUserResource(intent.getStringExtra("sender")))) {
                YiIMSDK.getInstance().clearUnReadMsgFor(mJid);
                loadMessages();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.act_chat;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mInput = (EditText) findViewById(R.id.chatInput);
        setTitleBarRightBtnText("资料");
    }

    @Override
    protected void initDatas() {
        // The jid is set before super.initDatas(), so it is already assigned when the superclass
        // initialises.
        mJid = getIntent().getStringExtra("to");
        super.initDatas();
        setTitle(StringUtils.escapeUserHost(mJid));
        if (StringUtils.isRoomJid(mJid)) {
            final YiXmppRoomInfo info = new YiXmppRoomInfo();
            // Both loaders post message 0 carrying the new title, and handleMessage_ sets it. If a
            // load fails, the jid-based title stays.
            info.load(this, mJid, false, true, new YiXmppRoomInfo.YiXmppRoomInfoListener() {
                @Override
                public void onSuccess() {
                    getHandler().obtainMessage(0, info.getName()).sendToTarget();
                }

                @Override
                public void onFailed() {
                }
            });
        } else {
            new YiXmppVCard().load(this, mJid, false, true, new YiXmppVCard.YiXmppVCardListener() {
                @Override
                public void onSuccess(YiXmppVCard vCard) {
                    getHandler().obtainMessage(0, vCard.displayName()).sendToTarget();
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    @Override
    protected void loadMessages() {
        // Integer.MAX_VALUE as the limit loads the whole history; the selection then moves to the
        // last row.
        mAdapter.changeCursor(YiIMSDK.getInstance().msgRecordWithLimit(Integer.MAX_VALUE, 0, mJid));
        mListView.setSelection(mAdapter.getCount() - 1);
    }

    @Override
    public void handleMessage_(Message msg) {
        setTitle((String) msg.obj);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this chat as active while it is on screen; onPause sets the active jid back to
        // null.
        YiIMSDK.getInstance().setActiveJid(mJid);
        YiIMSDK.getInstance().clearUnReadMsgFor(mJid);
        loadMessages();
    }

    @Override
    protected void onPause() {
        YiIMSDK.getInstance().setActiveJid(null);
        super.onPause();
    }

    @Override
    protected void installListeners() {
        registerReceiver(mReceiver, new IntentFilter(YiXmppConstant.NOTIFICATION_ON_MESSAGE_RECEIVED));
    }

    @Override
    protected void uninstallListeners() {
        unregisterReceiver(mReceiver);
    }

    public void onSendClick(View v) {
        String text = mInput.getText().toString().trim();
        // The text is trimmed first, so input of only spaces sends nothing. After a send, the
        // input is emptied and the list reloaded.
        if (!isEmpty(text)) {
            YiIMSDK.getInstance().sendMessage(text, mJid);
            mInput.setText("");
            loadMessages();
        }
    }

    @Override
    public void onTitleBarRightBtnClick(View v) {
        Intent intent = new Intent(this, StringUtils.isRoomJid(mJid) ? RoomInfoActivity.class : ActChatInfo.class);
        startActivityForResult(intent.putExtra("jid", mJid), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActChatInfo answers RESULT_OK once the contact has left the roster
        if (resultCode == RESULT_OK) {
            // Any request that ends with RESULT_OK closes this chat, whatever its requestCode.
            finish();
        }
    }
}
