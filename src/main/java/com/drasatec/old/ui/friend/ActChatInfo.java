/*
 * Shows a chat-info screen for one contact: avatar, display name, a jump to the contact's profile,
 * and a confirm dialog that deletes that contact's messages and record conversation. The contact's
 * jid comes from the launching intent and keys every SDK call and every intent started here.
 * onStart asks YiXmppVCard to load the card, and both its success and failure callbacks post
 * MSG_LOAD_VCARD_COMPELETE, so view updates run inside handleMessage_. Roster-update broadcasts
 * are collapsed into one delayed MSG_UPDATE, which reloads the card. After the first load sets
 * mInited, a reload that finds the contact no longer on the roster closes the screen with
 * RESULT_OK.
 */
package com.drasatec.old.ui.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.dalvitec.support.listener.YiImageLoaderListener;
import com.dalvitec.support.util.YiAsyncImageLoader;
import com.drasatec.R;
import com.drasatec.old.ui.activity.ActChat;
import com.drasatec.old.ui.base.CustomTitleFragmentActivity;
import com.drasatec.old.ui.base.MsgRecordActivity;

public class ActChatInfo extends CustomTitleFragmentActivity implements YiXmppVCard.YiXmppVCardListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Handler message codes: the first is sent when a card load ends either way, the second asks
     * for a card reload.
     */
    private static final int MSG_LOAD_VCARD_COMPELETE = 1;
    private static final int MSG_UPDATE = 2;
    @InjectView(R.id.iv_avatar)
    @Optional ImageView iv_avater;
    @InjectView(R.id.user_name)
    @Optional TextView user_name;
    @OnClick(R.id.togroupchat)
    @Optional
    public void toGroupChat() {

    }
    @OnClick(R.id.find_chatrecode)
    @Optional
    public void findChatrecode() {

    }
    @OnClick(R.id.clear_chat_recode)
    @Optional
    public void clearChatRecode() {

    }

    private String mJid;

    private YiXmppVCard mVCard;
    private NativeReceiver mNativeReceiver;

    private CheckBox mNewMsgSwitch;
    private CheckBox mTopMsgSwitch;
    /**
     * Stays false until the first card load has been shown, which keeps the roster-exit check in
     * updateVCard from firing on that first load.
     */
    private boolean mInited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this content view in place.
        setContentView(R.layout.activity_act_chat_info);
        super.onCreate(savedInstanceState);

        // Injection must come before initViews, which calls methods on iv_avater; without it that
        // field would still be null.
        ButterKnife.inject(this);
        initViews();
        initDatas();
        installListeners();
    }

    public void initViews() {

        setTitle("聊天信息");

        mNewMsgSwitch = (CheckBox) findViewById(R.id.userinfo_new_msg);
        mTopMsgSwitch = (CheckBox) findViewById(R.id.userinfo_top_msg);

        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitleBarLeftBtnText(null);

        // A view holds one click listener, so this replaces the debounced clearChatRecode listener
        // that inject attached to the same view.
        findViewById(R.id.clear_chat_recode).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showMsgDialog(
                        null,
                        getString(R.string.str_clear_chat_record_confirm),
                        getString(R.string.str_ok), getString(R.string.str_cancel),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Any exception from either SDK call is swallowed; if
                                // removeMessage throws, removeConversation is skipped and nothing
                                // is shown.
                                try {
                                    YiIMSDK.getInstance().removeMessage(mJid);
                                    YiIMSDK.getInstance().removeConversation(mJid, YiXmppConstant.CONVERSATION_TYPE_RECORD);
                                } catch (Exception e) {
                                }

                            }
                        }, null);
            }
        });
        // This line needs the layout to contain R.id.iv_avatar, even though the injected binding
        // treats that view as optional.
        iv_avater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActChatInfo.this, UserInfoActivity.class);
                intent.putExtra("jid", mJid);
                // The "which" extra carries ActChat's simple class name, not this activity's.
                intent.putExtra("which",ActChat.class.getSimpleName());
                startActivity(intent);
            }
        });
    }

    public void initDatas() {
        setTheme(R.style.ActionSheetStyle);
        mJid = getIntent().getStringExtra("jid");
        mVCard = new YiXmppVCard();
    }

    protected void installListeners() {

        mNewMsgSwitch.setOnCheckedChangeListener(this);
        mNativeReceiver = new NativeReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(YiXmppConstant.NOTIFICATION_ON_ROSTER_UPDATED);
        // Paired with the unregisterReceiver call in onDestroy, so the receiver lives exactly as
        // long as the activity.
        registerReceiver(mNativeReceiver, intentFilter);
    }

    @Override
    public void handleMessage_(Message msg) {

        switch (msg.what) {
        case MSG_UPDATE:

            loadVCard(false);
            break;
        case MSG_LOAD_VCARD_COMPELETE:

            updateVCard();
            updateSwitch();
            // Set only after the first updateVCard, so the roster check there can act only on
            // later reloads.
            mInited = true;
            break;

        default:
            break;
        }

    }

    /**
     * Both callers here pass force as false; the result comes back through onSuccess or onFailed
     * on this object.
     */
    protected void loadVCard(boolean force) {

        mVCard.load(this, mJid, force, true, this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Success and failure post the same message, so the UI refreshes either way; updateVCard then
     * checks isExist to decide whether there is anything to show.
     */
    @Override
    public void onSuccess(YiXmppVCard vCard) {

        getHandler().sendEmptyMessage(MSG_LOAD_VCARD_COMPELETE);
    }

    @Override
    public void onFailed() {

        getHandler().sendEmptyMessage(MSG_LOAD_VCARD_COMPELETE);
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Reloads every time the activity becomes visible, so edits made on the profile screen
        // show up on return.
        loadVCard(false);
    }

    @Override
    public void onDestroy() {

        unregisterReceiver(mNativeReceiver);
        super.onDestroy();
    }

    protected void updateVCard() {

        // When no card exists, the avatar and name are left as they are.
        if (mVCard.isExist()) {

            // Close once the contact has left the roster, unless it is the current user
            if (!mVCard.isRoster() && mInited) {

                // The current user's own jid is never on their roster, so this guard keeps the
                // screen open for it.
                if (!mJid.equals(YiIMSDK.getInstance().getCurrentUserJid())) {

                    setResult(RESULT_OK);
                    finish();
                }
            }

            // The avatar comes from the local image store, keyed by jid; the bitmap is set in the
            // callback.
            YiAsyncImageLoader.loadBitmapFromStore(mJid, new YiImageLoaderListener() {

                @Override
                public void onImageLoaded(String url, Bitmap bitmap) {
                    iv_avater.setImageBitmap(bitmap);
                }
            });

            user_name.setText(mVCard.displayName());
        }
    }

    protected void updateSwitch() {

    }

    public void onViewMsgRecordClick(View v) {

        Intent intent = new Intent(ActChatInfo.this, MsgRecordActivity.class);
        intent.putExtra("jid", mJid);
        startActivity(intent);
    }

    private class NativeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Removing any pending MSG_UPDATE before sending a new one merges a burst of updates:
            // broadcasts at 0, 100 and 150 ms lead to a single reload at 350 ms.
            if (intent.getAction().equals(YiXmppConstant.NOTIFICATION_ON_ROSTER_UPDATED)) {

                ActChatInfo.this.getHandler().removeMessages(MSG_UPDATE);
                ActChatInfo.this.getHandler().sendEmptyMessageDelayed(MSG_UPDATE, 200);
            }
        }
    }
}
