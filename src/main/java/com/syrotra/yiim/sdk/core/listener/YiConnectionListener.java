/*
 * Callback contract for connection events that the native engine reports through
 * setConnectionListener.
 */
package com.syrotra.yiim.sdk.core.listener;

import com.syrotra.yiim.sdk.util.YiParamsExt;

/**
 * xmpp core connection listener
 *
 */
public interface YiConnectionListener {
	void onDisconnect(int reason);
	void onConnect();
	/**
	 * InConnectionListener answers true without reading the item.
	 */
	boolean onTLSConnect(YiParamsExt listItem);
}
