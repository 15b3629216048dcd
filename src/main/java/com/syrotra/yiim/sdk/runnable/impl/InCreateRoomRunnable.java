/*
 * Creates a conference room through YiCore and, on success, records it locally. execute() needs
 * roomInfo set via setRoomInfo first; a null roomInfo throws inside the try and is reported only
 * through result.obj.
 */
package com.syrotra.yiim.sdk.runnable.impl;

import android.content.Context;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.api.YiXmppListener;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppCmd;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppError;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.syrotra.yiim.sdk.core.YiCore;
import com.syrotra.yiim.sdk.dao.RoomDao;
import com.syrotra.yiim.sdk.dao.RoomInfoDao;
import com.syrotra.yiim.sdk.runnable.InXmppRunnable;
import com.syrotra.yiim.sdk.util.InBase32;
import com.syrotra.yiim.sdk.util.InUtils;
import com.syrotra.yiim.sdk.xmpp.InXmppException;

public class InCreateRoomRunnable extends InXmppRunnable {

	private YiXmppRoomInfo roomInfo;
	
	public InCreateRoomRunnable(Context context, YiXmppListener listener) {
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
			String jid = roomInfo.getJid();
			// With no jid given, one is built as "<Base32 of the UTF-8 room
			// name>@conference.<server name>", so the local part is Base32 text rather than the
			// raw name.
			if(InUtils.isEmpty(jid)){
				jid = String.format("%s@conference.%s", InBase32.encode(roomInfo.getName().getBytes("UTF-8")),
						YiIMSDK.getInstance().getServerName());
			}
			// Code 0 becomes success, 1 becomes already-exists and any other code becomes unknown.
			int ret = YiCore.createRoom(jid, roomInfo.toJsonString(), "", YiXmppConstant.SYSGRP_CONFERENCE);
			switch (ret){
			case 0:
				result.error = YiXmppError.XMPP_ERR_SUCCESS;
				break;
			case 1:
				result.error = YiXmppError.XMPP_ERR_ITEM_ALREADY_EXIST;
				break;
			default:
				result.error = YiXmppError.XMPP_ERR_UNKNOWN;
				break;
			}
			
			if(result.error == YiXmppError.XMPP_ERR_SUCCESS){
				// The creator is stored as owner with autojoin true. The update notification is
				// sent only when tryInsert returns true, while room info is written either way
				// after a successful create.
				if(RoomDao.getInstance().tryInsert(mContext, jid, roomInfo.getGroupName(), true, YiXmppConstant.AFFILIATION_OWNER, "", YiXmppConstant.SYSGRP_CONFERENCE)){
					InUtils.broadcast(mContext, YiXmppConstant.NOTIFICATION_ON_ROOM_UPDATED, null);
				}
				
				RoomInfoDao.getInstance().updateRoomInfo(mContext, roomInfo, jid);
			}
		} catch(InXmppException e){
			result.error = e.getXmppError();
		} catch(Exception e){
			// Other exceptions, such as one from getBytes or a null field, leave error as the
			// result was created and put only the message into obj.
			result.obj = e.getMessage();
		}
		
		return result;
	}

	@Override
	protected YiXmppCmd getCmd() {
		return YiXmppCmd.XMPP_CREATE_ROOM;
	}

}
