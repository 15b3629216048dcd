/*
 * Callbacks for room destruction and login conflict, registered through setCoreListener.
 */
package com.syrotra.yiim.sdk.core.listener;

/**
 * xmpp core listener
 *
 */
public interface YiCoreListener {
	void handleMUCRoomDestroyed(String jid);
	/**
	 * InCoreListener returns true at once and queues the delegate call.
	 */
	boolean handleConflict();
}
