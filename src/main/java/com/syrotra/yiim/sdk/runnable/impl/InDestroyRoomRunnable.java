/*
 * Destroys the room whose JID is in the "roomJid" parameter and, when the server reports success,
 * removes it from the SDK via removeRoom.
 */
package com.syrotra.yiim.sdk.runnable.impl;

import android.content.Context;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppListener;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppCmd;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppError;
import com.syrotra.yiim.sdk.core.YiCore;
import com.syrotra.yiim.sdk.runnable.InXmppRunnable;
import com.syrotra.yiim.sdk.xmpp.InXmppException;

public class InDestroyRoomRunnable extends InXmppRunnable {

	public InDestroyRoomRunnable(Context context, YiXmppListener listener) {
		super(context, listener);
	}

	@Override
	public YiXmppResult execute(YiXmppResult result) {
		try{
			checkXmppServerStarted();
			// "roomJid" must be set in the params before the runnable runs, and the same key is
			// read again for the removal below.
			int ret = YiCore.destroyRoom(getParam("roomJid"));
			// Code 0 becomes success, 1 becomes conflict, 6 becomes item-not-found and any other
			// code becomes unknown. Only success leads to removeRoom.
			switch (ret){
			case 0:
				result.error = YiXmppError.XMPP_ERR_SUCCESS;
				break;
			case 1:
				result.error = YiXmppError.XMPP_ERR_CONFLICT;
				break;
			case 6:
				result.error = YiXmppError.XMPP_ERR_ITEM_NOT_FOUND;
				break;
			default:
				result.error = YiXmppError.XMPP_ERR_UNKNOWN;
				break;
			}
			
			if(result.error == YiXmppError.XMPP_ERR_SUCCESS){
				YiIMSDK.getInstance().removeRoom(getParam("roomJid"));
			}
		} catch(InXmppException e){
			result.error = e.getXmppError();
		} catch(Exception e){
			result.obj = e.getMessage();
		}
		return result;
	}

	@Override
	protected YiXmppCmd getCmd() {
		return YiXmppCmd.XMPP_DESTROY_ROOM;
	}

}
