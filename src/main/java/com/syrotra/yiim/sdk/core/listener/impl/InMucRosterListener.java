/*
 * Keeps the local room tables in step with the room bookmark roster pushed by the native engine,
 * each change running as a task on the binder's executor. A full list replaces all stored rooms
 * and room groups, then fetches info for rooms with none cached and re-initialises rooms. A single
 * update stores the room, builds its info with a last-message time, joins it unless the
 * affiliation is "none", and broadcasts the change. A removal deletes the room's row, conversation
 * and messages locally, then leaves the room in the engine.
 */
package com.syrotra.yiim.sdk.core.listener.impl;

import android.content.Context;
import android.database.Cursor;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.syrotra.yiim.sdk.core.YiCore;
import com.syrotra.yiim.sdk.core.listener.YiMucRosterListener;
import com.syrotra.yiim.sdk.dao.GroupDao;
import com.syrotra.yiim.sdk.dao.RoomDao;
import com.syrotra.yiim.sdk.dao.RoomInfoDao;
import com.syrotra.yiim.sdk.service.YiXmppBinder;
import com.syrotra.yiim.sdk.util.InUtils;
import com.syrotra.yiim.sdk.util.YiParamsExt;
import com.syrotra.yiim.sdk.xmpp.InYiIMSDK;

import java.util.Calendar;
import java.util.List;

public class InMucRosterListener extends InCommonListener implements YiMucRosterListener {

	public InMucRosterListener(Context context, YiXmppBinder binder) {
		super(context, binder);
	}

	@Override
	public void handleMucRoster(final List<YiParamsExt> list) {
		mXmppBinder.execute(new Runnable() {

			@Override
			public void run() {
				// Clears first so the list is authoritative: rooms missing from it are dropped,
				// and an empty list leaves no rooms stored.
				RoomDao.getInstance().removeAll(mContext);
				GroupDao.getInstance().removeAll(mContext, YiXmppConstant.GROUP_ROOM);
				for(YiParamsExt item :list) {
					RoomDao.getInstance().tryInsert(mContext, item.getParam("jid"), item.getParam("group"), item.getBooleanParam("autojoin"), item.getParam("affiliation"), item.getParam("nick"), item.getParam("sysgrp"));
					// Room info is requested only for rooms with nothing cached, so a resync does
					// not reload every room.
					if(!RoomInfoDao.getInstance().isRoomInfoExists(mContext, item.getParam("jid"))) {
						InYiIMSDK.getInstance().coreLoadRoomInfo(item.getParam("jid"), new YiXmppRoomInfo(), null);
					}
				}
				// The update broadcast is sent before initRooms, once all rows for the new list
				// have been written.
				InUtils.broadcast(mContext, YiXmppConstant.NOTIFICATION_ON_ROOM_UPDATED, null);
				InYiIMSDK.getInstance().initRooms();
			}
		});
	}

	@Override
	public void handleMucRosterUpdated(final YiParamsExt item) {
		mXmppBinder.execute(new Runnable() {

			@Override
			public void run() {
				RoomDao.getInstance().tryInsert(mContext, item.getParam("jid"), item.getParam("group"), item.getBooleanParam("autojoin"), item.getParam("affiliation"), item.getParam("nick"), item.getParam("sysgrp"));
				YiXmppRoomInfo roomInfo = new YiXmppRoomInfo();
				roomInfo.setJid(item.getParam("jid"));
				roomInfo.setGroupName(item.getParam("group"));
				roomInfo.setAutojoin(item.getBooleanParam("autojoin"));
				roomInfo.setSystemGroupName(item.getParam("sysgrp"));
				roomInfo.setAffiliation(item.getParam("affiliation"));
				Cursor cursor = null;
				try {
					cursor = RoomDao.getInstance().roomExtraWith(mXmppBinder.getYiIMService(), item.getParam("jid"));
					// Exactly one extra row means the room has history, and its fourth column
					// (index 3) supplies the last-message time. No row, or more than one, falls
					// back to the current time in XMPP format.
					if (cursor != null && cursor.getCount() == 1) {
						cursor.moveToFirst();
						roomInfo.setLastMsgTime(cursor.getString(3));
					} else {
						roomInfo.setLastMsgTime(InUtils.formatXmppTime(Calendar.getInstance().getTime()));
					}
				} catch (Exception e) {
					
				} finally {
					// The cursor is closed whether or not the query threw. An exception before
					// setLastMsgTime leaves the time unset here, and the room is still joined
					// below.
					if (cursor != null) {
						cursor.close();
					}
				}
				// Any affiliation other than "none", null included, leads to a join, since
				// "none".equals(null) is false.
				if(!"none".equals(roomInfo.getAffiliation())) {
					YiIMSDK.getInstance().joinRoom(roomInfo, null);
				}
				InUtils.broadcast(mContext, YiXmppConstant.NOTIFICATION_ON_ROOM_UPDATED, null);
			}
		});
	}

	@Override
	public void handleMucRosterRemoved(final YiParamsExt item) {
		mXmppBinder.execute(new Runnable() {

			@Override
			public void run() {
				String roomJid = item.getParam("jid");
				// Local records are deleted before YiCore.leaveRoom, so the room, its conversation
				// and its messages are gone by the time the engine leaves it.
				RoomDao.getInstance().remove(mXmppBinder.getYiIMService(), roomJid); // remove room
				YiIMSDK.getInstance().removeConversation(roomJid, YiXmppConstant.CONVERSATION_TYPE_RECORD); // remove conversation
				YiIMSDK.getInstance().removeMessage(roomJid);// remove all messages
				YiCore.leaveRoom(roomJid); // leave room
			}
		});
	}

}
