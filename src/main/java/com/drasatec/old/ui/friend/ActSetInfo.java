/*
 * Settings screen for one contact, whose JID comes from the "jid" extra and whose current flags
 * come from a FriendDetail extra. The three checkboxes are preset from those flags, and each later
 * toggle stores a function name and value in shared fields and posts them through setSetting. The
 * contact's vCard is loaded on every start and again after roster-update broadcasts, debounced
 * through MSG_UPDATE, and each finished load refreshes the memo text. The delete button asks for
 * confirmation and then removes the friend through the SDK.
 */
package com.drasatec.old.ui.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.lidroid.xutils.http.RequestParams;
import com.drasatec.R;
import com.drasatec.old.entity.FriendDetail;
import com.drasatec.old.ui.base.CustomTitleFragmentActivity;
import com.drasatec.old.util.StringUtils;
import com.drasatec.wzg.tools.Common;

public class ActSetInfo extends CustomTitleFragmentActivity implements YiXmppVCard.YiXmppVCardListener, CompoundButton.OnCheckedChangeListener {
	@InjectView(R.id.beizhu)
	@Optional
	TextView tv_beizhu;
	private String mJid;
	private YiXmppVCard mVCard;
	private CheckBox check_dont_her_watch, check_me_dont_watch,
			check_add_to_blacklist;
	private NativeReceiver mNativeReceiver;
	private boolean mInited = false;
	private FriendDetail frienddetaile;
	private String type;
	private String value = "0";
	private final static int MSG_LOAD_VCARD_COMPELETE = 1;
	private final static int MSG_UPDATE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set_info);

		super.onCreate(savedInstanceState);
		ButterKnife.inject(this);
		// The FriendDetail extra is read before initViews, which presets the checkboxes from it;
		// with no extra the boxes keep their layout state.
		frienddetaile = (FriendDetail) getIntent().getSerializableExtra(
				"frienddetaile");
		initViews();
		initDatas();
		// Listeners are installed only after initViews has set the checkboxes, so presetting them
		// posts no request; initDatas runs first so mJid is ready before any toggle reaches
		// setSetting.
		installListeners();
	}

	public void initViews() {
		setTitle("资料设置");
		check_dont_her_watch = (CheckBox) findViewById(R.id.dont_her_watch);
		check_me_dont_watch = (CheckBox) findViewById(R.id.me_dont_watch);
		check_add_to_blacklist = (CheckBox) findViewById(R.id.add_to_blacklist);
		if (frienddetaile != null) {
			// notread_my_cricles of 1 checks dont_her_watch, notread_his_cricles of 1 checks
			// me_dont_watch, and friend_type of 3 checks the blacklist box; any other value leaves
			// the box unchecked.
			if (1 == frienddetaile.notread_my_cricles) {
				check_dont_her_watch.setChecked(true);
			} else {
				check_dont_her_watch.setChecked(false);
			}
			if (1 == frienddetaile.notread_his_cricles) {
				check_me_dont_watch.setChecked(true);
			} else {
				check_me_dont_watch.setChecked(false);
			}
			if (3 == frienddetaile.friend_type) {
				check_add_to_blacklist.setChecked(true);
			} else {
				check_add_to_blacklist.setChecked(false);
			}
		}
		setTitleBarLeftImageBtnSrc(R.drawable.back);
		setTitleBarLeftBtnText(null);
		findViewById(R.id.delete_friend).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delete_friend();

					}
				});
	}

	@OnClick(R.id.togroupchat)
	@Optional
	public void toGroupChat() {

	}

	public void setSetting() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", Common.getValue("sessionId"));
		// Sends the function name and value last stored by onCheckedChanged, plus the session id
		// and the contact's JID after escapeUserHost; no callback is given, so the reply is not
		// handled here.
		params.addBodyParameter("openfireaccount", StringUtils.escapeUserHost(mJid));
		params.addBodyParameter("functionName", type);
		params.addBodyParameter("value", value);
		Common.postRequest(params, "http://203.0.113.10:8080/moblie/setfriend.do", null);

	}

	@OnClick(R.id.find_chatrecode)
	@Optional
	public void findChatrecode() {

	}

	@OnClick(R.id.clear_chat_recode)
	@Optional
	public void clearChatRecode() {
	}

	public void delete_friend() {
		// The confirmation text includes the vCard's display name; only the confirm button removes
		// the friend, and cancel has no listener.
		showMsgDialog(null, getString(R.string.str_delete_friend_tip,mVCard.displayName()),
				getString(R.string.str_ok), getString(R.string.str_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						YiIMSDK.getInstance().removeFriend(mJid);
					}
				}, null);
	}

	public void initDatas() {
		setTheme(R.style.ActionSheetStyle);
		// mJid and mVCard are needed by loadVCard in onStart and by delete_friend.
		mJid = getIntent().getStringExtra("jid");
		mVCard = new YiXmppVCard();
	}

	public void onToSetMemo(View view) {
		Intent intent = new Intent(this, SetMemoActivity.class);
		intent.putExtra("jid", mJid);
		startActivity(intent);
	}

	protected void installListeners() {
		check_dont_her_watch.setOnCheckedChangeListener(this);
		check_me_dont_watch.setOnCheckedChangeListener(this);
		check_add_to_blacklist.setOnCheckedChangeListener(this);
		mNativeReceiver = new NativeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(YiXmppConstant.NOTIFICATION_ON_ROSTER_UPDATED);
		registerReceiver(mNativeReceiver, intentFilter);
	}

	@Override
	public void handleMessage_(Message msg) {
		switch (msg.what) {
		// A failed load also sends this message, so the memo is refreshed either way; updateVCard
		// runs before mInited is set, so the first load never closes the screen, only later
		// reloads can.
		case MSG_LOAD_VCARD_COMPELETE:
			updateVCard();
			updateSwitch();
			mInited = true;
			break;
		case MSG_UPDATE:
			loadVCard(false);
			break;
		}
	}

	protected void updateSwitch() {
	}

	protected void loadVCard(boolean forceNetwork) {
		mVCard.load(this, mJid, forceNetwork, true, this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the blacklist box posts friend_type "2" and checking it posts "3"; the two
		// visibility boxes post "1" when checked and "0" when not.
		if (buttonView == check_add_to_blacklist) {
			type = "friend_type";
			if (isChecked) {
				value = "3";
			} else {
				value = "2";
			}
		} else if (buttonView == check_dont_her_watch) {
			type = "notread_my_cricles";
			if (isChecked) {
				value = "1";
			} else {
				value = "0";
			}
		} else if (buttonView == check_me_dont_watch) {
			type = "notread_his_cricles";
			if (isChecked) {
				value = "1";
			} else {
				value = "0";
			}
		}
		setSetting();

	}

	@Override
	public void onSuccess(YiXmppVCard vCard) {
		getHandler().sendEmptyMessage(MSG_LOAD_VCARD_COMPELETE);

	}

	@Override
	protected void onStart() {
		super.onStart();
		loadVCard(false);
	}

	@Override
	public void onFailed() {
		getHandler().sendEmptyMessage(MSG_LOAD_VCARD_COMPELETE);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mNativeReceiver);
		super.onDestroy();
	}

	protected void updateVCard() {
		if (mVCard.isExist()) {
			// After the first load, if the vCard is no longer verified and the JID is not the
			// current user's, the screen closes with RESULT_OK.
			if (!mVCard.verified() && mInited
					&& !mJid.equals(YiIMSDK.getInstance().getCurrentUserJid())) {
				setResult(RESULT_OK);
				finish();
			}
			// An empty or missing memo shows a fixed placeholder text instead.
			if (!TextUtils.isEmpty(mVCard.getMemo())) {

				tv_beizhu.setText(mVCard.getMemo());
			} else {
				tv_beizhu.setText("未设置");
			}
		}
	}

	private class NativeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					YiXmppConstant.NOTIFICATION_ON_ROSTER_UPDATED)) {
				// Roster broadcasts arriving within 200 ms of each other collapse into one reload,
				// since the pending message is removed before a new one is posted.
				getHandler().removeMessages(MSG_UPDATE);
				getHandler().sendEmptyMessageDelayed(MSG_UPDATE, 200);
			}
		}
	}
}
