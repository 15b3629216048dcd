/*
 * Callbacks for incoming messages and delivery receipts, registered through setMessageListener.
 */
package com.syrotra.yiim.sdk.core.listener;

import com.syrotra.yiim.sdk.util.YiParamsExt;

/**
 * xmpp core message listener
 *
 */
public interface YiMessageListener {
	void handleMessageReceipt(YiParamsExt item);
	void handleMessage(YiParamsExt message);
}
