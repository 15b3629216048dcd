/*
 * Shows message settings: a switch for joining rooms automatically and two entries that open the
 * message receipt and message notification screens. The switch is loaded from the stored
 * YiUserInfo. Each toggle writes the new value to that record and to the YiIMSDK singleton, then
 * persists the record.
 */
package com.drasatec.old.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.drasatec.R;
import com.drasatec.old.common.CheckSwitchButton;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.old.ui.me.ActNewsNotify;
import com.drasatec.old.ui.me.MsgReceiptActivity;

public class ActSetNews extends CustomTitleActivity implements CompoundButton.OnCheckedChangeListener {
	private CheckSwitchButton switchAutoJoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_set_news);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void handleMessage_(Message msg) {
	}

	@Override
	protected void onUIXmppResponse(YiXmppResult result) {
	}

	@Override
	protected void initViews() {
		switchAutoJoin = (CheckSwitchButton) findViewById(R.id.setRoomAutojoin);
	}

	@Override
	protected void initDatas() {
		YiUserInfo userInfo = YiUserInfo.getUserInfo(this);
		if (null != userInfo) {
			switchAutoJoin.setChecked(userInfo.isAutoJoin(),true);
		}
	}

	@Override
	protected void installListeners() {
		switchAutoJoin.setOnCheckedChangeListener(this);
	}

	@Override
	protected void uninstallListeners() {
	}

	/**
	 * Public with one View parameter, the form Android needs for click handlers named in a layout.
	 */
	public void onMsgReceiptClick(View v) {
		startActivity(new Intent(this, MsgReceiptActivity.class));
	}

	public void onMsgTipClick(View v) {
		startActivity(new Intent(this, ActNewsNotify.class));
	}

	@Override
	public void onCheckedChanged(CompoundButton  button, boolean isChecked) {
		if (button == switchAutoJoin) {
			YiUserInfo userInfo = YiUserInfo.getUserInfo(this);
			if (null != userInfo) {
				// The value goes both to the stored record and to the SDK, then the record is
				// persisted. Nothing is changed when no user info exists.
				userInfo.setAutoJoin(switchAutoJoin.isChecked());
				YiIMSDK.getInstance().setAutoJoinRoom(switchAutoJoin.isChecked());
				userInfo.persist(this);
			}
		}
	}
}
