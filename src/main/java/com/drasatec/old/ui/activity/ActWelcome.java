/*
 * Splash screen that shows the welcome layout and waits one second. It then opens the main screen
 * if the stored isLogin flag is true, or the login/register screen otherwise, and finishes itself.
 */
package com.drasatec.old.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.dalvitec.support.common.YiCrashHandler;
import com.drasatec.R;
import com.drasatec.wzg.tools.Common;

public class ActWelcome extends Activity {
	boolean ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.fade_on, 0);// 淡入进入
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_welcome);
		ok = YiIMSDK.getInstance().authed();
		// The flag stored under isLogin is the value the delayed handler tests.
		ok = Common.getBooleanValue("isLogin");
		// The handler posts to the main thread's queue, and its single message, sent with a 1000
		// ms delay, triggers the redirect.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (ok) {
					startActivity(new Intent(ActWelcome.this, ActMain.class));
				}else{
					startActivity(new Intent(ActWelcome.this, ActLoginRegActivity.class));
				}
				finish();
			}
		}.sendEmptyMessageDelayed(0,1000);
	}
	

	private void jump() {
		startActivity(new Intent(this, ActMain.class));
	}


	@Override
	protected void onStart() {
		YiIMSDK.getInstance().updateNotification();
		super.onStart();
	}

	void readSipInfo() {
		YiCrashHandler.setUsername(Common.getUsername());
		Common.getPassword();
		Common.getSipAccount();
	}

	
}
