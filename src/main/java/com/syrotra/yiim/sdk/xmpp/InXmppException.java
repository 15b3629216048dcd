/*
 * Checked exception carrying a YiXmppError, whose string form also becomes the exception message.
 */
package com.syrotra.yiim.sdk.xmpp;

import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppError;

public class InXmppException extends Exception {
	private YiXmppError xmppError;

	public InXmppException(YiXmppError err) {
		super(err.toString());
		xmppError = err;
	}

	public YiXmppError getXmppError() {
		return xmppError;
	}
}
