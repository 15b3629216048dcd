/*
 * Exposes the XMPP service's operations to bound clients: each public call either answers from the
 * static YiCore connection state or builds a command runnable through InXmppRunnableFactory,
 * attaches its parameters and hands it to the inherited execute(Runnable). Results reach the
 * caller only through the YiXmppListener, via responseSuccess, responseException or the runnable
 * itself. The constructor also registers this binder's listeners with YiCore, so incoming
 * messages, roster and connection events are routed back through the same service and binder.
 */
package com.syrotra.yiim.sdk.service;

import android.net.Uri;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.api.YiXmppListener;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppCmd;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppError;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.syrotra.yiim.sdk.core.YiCore;
import com.syrotra.yiim.sdk.core.listener.impl.InConnectionListener;
import com.syrotra.yiim.sdk.core.listener.impl.InCoreListener;
import com.syrotra.yiim.sdk.core.listener.impl.InMessageListener;
import com.syrotra.yiim.sdk.core.listener.impl.InMucInvitationListener;
import com.syrotra.yiim.sdk.core.listener.impl.InMucRosterListener;
import com.syrotra.yiim.sdk.core.listener.impl.InRosterListener;
import com.syrotra.yiim.sdk.dao.RoomDao;
import com.syrotra.yiim.sdk.runnable.InXmppRunnable;
import com.syrotra.yiim.sdk.runnable.InXmppRunnableFactory;
import com.syrotra.yiim.sdk.runnable.impl.InCreateRoomRunnable;
import com.syrotra.yiim.sdk.runnable.impl.InJoinRoomRunnable;
import com.syrotra.yiim.sdk.runnable.impl.InRegisterRunnable;
import com.dalvitec.support.service.YiLocalService;

import java.util.List;

/**
 * Command methods never throw to the caller: factory, cast or parameter failures are caught and
 * turned into a listener response, or dropped when the listener is null.
 */
public class YiXmppBinder extends YiLocalService.YiLocalServiceBinder {
	public YiXmppBinder(YiLocalService service) {
		super(service);
		initListeners();
	}

	/**
	 * Cast to YiXmppService; the binder expects to be constructed with that service type.
	 */
	public YiXmppService getYiIMService() {
		return (YiXmppService) mService.get();
	}

	/**
	 * Only what and obj are set here, with obj holding the exception message; error is left as the
	 * new result object has it.
	 */
	protected void responseException(YiXmppCmd cmd, YiXmppListener listener,
			Exception e) {
		if (null != listener) {
			YiXmppResult result = new YiXmppResult();
			result.what = cmd;
			result.obj = e.getMessage();
			listener.onXmppResonpse(result);
		}
	}

	protected void responseSuccess(YiXmppCmd cmd, YiXmppListener listener) {
		if (null == listener)
			return;

		YiXmppResult result = new YiXmppResult();
		result.what = cmd;
		result.error = YiXmppError.XMPP_ERR_SUCCESS;
		listener.onXmppResonpse(result);
	}

	/**
	 * Shared path for commands that need no parameters, such as connect and disconnect.
	 */
	protected void execute(YiXmppCmd cmd, YiXmppListener listener) {
		try {
			execute(InXmppRunnableFactory.createXmppRunnable(getYiIMService(),
					cmd, listener));
		} catch (Exception e) {
			responseException(cmd, listener, e);
		}
	}

	public boolean isStarted() {
		return YiCore.connected();
	}

	public boolean isAuthed() {
		return YiCore.connected() && YiCore.authed();
	}

	public void updateNotification() {
	}

	public void scheduleAutoLogin() {
	}

	/**
	 * Runs on the binder's executor; every room the local database lists as owned plus the current
	 * user's own jid gets the same position, with the doubles sent as text, so 116.4 becomes
	 * "116.4".
	 */
	public void updateLBS(final double lng, final double lat) {
		execute(new Runnable() {

			@Override
			public void run() {
				List<String> jids = RoomDao.getInstance().getAllOwnerRoom(
						getYiIMService());
				// Appends to the list the DAO returned, so the user's jid is sent last.
				jids.add(YiIMSDK.getInstance().getCurrentUserJid());
				for (String jid : jids) {
					YiCore.updateLBS(jid, String.valueOf(lng),
							String.valueOf(lat));
				}
			}
		});
	}

