/*
 * Callbacks for the contact roster, presence and subscription events, registered through
 * setRosterListener. Most methods pass a jid or a YiParamsExt map. handleRoster receives the whole
 * list, while the item methods report single adds, removals and updates. The two subscription
 * handlers return a boolean to the engine.
 */
package com.syrotra.yiim.sdk.core.listener;

import com.syrotra.yiim.sdk.util.YiParamsExt;

import java.util.List;

/**
 * xmpp core roster listener
 *
 */
public interface YiRosterListener {
	void handleRoster(List<YiParamsExt> rosterList);
	void handleSelfPresence(YiParamsExt entryelement, YiParamsExt item);
	void handleRosterError(YiParamsExt item);
	void handleRosterPresence(YiParamsExt entryElement, YiParamsExt item);
	void handleNonrosterPresence(int type);
	void handleItemAdded(String jid);
	void handleItemRemoved(String jid);
	void handleItemUpdated(String jid);
	/**
	 * The boolean return hands an answer for the request back to the native caller, unlike the
	 * void item callbacks.
	 */
	boolean handleSubscriptionRequest(String jid, String reqmsg);
	boolean handleUnsubscriptionRequest(String jid, String reqmsg);
	void handleItemSubscribed(String jid);
	void handleItemUnsubscribed(String jid);
}
