/*
 * Adds actions to BlackUserInfoActivity's profile: it hides the remove-from-blacklist row and
 * keeps the loaded vCard. After each card refresh it shows the add button only for other users who
 * are not on the roster. The send button and the right title button appear only for roster
 * entries. The right title button forwards to the parent's right image handler.
 */
package com.drasatec.old.ui.friend;

import android.content.Intent;
import android.view.View;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.drasatec.R;
import com.drasatec.old.ui.activity.ActChat;
import com.drasatec.wzg.tools.Common;

/**
 * A user's profile (extras "jid", optional "which"): the card of BlackUserInfoActivity with the
 * actions the roster state allows: add as friend, or send a message and the friend settings.
 */
public class UserInfoActivity extends BlackUserInfoActivity {
    private YiXmppVCard mCard;

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.userinfo_removeblack).setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(YiXmppVCard vCard) {
        // Stored before the parent handles the card, so updateVCard sees the new roster state.
        mCard = vCard;
        super.onSuccess(vCard);
    }

    @Override
    protected void updateVCard() {
        super.updateVCard();
        // Requires the "jid" extra; comparing it with my jid keeps the add button hidden on my own
        // profile.
        boolean me = getIntent().getStringExtra("jid").equals(YiIMSDK.getInstance().getCurrentUserJid());
        boolean friend = mCard != null && mCard.isRoster();
        findViewById(R.id.userinfo_add).setVisibility(me || friend ? View.GONE : View.VISIBLE);
        findViewById(R.id.userinfo_send).setVisibility(friend ? View.VISIBLE : View.GONE);
        // An empty string hides the right text button, so non-friends get no settings button.
        setTitleBarRightBtnText(friend ? "设置" : "");
    }

    public void onAddFriendClick(View v) {
        YiIMSDK.getInstance().addFriend(getIntent().getStringExtra("jid"), null, null);
        Common.showToast(this, "已发送好友请求");
    }

    public void onSendMsgClick(View v) {
        // When "which" equals ActChat's simple name, finishing returns to the screen underneath
        // instead of opening another chat.
        if (ActChat.class.getSimpleName().equals(getIntent().getStringExtra("which"))) {
            finish();
        } else {
            startActivity(new Intent(this, ActChat.class).putExtra("to", getIntent().getStringExtra("jid")));
        }
    }

    @Override
    public void onTitleBarRightBtnClick(View v) {
        onTitleBarRightImgClick(v);
    }
}
