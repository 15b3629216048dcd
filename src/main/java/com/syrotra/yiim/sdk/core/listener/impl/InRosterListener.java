package com.syrotra.yiim.sdk.core.listener.impl;

import android.content.Context;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.syrotra.yiim.sdk.core.YiCore;
import com.syrotra.yiim.sdk.core.listener.YiRosterListener;
import com.syrotra.yiim.sdk.dao.ConversationDao;
import com.syrotra.yiim.sdk.dao.GroupDao;
import com.syrotra.yiim.sdk.dao.MessageDao;
import com.syrotra.yiim.sdk.dao.RosterDao;
import com.syrotra.yiim.sdk.dao.VCardDao;
import com.syrotra.yiim.sdk.service.YiXmppBinder;
import com.syrotra.yiim.sdk.util.InUtils;
import com.syrotra.yiim.sdk.util.YiParamsExt;
import com.syrotra.yiim.sdk.xmpp.InYiIMSDK;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Roster callbacks queue their work on the binder's executor instead of the calling thread.
 * Handlers that change the stored roster broadcast NOTIFICATION_ON_ROSTER_UPDATED afterwards.
 */
public class InRosterListener extends InCommonListener
	implements YiRosterListener{

	public InRosterListener(Context context, YiXmppBinder binder) {
		super(context, binder);
	}

	@Override
	public void handleItemAdded(final String jid) {
		this.mXmppBinder.execute(new Runnable() {
			
			@Override
			public void run() {
				// Fetch the vCard only when none is stored, so re-adding a contact does not load
				// it again.
				if (!VCardDao.getInstance().isVCardExists(
						InRosterListener.this.mContext, jid)) {
					InYiIMSDK.getInstance().coreLoadVCard(jid, new YiXmppVCard(), null);
				}
				YiParamsExt item = InYiIMSDK.getInstance().getRosterItem(jid);
				RosterDao.getInstance().insert(InRosterListener.this.mContext, item);
				InUtils.broadcast(InRosterListener.this.mContext, 
						YiXmppConstant.NOTIFICATION_ON_ROSTER_UPDATED, null);
			}
		});
	}

	@Override
	public void handleItemSubscribed(final String jid) {
		this.mXmppBinder.execute(new Runnable() {
			
			@Override
			public void run() {
				// Sets the request conversation's count to 0, or creates one if missing. The empty
				// subMsg leaves its stored text untouched.
				ConversationDao.getInstance().updateDealt(InRosterListener.this.mXmppBinder.getYiIMService(), 
						jid, YiXmppConstant.CONVERSATION_TYPE_REQUEST, "", 0);
				MessageDao.getInstance().insertMessage(InRosterListener.this.mContext, 
						YiCore.getMsgId(), YiXmppConstant.MESSAGE_SUBSCRIBED, 
						jid, YiIMSDK.getInstance().getCurrentUserJid(), 
						Calendar.getInstance().getTime());
			}
		});
	}

	@Override
	public void handleItemRemoved(final String jid) {
		this.mXmppBinder.execute(new Runnable() {
			
			@Override
			public void run() {
				RosterDao.getInstance().remove(InRosterListener.this.mContext, jid);
				InUtils.broadcast(InRosterListener.this.mContext, 
						YiXmppConstant.NOTIFICATION_ON_ROSTER_UPDATED, null);
			}
		});
	}

	@Override
	public void handleItemUpdated(final String jid) {
		this.mXmppBinder.execute(new Runnable() {
			
			@Override
			public void run() {
				YiParamsExt item = InYiIMSDK.getInstance().getRosterItem(jid);
				// Broadcast only when the server still knows the item and the stored row was
				// updated.
				if (null != item &&
						RosterDao.getInstance().updateRoster(InRosterListener.this.mContext, item)) {
					InUtils.broadcast(InRosterListener.this.mContext, 
							YiXmppConstant.NOTIFICATION_ON_ROSTER_UPDATED, null);
				}
			}
		});
	}

	@Override
	public void handleItemUnsubscribed(final String jid) {
		this.mXmppBinder.execute(new Runnable() {
			
			@Override
			public void run() {
				MessageDao.getInstance().insertMessage(InRosterListener.this.mContext, 
						YiCore.getMsgId(), YiXmppConstant.MESSAGE_UNSUBSCRIPTION, 
						jid, YiIMSDK.getInstance().getCurrentUserJid(), 
						Calendar.getInstance().getTime());
			}
		});
	}

	@Override
	public void handleRoster(final List<YiParamsExt> roster) {
		this.mXmppBinder.execute(new Runnable() {
			
			@Override
			public void run() {
				// A full roster replaces the stored one. Roster rows and friend groups are cleared
				// first, then every item is inserted again.
				RosterDao.getInstance().removeAll(InRosterListener.this.mContext);
				GroupDao.getInstance().removeAll(InRosterListener.this.mContext,
						YiXmppConstant.GROUP_FRIEND);
				
				Iterator<YiParamsExt> it = roster.iterator();
				while (it.hasNext()) {
					YiParamsExt item = it.next();
					RosterDao.getInstance().insert(InRosterListener.this.mContext, item);
					// As with a single add, a vCard is requested only for contacts without one
					// stored.
					if (!VCardDao.getInstance().isVCardExists(
							InRosterListener.this.mContext, item.getParam("jid"))) {
						InYiIMSDK.getInstance().coreLoadVCard(
								item.getParam("jid"), new YiXmppVCard(), null);
					}
				}
				
				InUtils.broadcast(InRosterListener.this.mContext, 
						YiXmppConstant.NOTIFICATION_ON_ROSTER_UPDATED, null);
			}
		});
	}

	@Override
	public void handleRosterError(YiParamsExt iq) {
	}

	@Override
	public void handleRosterPresence(final YiParamsExt item, 
			final YiParamsExt params) {
		this.mXmppBinder.execute(new Runnable() {
			
			@Override
			public void run() {
				// The presence value comes from params, but the row is matched by the item's jid.
				RosterDao.getInstance().updatePresence(InRosterListener.this.mContext, 
						params.getIntParam("presence"), item.getParam("jid"));
			}
		});
	}

	@Override
	public void handleSelfPresence(YiParamsExt item, YiParamsExt params) {
	}

	@Override
	public void handleNonrosterPresence(int presence) {
	}

	@Override
	public boolean handleSubscriptionRequest(final String jid, String msg) {
		this.mXmppBinder.execute(new Runnable() {

			@Override
			public void run() {
				// Creates the request conversation with count 1, or increments it. accDealt caps
				// requests at 1, so repeated requests never raise it above 1.
				ConversationDao.getInstance().tryInsert(InRosterListener.this.mContext,
						jid, YiXmppConstant.CONVERSATION_TYPE_REQUEST, null);
				Map<String, String> params = new HashMap<String, String>();
				params.put("sender", jid);
				InUtils.broadcast(InRosterListener.this.mContext, 
						YiXmppConstant.NOTIFICATION_ON_MESSAGE_RECEIVED, params);
			}
		});
		// Returns false right away; the conversation update and broadcast run later on the
		// executor.
		return false;
	}

	@Override
	public boolean handleUnsubscriptionRequest(String jid, String msg) {
		return false;
	}

}
