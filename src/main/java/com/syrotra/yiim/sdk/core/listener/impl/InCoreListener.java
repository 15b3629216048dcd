/*
 * Handles room-destroyed and login-conflict events from the native engine by queuing work on the
 * binder's executor. A destroyed room is removed through YiIMSDK. A conflict is passed to the
 * connection delegate, if one is set when the task runs.
 */
package com.syrotra.yiim.sdk.core.listener.impl;

import android.content.Context;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.core.listener.YiCoreListener;
import com.syrotra.yiim.sdk.service.YiXmppBinder;

public class InCoreListener extends InCommonListener implements YiCoreListener {

	public InCoreListener(Context context, YiXmppBinder binder) {
		super(context, binder);
	}

	@Override
	public void handleMUCRoomDestroyed(final String jid) {
		mXmppBinder.execute(new Runnable() {

			@Override
			public void run() {
				YiIMSDK.getInstance().removeRoom(jid);
			}
		});
	}

	@Override
	public boolean handleConflict() {
		mXmppBinder.execute(new Runnable() {

			@Override
			public void run() {
				if (YiIMSDK.getInstance().getConntectionDelegate() != null) {
					YiIMSDK.getInstance().getConntectionDelegate().onConflict();
				}
			}
		});
        // Returns true to the native caller at once, before the queued onConflict runs.
        return true;
	}

}
