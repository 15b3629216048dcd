/*
 * Looks up a group by the typed name and opens its profile screen. The title button checks the
 * input, shows a progress dialog and starts an asynchronous lookup. The lookup callbacks report
 * through the handler: what 1 carries the found jid and what 0 marks a failure. handleMessage_
 * closes the dialog and either opens RoomInfoActivity with that jid or shows a not-found message.
 */
package com.drasatec.old.ui.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.drasatec.R;
import com.drasatec.old.ui.base.CustomTitleActivity;

/**
 * Finds a room by its name and opens its RoomInfoActivity.
 */
public class FindRoomActivity extends CustomTitleActivity {
    private EditText mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_input);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setTitle("查找群组");
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitleBarRightBtnText("查找");
        mEdit = (EditText) findViewById(R.id.inputEdit);
        mEdit.setHint("群组名称");
    }

    @Override
    public void onTitleBarRightBtnClick(View v) {
        // Blank input stops here, before any dialog or lookup starts.
        if (isEmpty(mEdit.getText())) {
            showMsgDialog(R.string.empty_search_word);
            return;
        }
        showProgressDialog("正在查找...");
        final YiXmppRoomInfo info = new YiXmppRoomInfo();
        // The name is trimmed, so "  abc " is searched as "abc".
        info.loadByName(this, mEdit.getText().toString().trim(), true, true, new YiXmppRoomInfo.YiXmppRoomInfoListener() {
            @Override
            public void onSuccess() {
                // The jid travels in msg.obj, which handleMessage_ casts back to String for the
                // "jid" extra.
                getHandler().obtainMessage(1, info.getJid()).sendToTarget();
            }

            @Override
            public void onFailed() {
                getHandler().sendEmptyMessage(0);
            }
        });
    }

    @Override
    public void handleMessage_(Message msg) {
        // The progress dialog is closed on both outcomes.
        cancelProgressDialog();
        if (msg.what == 1) {
            startActivity(new Intent(this, RoomInfoActivity.class).putExtra("jid", (String) msg.obj));
        } else {
            showMsgDialog(R.string.err_join_room_room_not_exist);
        }
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void installListeners() {
    }

    @Override
    protected void uninstallListeners() {
    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {
    }
}
