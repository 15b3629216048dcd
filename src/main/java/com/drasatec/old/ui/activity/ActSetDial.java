/*
 * Lets the user choose how calls are placed and toggle three call sounds, reading and writing each
 * setting on the stored YiUserInfo. initViews looks up the widgets, initDatas copies the saved
 * values into them, and installListeners makes this activity the listener for the radio group and
 * the three switches. Every change is written back and persisted at once. Turning the call ring on
 * also starts MusicService, which stopMusic or onDestroy stops again.
 */
package com.drasatec.old.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.drasatec.R;
import com.drasatec.old.common.CheckSwitchButton;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.entity.CallWay;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.wzg.AppUtils;
import com.drasatec.wzg.call.MusicService;

/**
 * 接打设置
 */
public class ActSetDial extends CustomTitleActivity implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
	RadioGroup rgCallWay;
	CheckSwitchButton ringOnCall, ringOnDial, vibrateOnDial;
	/**
	 * Intent of the MusicService started from this screen, kept so stopMusic can stop that same
	 * service; null when none is running from here.
	 */
	Intent callMusic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_set_dial);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void handleMessage_(Message msg){
	}

	@Override
	protected void onUIXmppResponse(YiXmppResult result) {
	}

	@Override
	protected void initViews() {
		rgCallWay = (RadioGroup) findViewById(R.id.rgCallWay);
		ringOnCall = (CheckSwitchButton) findViewById(R.id.ringOnCall);
		ringOnDial = (CheckSwitchButton) findViewById(R.id.ringOnDial);
		vibrateOnDial = (CheckSwitchButton) findViewById(R.id.vibrateOnDial);

	}

	@Override
	protected void initDatas() {
		YiUserInfo info = YiUserInfo.getUserInfo(this);
		if (null != info) {
			ringOnCall.setChecked(info.isRingOnCall(), false);
			ringOnDial.setChecked(info.isRingOnDial(), false);
			vibrateOnDial.setChecked(info.isVibrateOnDial(), false);

			// Each radio button carries a CallWay name in its content description. The first child
			// whose description equals the saved way is checked, buttons without a description are
			// skipped, and if none match, nothing is checked here.
			for (int i = 0; i < rgCallWay.getChildCount(); i++) {
				View v = rgCallWay.getChildAt(i);
				CharSequence cs = v.getContentDescription();
				if (null != cs && cs.toString().equals(info.getCallWay().toString())) {
					rgCallWay.check(v.getId());
					break;
				}
			}
		}

	}

	@Override
	protected void installListeners() {
		rgCallWay.setOnCheckedChangeListener(this);
		for (int id : new int[]{R.id.ringOnCall, R.id.ringOnDial, R.id.vibrateOnDial}) {
			((CompoundButton) findViewById(id)).setOnCheckedChangeListener(this);
		}
	}

	@Override
	protected void uninstallListeners() {

	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		YiUserInfo info = YiUserInfo.getUserInfo(this);
		if (null != info) {
			// Switching a feature on also previews it: ring on call starts the music service, ring
			// on dial plays a tone and vibrate on dial vibrates briefly.
			switch (btn.getId()) {
			case R.id.ringOnCall:
				if (isChecked) {
					callMusic = new Intent(this, MusicService.class);
					startService(callMusic);
				} else {
					stopMusic();
				}
				info.setRingOnCall(isChecked);
				break;
			case R.id.ringOnDial:
				if (isChecked) {
					AppUtils.playTone(0);
				}
				info.setRingOnDial(isChecked);
				break;
			case R.id.vibrateOnDial:
				if (isChecked) {
					AppUtils.vibrate(100L);
				}
				info.setVibrateOnDial(isChecked);
				break;
			default:
				break;
			}
			// Runs after the switch, so the record is persisted even for an id that matches no
			// case.
			info.persist(this);
		}
	}

	void stopMusic() {
		if (null != callMusic) {
			stopService(callMusic);
			callMusic = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the ring preview so it does not keep playing after the screen closes.
		stopMusic();
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button back to a CallWay through its content description. An empty
		// description ends the method without saving.
		for (int i = 0; i < rgCallWay.getChildCount(); i++) {
			View v = rgCallWay.getChildAt(i);
			if (checkedId == v.getId()) {
				String key = v.getContentDescription().toString();
				if (AppUtils.isEmpty(key)) {
					return;
				}

				for (CallWay way : CallWay.values()) {
					if (key.equals(way.toString())) {

						YiUserInfo info = YiUserInfo.getUserInfo(this);
						if (null != info) {
							info.setCallWay(way);
							info.persist(this);
							break;
						}
						return;
					}
				}
			}
		}
	}
}
