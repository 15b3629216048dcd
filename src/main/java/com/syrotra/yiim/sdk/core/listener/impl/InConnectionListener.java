/*
 * Forwards connection events from the native engine to the SDK's connection delegate. onConnect
 * and onDisconnect return straight away and queue the delegate call on the binder's executor. The
 * delegate is looked up and null-checked only when the queued task runs, so a delegate set or
 * cleared in between takes effect. onTLSConnect answers synchronously on the caller's thread.
 */
package com.syrotra.yiim.sdk.core.listener.impl;

import android.content.Context;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.core.listener.YiConnectionListener;
import com.syrotra.yiim.sdk.service.YiXmppBinder;
import com.syrotra.yiim.sdk.util.YiParamsExt;

public class InConnectionListener extends InCommonListener implements YiConnectionListener {

	public InConnectionListener(Context context, YiXmppBinder binder) {
		super(context, binder);
	}

	@Override
	public boolean onTLSConnect(YiParamsExt listItem) {
		// Accepts every TLS connection; listItem is ignored.
		return true;
	}

	@Override
	public void onDisconnect(int reason) {
		mXmppBinder.execute(new Runnable() {

			@Override
			public void run() {
				// The delegate's onDisconnect takes no argument, so the reason code is not passed
				// on.
				if(YiIMSDK.getInstance().getConntectionDelegate() != null) {
					YiIMSDK.getInstance().getConntectionDelegate().onDisconnect();
				}
			}
		});
	}

	@Override
	public void onConnect() {
		mXmppBinder.execute(new Runnable() {

			@Override
			public void run() {
				if(YiIMSDK.getInstance().getConntectionDelegate() != null) {
					YiIMSDK.getInstance().getConntectionDelegate().onConnect();
				}
			}
		});

	}


}
