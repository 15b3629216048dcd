/*
 * Base class that holds the Context and YiXmppBinder used by every listener implementation.
 * Subclasses queue work with mXmppBinder.execute and pass mContext to DAO and broadcast calls.
 */
package com.syrotra.yiim.sdk.core.listener.impl;

import android.content.Context;

import com.syrotra.yiim.sdk.service.YiXmppBinder;

public class InCommonListener {
	protected Context mContext;
	protected YiXmppBinder mXmppBinder;
	public InCommonListener(Context context, YiXmppBinder binder) {
		mContext = context;
		mXmppBinder = binder;
	}

}
