/*
 * Static bridge from Java to the native XMPP engine loaded from the core_jni library. Every method
 * is static and native, so connection, login, roster, room and setting state live on the native
 * side, not in Java fields. Callers configure the engine with the setters, drive it with calls
 * such as login, start and sendMessage, and read state back through the getters and boolean
 * queries. Events come back through the six listener objects passed to the set...Listener methods;
 * the In...Listener classes implement these and queue each callback onto the binder's executor.
 */
package com.syrotra.yiim.sdk.core;

import com.syrotra.yiim.sdk.core.listener.YiConnectionListener;
import com.syrotra.yiim.sdk.core.listener.YiCoreListener;
import com.syrotra.yiim.sdk.core.listener.YiMUCInvitationListener;
import com.syrotra.yiim.sdk.core.listener.YiMessageListener;
import com.syrotra.yiim.sdk.core.listener.YiMucRosterListener;
import com.syrotra.yiim.sdk.core.listener.YiRosterListener;
import com.syrotra.yiim.sdk.util.YiParamsExt;

import java.util.List;

/**
 * xmpp core
 *
 */
public class YiCore {
	static {
		// Runs once, when the class is first initialised, so every native method below can be
		// linked. If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the
		// class fails to initialise.
		System.loadLibrary("core_jni");
	}
	public static native boolean login(String jid, String password);
	public static native int start();
	public static native boolean authed();
	public static native boolean connected();
	/**
	 * The three no-argument receipt flags pair with setMsgReceipt, setMsgReceiptRequest and
	 * setMsgReceiptResponse below, and apply globally. The jid-taking queries after them pair with
	 * setMessageReceipt, which sets request and receive separately for one contact.
	 */
	public static native boolean msgReceipt();
	public static native boolean msgReceiptRequest();
	public static native boolean msgReceiptResponse();
	public static native boolean isMessageReceiptRequest(String jid);
	public static native boolean isMessageReceiptReceive(String jid);
	public static native void setMsgReceipt(boolean receipt);
	public static native void setMsgReceiptRequest(boolean request);
	public static native void setMsgReceiptResponse(boolean response);
	public static native void setMessageReceipt(String jid, boolean request, boolean receive);
	public static native void reLogin(boolean isConflict);
	/**
	 * Longitude and latitude cross the boundary as strings here and in requestNearBy. The paging
	 * values of requestNearBy and getCircle are strings as well, not ints.
	 */
	public static native void updateLBS(String jid, String lng, String lat);
	public static native void stop();
	public static native void restart();
	public static native int deleteCircle(String id);
	public static native int addCircle(String content);
	public static native int like(String id);
	public static native int unlike(String id);
	public static native int comment(String id, String cid, String content, String reply);
	public static native int deleteComment(String id, String replyId);
	public static native List<YiParamsExt> getCircle(String jid, String id, String limit, String start);
	public static native YiParamsExt getLBS(String jid);
	public static native List<YiParamsExt> requestNearBy(String lng, String lat, String mix, String limit, String offset);

    public static native void synchronizePrivateXml();
    /**
     * Each setter takes one of the listener interfaces in the listener package; InCoreListener,
     * InConnectionListener, InMessageListener, InMucInvitationListener and InMucRosterListener
     * implement five of them.
     */
    public static native void setCoreListener(YiCoreListener listener);
    public static native void setConnectionListener(YiConnectionListener listener);
    public static native void setMessageListener(YiMessageListener listener);
    public static native void setRosterListener(YiRosterListener listener);
    public static native void setMucInvitationListener(YiMUCInvitationListener listener);
    public static native void setMucRosterListener(YiMucRosterListener listener);
    // core setting
    public static native void setHost(String host);
    public static native void setPort(int port);
    public static native void setCurrentUserName(String userName);
    public static native void setCompression(boolean compress);
    public static native void setJidResource(String resource);
    public static native void setServerName(String serverName);
    public static native void setLicense(String license);
    /**
     * The level and its on/off flag are stored as a pair; isLogLevelOpened reads back the flag for
     * a single level.
     */
    public static native void setLogLevel(int level, boolean open);
    public static native String getHost();
    /**
     * InMucInvitationListener calls this to get an id for each message it inserts locally, so
     * those rows receive ids from the same source as engine-sent messages.
     */
    public static native String getMsgId();
    public static native int getPort();
    public static native String getCurrentUserName();
    public static native String getOS();
    public static native String getServerName();
    public static native String getJidResource();
    public static native String getLicense();
    public static native boolean isCompression();
    public static native boolean isLogLevelOpened(int level);
    // core message
    public static native String sendMessage(String id, String jid, int type, String body);
    public static native int sendPresence(String fromStatus, int type);
    public static native int sendSubscription(String jid, int type);

    public static native int register(String user, String pass, YiParamsExt params);
    public static native YiParamsExt loadVCard(String jid);
    public static native void storeVCard(YiParamsExt vcard, String ext);

    /*roster*/
    public static native void addFriend(String jid, String name, String group);
    public static native void removeFriend(String jid);
    public static native void removeGroup(String group);
    public static native void renameGroup(String oldGroup, String newGroup);
    public static native boolean online(String jid);
    public static native void moveToGroup(String jid, String group);
    public static native void setMemo(String jid, String memo); //备注
    /**
     * Roster, vCard and room data returned from the engine arrive as YiParamsExt maps, read by key
     * with getParam, getIntParam and getBooleanParam.
     */
    public static native YiParamsExt getRosterItem(String jid);
    public static native boolean isBlocked(String jid);
    public static native int removeBlockingItem(YiParamsExt listItem);
    public static native int addBlockingItem(YiParamsExt listItem);
    public static native boolean isAutoJoin(String jid);
    public static native void setAutoJoin(String room, boolean join);
    public static native void addConferenceItem(YiParamsExt roomItem);
    public static native void removeConferenceItem(YiParamsExt roomItem);
    public static native List<String> privacyList();

    /*room*/
    public static native int createRoom(String jid, String json, String password, String sysgrp);
    public static native int destroyRoom(String jid);
    public static native int joinRoom(String jid, String lastMsgTime, String groupName);
    /**
     * InMucRosterListener calls this last when a room is removed from the bookmark roster, after
     * the local room, conversation and message records are gone.
     */
    public static native void leaveRoom(String jid);
    public static native void invite(String jid, String users);
    public static native void deInvite(String jid, String users);
    public static native void moveRoomToGroup(String jid, String group);
    public static native void removeRoomGroup(String group);
    public static native void renameRoomGroup(String oldGroup, String newGroup);
    public static native YiParamsExt loadRoomInfo(String jid);
    public static native void registerInRoom(String jid);
    public static native void setAffiliation(String room, String user, String affiliation);
    public static native void agreeRegisterRoom(String jid, String username);
    public static native void disAgreeRegisterRoom(String jid, String username);
    public static native int configRoom(String jid, String json, String password);
    public static native boolean roomJoined(String jid);
    public static native boolean isOwnerInRoom(String jid);
    public static native List<YiParamsExt> getRoomMember(String jid);
    public static native List<String> getOnlineMember(String jid);
}
