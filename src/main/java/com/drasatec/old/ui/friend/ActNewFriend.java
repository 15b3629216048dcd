/*
 * Lists pending friend and room requests from the SDK's request-type conversations and lets the
 * user act on each one. onStart and each debounced conversation-update broadcast go through
 * updateList, which either requeries the cursor and builds a new ConversationAdapter or just
 * redraws the existing one. Tapping a row either opens the sender's profile or, for a request
 * whose DEALT value is 1 or more, asks whether to agree or refuse, calls the matching SDK method
 * and then marks the conversation dealt. The cursor and the broadcast receiver belong to this
 * activity and are released in onDestroy.
 */
package com.drasatec.old.ui.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.syrotra.yiim.sdk.provider.YiConversationColumns;
import com.drasatec.R;
import com.drasatec.old.adapter.ConversationAdapter;
import com.drasatec.old.ui.activity.ActSearchResult;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.old.util.StringUtils;

/**
 * 添加好友
 */
public class ActNewFriend extends CustomTitleActivity {
    private EditText mEditText;
    private NativeReceiver mNativeReceiver;
    private ConversationAdapter mAdapter;
    private Cursor mCursor;
    private ListView mLV;
    private final static int MSG_LOAD_VCARD_COMPELETE = 1;
    private final static int MSG_UPDATE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and mLV is assigned only in initViews yet used
        // just below, so initViews must already have run by this point.
        setContentView(R.layout.activity_act_new_friend);
        super.onCreate(savedInstanceState);
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitleBarRightImageBtnSrc(R.drawable.add);
        mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is cast to a Cursor and read as the tapped row; the null check
                // skips positions that give no cursor.
                Cursor cursor = (Cursor) mAdapter.getItem(position);
                if (cursor != null) {
                    // Record-type conversations open the profile for the conversation's JID; every
                    // other row is a request handled by the branches below.
                    if (cursor.getInt(cursor.getColumnIndex(YiConversationColumns.MSG_TYPE)) == YiXmppConstant.CONVERSATION_TYPE_RECORD) {
                        //认证好友消息
                        Intent intent = new Intent(ActNewFriend.this, UserInfoActivity.class);
                        intent.putExtra("jid", cursor.getString(cursor.getColumnIndex(YiConversationColumns.JID)));
                        startActivity(intent);
                    } else {
                        // A DEALT value below 1, such as 0, opens the profile just like a record
                        // does; only values of 1 or more reach the agree/refuse dialog.
                        if (cursor.getInt(cursor.getColumnIndex(YiConversationColumns.DEALT)) < 1) {//询问处理类型
                            //未处理（同意）的申请消息
                            Intent intent = new Intent(ActNewFriend.this, UserInfoActivity.class);
                            intent.putExtra("jid", cursor.getString(cursor.getColumnIndex(YiConversationColumns.JID)));
                            startActivity(intent);
                        } else {
                            final String conversationJid = cursor.getString(cursor.getColumnIndex(YiConversationColumns.JID));
                            // user is the text before the first colon of the escaped conversation
                            // JID, and reg is true when the raw JID contains ":register:", which
                            // selects the registration variants of the dialog text and SDK calls.
                            final String user = StringUtils.escapeUserResource(conversationJid).split(":")[0];
                            final boolean reg = conversationJid.contains(":register:");
                            // jid, taken from the SUB_MSG column, is the other party passed to the
                            // room register, refuse and deInvite calls; friend requests use only
                            // user.
                            final String jid = StringUtils.escapeUserResource(cursor.getString(cursor.getColumnIndex(YiConversationColumns.SUB_MSG)));

                            String msg;
                            // Three texts are possible: room registration, room invitation or
                            // friend request, chosen by isRoomJid and then by reg.
                            if (StringUtils.isRoomJid(user)) {
                                if (reg)
                                    msg = getString(R.string.str_agree_register_room);
                                else
                                    msg = getString(R.string.str_agree_add_room);
                            } else {
                                msg = getString(R.string.str_agree_add_friend);
                            }
                            showMsgDialog(null,msg,
                                    getString(R.string.str_agree),
                                    getString(R.string.str_deagree), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (StringUtils.isRoomJid(user)) {
                                                // For a room, its info is loaded first; only on
                                                // success is the registration approved or, for an
                                                // invitation, the room joined with member
                                                // affiliation, while a failed load shows a
                                                // room-not-exist dialog.
                                                final YiXmppRoomInfo roomInfo = new YiXmppRoomInfo();
                                                roomInfo.load(ActNewFriend.this, user, false, true, new YiXmppRoomInfo.YiXmppRoomInfoListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        if (reg)
                                                            YiIMSDK.getInstance().agreeRegisterInRoom(user, jid);
                                                        else {
                                                            roomInfo.setAffiliation(YiXmppConstant.AFFILIATION_MEMBER);
                                                            YiIMSDK.getInstance().joinRoom(roomInfo, null);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailed() {
                                                        showMsgDialog(R.string.err_join_room_room_not_exist);
                                                    }
                                                });
                                            } else {
                                                YiIMSDK.getInstance().agreeAddFriend(user, null, null);
                                            }
                                            // Runs whether the room load later succeeds or fails,
                                            // with the same arguments as on refusal.
                                            YiIMSDK.getInstance().setConversationDealt(0, YiXmppConstant.CONVERSATION_TYPE_REQUEST, conversationJid);

                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Refusal mirrors agreement: a room registration is
                                            // refused, a room invitation is declined through
                                            // deInvite, and a friend request through
                                            // disAgreeAddFriend.
                                            if (StringUtils.isRoomJid(user)) {
                                                if (reg)
                                                    YiIMSDK.getInstance().disAgreeRegisterInRoom(user, jid);
                                                else
                                                    YiIMSDK.getInstance().deInvite(user, jid);
                                            } else {
                                                YiIMSDK.getInstance().disAgreeAddFriend(user);
                                            }
                                            YiIMSDK.getInstance().setConversationDealt(0, YiXmppConstant.CONVERSATION_TYPE_REQUEST, conversationJid);
                                        }
                                    });
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onTitleBarRightImgClick(View view) {
        // The right title-bar button opens the friend search screen.
        startActivity(new Intent(ActNewFriend.this,ActFindFriend.class));
    }

    protected void updateList() {
        // A query is made only when there is no cursor or it has no rows; otherwise the existing
        // adapter is only told to redraw from the cursor it already holds.
        if (mCursor == null || mCursor.getCount() < 1) {
            mCursor = YiIMSDK.getInstance().getConversationsByType(YiXmppConstant.CONVERSATION_TYPE_REQUEST);
            // If the query returns null, any earlier adapter stays on the list.
            if (mCursor != null) {
                mAdapter = new ConversationAdapter(this, mCursor, getHandler());
                mAdapter.setOnDeleteClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete button must carry the conversation JID as a String and the
                        // type as an Integer in these tags, or the casts fail.
                        String jid = (String) v.getTag(R.id.key_id1);
                        int type = (Integer) v.getTag(R.id.key_id2);
                        YiIMSDK.getInstance().removeConversation(jid, type);
                    }
                });
                mLV.setAdapter(mAdapter);
            }
        } else {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void uninstallListeners() {

    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {

    }

    @Override
    protected void initViews() {
        // mEditText and mLV are assigned here and later read by onSearchClick, the row click
        // handler and updateList.
        mEditText = (EditText) findViewById(R.id.find_friend_edittext);
        mLV = (ListView) findViewById(R.id.all_new_friend);
        setTitle("新的朋友");
    }

    @Override
    protected void initDatas() {
        mNativeReceiver = new NativeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only conversation updates are listened for; the receiver is unregistered in onDestroy.
        intentFilter.addAction(YiXmppConstant.NOTIFICATION_ON_CONVERSATION_UPDATED);
        registerReceiver(mNativeReceiver, intentFilter);
    }


    @Override
    protected void installListeners() {

    }


    @Override
    protected void onDestroy() {
        // Closes the cursor held since updateList and unregisters the receiver from initDatas,
        // pairing each resource with its release.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        unregisterReceiver(mNativeReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so requests that arrived while the screen was
        // stopped get shown.
        updateList();
    }

    @Override
    public void onPause() {
        if (mAdapter != null) {
            // Adapter visibility is switched off while paused and back on in onResume.
            mAdapter.setVisible(false);
        }
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.setVisible(true);
        }
    }

    @Override
    public void handleMessage_(Message msg) {
        // Only MSG_UPDATE, posted by NativeReceiver, is handled here; it reloads or redraws the
        // list.
        if (msg.what == MSG_UPDATE) {
            updateList();
        }
    }

    /**
     * 查找一个用户
     */
    public void onSearchClick(View v){
        // An empty box shows a prompt instead of searching; otherwise the trimmed text goes to the
        // search screen as the "key" extra.
        if (isEmpty(mEditText.getText())) {
            showMsgDialog(R.string.empty_search_word);
        } else {
            String name = mEditText.getText().toString().trim();
            startActivity(new Intent(ActNewFriend.this, ActSearchResult.class).putExtra("key", name));
        }
    }

    private class NativeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(YiXmppConstant.NOTIFICATION_ON_CONVERSATION_UPDATED)) {
                // Removing the pending update before posting a new one debounces bursts: three
                // broadcasts 50 ms apart yield one updateList about 200 ms after the last.
                getHandler().removeMessages(MSG_UPDATE);
                getHandler().sendEmptyMessageDelayed(MSG_UPDATE, 200);
            }
        }
    }

}
