/*
 * Joins an existing room given by roomInfo's JID and adds it to the local room table on success,
 * broadcasting a room update when tryInsert returns true. setRoomInfo must be called before
 * running, since roomInfo is dereferenced without a check.
 */
package com.syrotra.yiim.sdk.runnable.impl;

import android.content.Context;

import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.api.YiXmppListener;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppCmd;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppError;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.syrotra.yiim.sdk.core.YiCore;
import com.syrotra.yiim.sdk.dao.RoomDao;
import com.syrotra.yiim.sdk.runnable.InXmppRunnable;
import com.syrotra.yiim.sdk.util.InUtils;
import com.syrotra.yiim.sdk.xmpp.InXmppException;

import java.util.Calendar;

public class InJoinRoomRunnable extends InXmppRunnable {

	private YiXmppRoomInfo roomInfo;
	
	public InJoinRoomRunnable(Context context, YiXmppListener listener) {
		super(context, listener);
	}

	public YiXmppRoomInfo getRoomInfo() {
		return roomInfo;
	}

	public void setRoomInfo(YiXmppRoomInfo roomInfo) {
		this.roomInfo = roomInfo;
	}

	@Override
	public YiXmppResult execute(YiXmppResult result) {
		try{
			checkXmppServerStarted();
			String lastMsgTime = roomInfo.getLastMsgTime();
			// An empty last-message time falls back to the current time formatted by
			// formatXmppTime, so joinRoom is never given an empty time string.
			if(InUtils.isEmpty(lastMsgTime)){
				lastMsgTime = InUtils.formatXmppTime(Calendar.getInstance().getTime());
			}
			int ret = YiCore.joinRoom(roomInfo.getJid(), lastMsgTime, "");
			// Code 0 becomes success, 6 becomes item-not-found and any other code becomes unknown.
			// Unlike room creation, there is no already-exists case.
			switch (ret){
			case 0:
				result.error = YiXmppError.XMPP_ERR_SUCCESS;
				break;
			case 6:
				result.error = YiXmppError.XMPP_ERR_ITEM_NOT_FOUND;
				break;
			default:
				result.error = YiXmppError.XMPP_ERR_UNKNOWN;
				break;
			}
			
			if(result.error == YiXmppError.XMPP_ERR_SUCCESS){
				// Unlike create, autojoin, affiliation and system group all come from roomInfo
				// here instead of being fixed to owner and conference.
				if(RoomDao.getInstance().tryInsert(mContext, roomInfo.getJid(), roomInfo.getGroupName(), roomInfo.isAutojoin(), roomInfo.getAffiliation(), "", roomInfo.getSystemGroupName()) ){
					InUtils.broadcast(mContext, YiXmppConstant.NOTIFICATION_ON_ROOM_UPDATED, null);
				}
			}
			
		} catch(InXmppException e){
			result.error = e.getXmppError();
		} catch (Exception e) {
			result.obj = e.getMessage();
		}
		
		return result;
	}

	@Override
	protected YiXmppCmd getCmd() {
		return YiXmppCmd.XMPP_JOIN_ROOM;
	}
	
}