	/**
	 * Called from the constructor after super(service), so each listener gets the service through
	 * getYiIMService and a reference back to this binder.
	 */
	public void initListeners() {
		YiCore.setMessageListener(new InMessageListener(getYiIMService(), this));
		YiCore.setMucRosterListener(new InMucRosterListener(getYiIMService(),
				this));
		YiCore.setConnectionListener(new InConnectionListener(getYiIMService(),
				this));
		YiCore.setCoreListener(new InCoreListener(getYiIMService(), this));
		YiCore.setMucInvitationListener(new InMucInvitationListener(
				getYiIMService(), this));
		YiCore.setRosterListener(new InRosterListener(getYiIMService(), this));
	}

	public void startXmppServer(YiXmppListener listener) {
		// Connected but not yet authenticated counts as already started and is answered at once;
		// not connected, or connected and authenticated, both run the connect command.
		if (isStarted() && !isAuthed()) {
			responseSuccess(YiXmppCmd.XMPP_CONNECT, listener);
		} else {
			execute(YiXmppCmd.XMPP_CONNECT, listener);
		}
	}

	public void stopXmppServer(YiXmppListener listener) {
		execute(YiXmppCmd.XMPP_DISCONNECT, listener);
	}

	/**
	 * The three values travel to the login runnable as named parameters; initAfterLogin is passed
	 * through as a boolean.
	 */
	public void login(String username, String password,
			boolean initAfterLogin, YiXmppListener listener) {
		try {
			InXmppRunnable runnable = InXmppRunnableFactory.createXmppRunnable(
					getYiIMService(), YiXmppCmd.XMPP_LOGIN, listener);

			runnable.addParam(YiXmppConstant.KEY_USERNAME, username);
			runnable.addParam(YiXmppConstant.KEY_PASSWORD, password);
			runnable.addParam(YiXmppConstant.KEY_INITAFTER_LOGIN, initAfterLogin);
			execute(runnable);
		} catch (Exception e) {
			responseException(YiXmppCmd.XMPP_LOGIN, listener, e);
		}
	}

	public void registerUser(String username, String passwd,
			YiXmppVCard vcard, YiXmppListener listener) {
		try {
			// The factory result is cast for setVCard, so a runnable of another type ends in a
			// ClassCastException that is reported as an XMPP_REGISTER failure.
			InRegisterRunnable runnable = (InRegisterRunnable) InXmppRunnableFactory
					.createXmppRunnable(getYiIMService(),
							YiXmppCmd.XMPP_REGISTER, listener);

			runnable.addParam(YiXmppConstant.KEY_USERNAME, username);
			runnable.addParam(YiXmppConstant.KEY_PASSWORD, passwd);
			runnable.setVCard(vcard);
			execute(runnable);
		} catch (Exception e) {
			responseException(YiXmppCmd.XMPP_REGISTER, listener, e);
		}
	}

	public void createRoom(YiXmppRoomInfo roomInfo, YiXmppListener listener) {
		try {
			InXmppRunnable runnable = InXmppRunnableFactory.createXmppRunnable(
					getYiIMService(), YiXmppCmd.XMPP_CREATE_ROOM, listener);
			((InCreateRoomRunnable) runnable).setRoomInfo(roomInfo);
			execute(runnable);
		} catch (Exception e) {
			responseException(YiXmppCmd.XMPP_CREATE_ROOM, listener, e);
		}
	}

	public void joinRoom(YiXmppRoomInfo roomInfo, YiXmppListener listener) {
		try {
			InXmppRunnable runnable = InXmppRunnableFactory.createXmppRunnable(
					getYiIMService(), YiXmppCmd.XMPP_JOIN_ROOM, listener);
			((InJoinRoomRunnable) runnable).setRoomInfo(roomInfo);
			execute(runnable);
		} catch (Exception e) {
			responseException(YiXmppCmd.XMPP_JOIN_ROOM, listener, e);
		}
	}

	public void destroyRoom(String roomJid, YiXmppListener listener) {
		try {
			InXmppRunnable runnable = InXmppRunnableFactory.createXmppRunnable(
					getYiIMService(), YiXmppCmd.XMPP_DESTROY_ROOM, listener);
			// Uses the literal key "roomJid" rather than a YiXmppConstant key, so the destroy
			// runnable must read that same string.
			runnable.addParam("roomJid", roomJid);
			execute(runnable);
		} catch (Exception e) {
			responseException(YiXmppCmd.XMPP_DESTROY_ROOM, listener, e);
		}
	}

	public void sendFile(String receiver, Uri uri, int maxWidth, int maxHeight) {
	}

	/**
	 * Loads the stored message by its id and resends it with the same id to the given receiver.
	 */
	public void resend(String msgId, String receiver) {
		YiIMSDK.getInstance().resendMessage(msgId,
				YiIMSDK.getInstance().messageFromLocal(msgId), receiver);
	}

}
