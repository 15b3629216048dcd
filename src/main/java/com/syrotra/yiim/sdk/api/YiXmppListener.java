/*
 * Callback that receives a YiXmppResult for each XMPP operation.
 */
package com.syrotra.yiim.sdk.api;

public interface YiXmppListener {
	public void onXmppResonpse(YiXmppResult result);
}
