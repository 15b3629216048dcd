package com.syrotra.yiim.sdk.service;

import android.content.Intent;
import android.os.IBinder;

import com.dalvitec.support.service.YiLocalService;

/**
 * The background service of the XMPP core: one binder for the process, whose constructor
 * registers the core's listeners.
 */
public class YiXmppService extends YiLocalService {
	private YiXmppBinder mBinder;

	@Override
	public void onCreate() {
		super.onCreate();
		mBinder = new YiXmppBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
