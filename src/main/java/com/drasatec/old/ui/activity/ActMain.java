/*
 * Hosts four tab fragments, all added once and hidden, and shows one at a time under the bottom
 * bar, coloring the chosen tab's label. At creation it applies the saved user's message settings
 * to YiIMSDK. If that user exists but the session is not authed, it connects and then logs in from
 * onXmppResonpse. The unread count on the bar is refreshed on resume and on each unread broadcast.
 */
package com.drasatec.old.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.api.YiXmppListener;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.drasatec.R;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.ui.base.CustomTabTitleFragmentActivity;
import com.drasatec.old.ui.friend.ActFindFriend;
import com.drasatec.old.ui.main.ZhimaMe;
import com.drasatec.old.ui.main.ZhimaQuan;
import com.drasatec.old.ui.main.ZhimaTong;
import com.drasatec.old.ui.main.ZhimaYou;

/**
 * The main screen: the dial, friends, discover and me tabs under a bottom tab bar. When the XMPP
 * session is not authed (started from ActWelcome), it logs in again with the saved user.
 */
public class ActMain extends CustomTabTitleFragmentActivity implements YiXmppListener {
    /**
     * Tab view ids in the same order as mFragments, so one index is valid for both arrays.
     */
    private static final int[] TABS = {R.id.tabTong, R.id.tabYou, R.id.tabQuan, R.id.tabMe};
    private final Fragment[] mFragments = {new ZhimaTong(), new ZhimaYou(), new ZhimaQuan(), new ZhimaMe()};
    /**
     * -1 means no tab is shown yet, so the first showTab hides nothing.
     */
    private int mIndex = -1;
    private YiUserInfo mUser;

    private BroadcastReceiver mUnReadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnRead();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate(), so it is in place when the superclass's setup
        // runs.
        setContentView(R.layout.act_main);
        super.onCreate(savedInstanceState);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every fragment is added and hidden in one transaction. Tabs then switch by hide and
        // show, which keeps each fragment instance alive.
        for (Fragment f : mFragments) {
            ft.add(R.id.mainContent, f).hide(f);
        }
        ft.commit();
        showTab(0);
        registerReceiver(mUnReadReceiver, new IntentFilter(YiXmppConstant.NOTIFICATION_ON_UNREAD_MSG_UPDATED));
        mUser = YiUserInfo.getUserInfo(this);
        if (mUser != null) { // the saved message settings
            YiIMSDK.getInstance().setAutoJoinRoom(mUser.isAutoJoin());
            YiIMSDK.getInstance().setMessageReceipt(mUser.isToResponse());
            YiIMSDK.getInstance().setMessageReceiptRequest(mUser.isToResponseNewsOut());
            YiIMSDK.getInstance().setMessageReceiptResponse(mUser.isToResponseNewsIn());
        }
        if (mUser != null && !YiIMSDK.getInstance().authed()) {
            YiIMSDK.getInstance().connect(this);
        }
    }

    @Override
    public void onXmppResonpse(YiXmppResult result) {
        if (result.what == YiXmppResult.YiXmppCmd.XMPP_CONNECT && result.success()) {
            // Only a successful connect result starts the login, with the saved username and
            // password and this activity again as the listener. All other results, including the
            // login's own, are ignored here.
            YiIMSDK.getInstance().login(mUser.getUsername(), mUser.getPassword(), true, this);
        }
    }

    private void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mIndex >= 0) {
            ft.hide(mFragments[mIndex]);
        }
        ft.show(mFragments[index]).commit();
        mIndex = index;
        // The chosen label gets the first color and every other label the second, e.g. index 2
        // highlights only tabQuan.
        for (int i = 0; i < TABS.length; i++) {
            ((TextView) findViewById(TABS[i])).setTextColor(i == index ? 0xFF33AA33 : 0xFF666666);
        }
        // Tab 0 shows an empty title; the other tabs share one title.
        setTitle(index == 0 ? "" : "芝麻");
    }

    public void onTabClick(View v) {
        // A click on a view whose id is not in TABS does nothing.
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private void updateUnRead() {
        // Shows the unread total for record-type conversations as a string, even when it is 0.
        setUnReadMsg(String.valueOf(YiIMSDK.getInstance().totalUnReadByType(YiXmppConstant.CONVERSATION_TYPE_RECORD)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnRead();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mUnReadReceiver);
        super.onDestroy();
    }

    @Override
    public void onTabSearch(View view) {
        startActivity(new Intent(this, ActSearch.class));
    }

    @Override
    public void onTabAdd(View view) {
        startActivity(new Intent(this, ActFindFriend.class));
    }
}
