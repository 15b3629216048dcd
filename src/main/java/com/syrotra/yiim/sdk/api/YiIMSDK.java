/*
 * A singleton facade over the XMPP core, the background service binder and the local
 * content-provider DAOs. Connection settings are written straight into YiCore's static
 * configuration, so this object keeps no copy of them. Roster, room, conversation and message
 * methods read and write local tables through the binder's service, which they use as the Android
 * context. They also call YiCore for the server side of the same change. setBackgroundService must
 * run before any method that touches xmppBinder. Outgoing chat messages get a YiCore id, are
 * stored locally, and then sent under that same id.
 */
package com.syrotra.yiim.sdk.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.syrotra.yiim.sdk.core.YiCore;
import com.syrotra.yiim.sdk.dao.ConversationDao;
import com.syrotra.yiim.sdk.dao.GroupDao;
import com.syrotra.yiim.sdk.dao.MessageDao;
import com.syrotra.yiim.sdk.dao.RoomDao;
import com.syrotra.yiim.sdk.dao.RosterDao;
import com.syrotra.yiim.sdk.provider.YiGroupColumns;
import com.syrotra.yiim.sdk.provider.YiMessageColumns;
import com.syrotra.yiim.sdk.provider.YiRoomColumns;
import com.syrotra.yiim.sdk.provider.YiRosterColumns;
import com.syrotra.yiim.sdk.service.YiXmppBinder;
import com.syrotra.yiim.sdk.util.InBase32;
import com.syrotra.yiim.sdk.util.InUtils;
import com.syrotra.yiim.sdk.util.YiParamsExt;
import com.syrotra.yiim.sdk.xmpp.InYiIMSDK;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One instance holds the binder, the delegates and the active jid; all protocol settings go
 * through to YiCore.
 */
public class YiIMSDK {

    /**
     * Filled on the first getInstance call; every later call returns this same object.
     */
    private static YiIMSDK mInstance;

    /**
     * Null until setBackgroundService runs. Most DAO-backed methods dereference it without a
     * check, so they need the service to be set first.
     */
    private YiXmppBinder    xmppBinder;

    /**
     * Defaults to true. It is only stored and read back through isAutoJoinRoom; nothing in this
     * class acts on it.
     */
    private boolean         mAutoJoinRoom = true;
    /**
     * Plain holder: setActiveJid stores it and getActiveJid returns it; nothing else here reads
     * it.
     */
    private String          mActiveJid;
    private YiConversationDelegate mConversationDelegate;
    private YiMessageDelegate mMessageDelegate;
    private YiConntectionDelegate  mConntectionDelegate;

    /**
     * Lets the host app handle a missing binder in checkXmppBinder instead of getting a
     * NullPointerException.
     */
    public interface NullBkgdServiceListener
    {
        void onNoBackgroundService();
    }

    /**
     * When non-null, checkXmppBinder reports a missing binder here and returns normally instead of
     * throwing.
     */
    NullBkgdServiceListener mListener;


    /**
     * Runs once, from getInstance. It seeds YiCore with defaults that the public setters can
     * overwrite afterwards.
     */
    private YiIMSDK() {
        //设计成单例模式
        YiCore.setHost("203.0.113.10");
        YiCore.setJidResource("YiIM");
        YiCore.setPort(5222);
        YiCore.setCompression(true);
        // Receipts start off overall, while the request and response flags start on; each has its
        // own setter below.
        YiCore.setMsgReceipt(false);
        YiCore.setMsgReceiptRequest(true);
        YiCore.setMsgReceiptResponse(true);
    }

    /**
     * Created lazily on first use, so the constructor's YiCore defaults are applied at that moment
     * and not before.
     */
    public static final YiIMSDK getInstance()
    {
        if (mInstance == null) {
            mInstance = new YiIMSDK();
        }
        return mInstance;
    }

    /**
     * Same object as getInstance; the two names can be used interchangeably.
     */
    public static final YiIMSDK defaultCore()
    {
        return getInstance();
    }


    /**
     * license
     * @param license
     */
    public void setLicense(String license)
    {
    }

    public String getLicense()
    {
        return null;
    }


    /**
     * host name
     * host
     * @param host
     */
    public void setHost(String host)
    {
        // Writes into YiCore only, so getHost reflects any value set elsewhere through YiCore as
        // well.
        YiCore.setHost(host);
    }

    public String getHost()
    {
        return YiCore.getHost();
    }

    public void setServerName(String serverName)
    {
        YiCore.setServerName(serverName);
    }

    public String getServerName()
    {
        return YiCore.getServerName();
    }

    /**
     * port
     * 5222
     * @param port
     */
    public void setPort(int port)
    {
        YiCore.setPort(port);
    }

    public int getPort()
    {
        return YiCore.getPort();
    }

    /**
     * jid resource
     * @param resource default YiIM
     */
    public void setResource(String resource)
    {
        YiCore.setJidResource(resource);
    }

    public String getResource()
    {
        return YiCore.getJidResource();
    }

    /**
     * compression
     * @param compression
     */
    public void setCompression(boolean compression)
    {
        YiCore.setCompression(compression);
    }

    public boolean isCompression()
    {
        return YiCore.isCompression();
    }

    /**
     * message receipt
     * @param msgReceipt disabled by default
     */
    public void setMessageReceipt(boolean msgReceipt)
    {
        YiCore.setMsgReceipt(msgReceipt);
    }

    public boolean isMessageReceipt()
    {
        return YiCore.msgReceipt();
    }

    /**
     * message receipt request
     * @param request enabled by default
     */
    public void setMessageReceiptRequest(boolean request)
    {
        YiCore.setMsgReceiptRequest(request);
    }

    public boolean isMessageReceiptRequest()
    {
        return YiCore.msgReceiptRequest();
    }

    /**
     * message receipt response
     * @param response enabled by default
     */
    public void setMessageReceiptResponse(boolean response)
    {
        YiCore.setMsgReceiptResponse(response);
    }

    public boolean isMessageReceiptResponse()
    {
        return YiCore.msgReceiptResponse();
    }

    public String getPlatform()
    {
        return YiCore.getOS();
    }

    /*
     * current user name
     * name
     */
    public void setCurrentUserName(String name)
    {
        YiCore.setCurrentUserName(name);
    }

    public String getCurrentUserName()
    {
        return YiCore.getCurrentUserName();
    }

    public String getCurrentUserJid() {
        return getCurrentUserName() + "@" + getServerName();
    }

    public String getActiveJid() {
        return mActiveJid;
    }

    /**
     * active jid
     * @param activeJid
     */
    public void setActiveJid(String activeJid) {
        mActiveJid = activeJid;
    }

    public void setAutoJoinRoom(boolean value) {
        mAutoJoinRoom = value;
    }
    
    public boolean isAutoJoinRoom() {
        return mAutoJoinRoom;
    }

    public YiConversationDelegate getConversationDelegate() {
        return mConversationDelegate;
    }

    /**
     * conversation
     * @param conversationDelegate
     */
    public void setConversationDelegate(YiConversationDelegate conversationDelegate) {
        this.mConversationDelegate = conversationDelegate;
    }

    public YiMessageDelegate getMessageDelegate() {
        return mMessageDelegate;
    }

    /**
     * message
     * @param messageDelegate
     */
    public void setMessageDelegate(YiMessageDelegate messageDelegate) {
        this.mMessageDelegate = messageDelegate;
    }

    public YiConntectionDelegate getConntectionDelegate() {
        return mConntectionDelegate;
    }

    /**
     * connection
     * @param conntectionDelegate
     */
    public void setConntectionDelegate(YiConntectionDelegate conntectionDelegate) {
        this.mConntectionDelegate = conntectionDelegate;
    }

    // background service
    public void setBackgroundService(IBinder binder)
    {
        // The cast requires the binder to be a YiXmppBinder; otherwise a ClassCastException is
        // thrown before InYiIMSDK is given the binder. Both singletons end up holding the same
        // binder.
        xmppBinder = (YiXmppBinder) binder;
        InYiIMSDK.getInstance().setBackgroundService(binder);
    }

    public YiXmppBinder getBackgroundService()
    {
        return xmppBinder;
    }

    /**
     * Does nothing when a binder is set. Without one, it either notifies mListener and returns, or
     * throws when no listener exists. Callers must therefore still handle a null binder after
     * calling it.
     */
    protected void checkXmppBinder()
    {
        if (xmppBinder == null) {
            if (mListener != null) {
                mListener.onNoBackgroundService();
            } else {
                throw new NullPointerException("Please set Background service first.");
            }
        }
    }

    // When checkXmppBinder let a call through without a binder, answers the delegate "not
    // connected" and returns true, so the caller skips the binder.
    private boolean answerUnbound(YiXmppResult.YiXmppCmd cmd, YiXmppListener delegate)
    {
        if (xmppBinder != null) {
            return false;
        }
        if (delegate != null) {
            YiXmppResult result = new YiXmppResult();
            result.what = cmd;
            result.error = YiXmppResult.YiXmppError.XMPP_ERR_SERVER_NOT_CONNECTED;
            delegate.onXmppResonpse(result);
        }
        return true;
    }

    public void setNullBkgdServerListener(NullBkgdServiceListener listener)
    {
        mListener = listener;
    }


    /**
     * Quietly does nothing without a binder, unlike connect and login, which go through
     * checkXmppBinder first.
     */
    public void scheduleAutoLogin()
    {
        if (xmppBinder != null) {
            xmppBinder.scheduleAutoLogin();
        }
    }

    public void sendFile(String receiver, Uri uri, int w, int h)
    {
        if (xmppBinder != null) {
            xmppBinder.sendFile(receiver, uri, w, h);
        }
    }


    public void resend(String msgID, String jid)
    {
        if (xmppBinder != null) {
            xmppBinder.resend(msgID, jid);
        }
    }

    public void updateNotification()
    {
        if (xmppBinder != null) {
            xmppBinder.updateNotification();
        }
    }

    /**
     * xmpp server
     * @param delegate
     */
    public void connect(final YiXmppListener delegate)
    {
        // The check runs first so the listener or the exception fires. answerUnbound then gives
        // the delegate an XMPP_CONNECT "not connected" result instead of dereferencing a null
        // binder.
        checkXmppBinder();
        if (!answerUnbound(YiXmppResult.YiXmppCmd.XMPP_CONNECT, delegate)) {
            xmppBinder.startXmppServer(delegate);
        }
    }

    /**
     * xmpp server
     *
     * @param delegate
     */
    public void disconect(final YiXmppListener delegate)
    {
        checkXmppBinder();
        if (!answerUnbound(YiXmppResult.YiXmppCmd.XMPP_DISCONNECT, delegate)) {
            xmppBinder.stopXmppServer(delegate);
        }
    }

    /**
     * determine the server connected or not
     * @return boolean
     */
    public boolean connected()
    {
        checkXmppBinder();
        // Returns false, rather than throwing, when a listener absorbed the missing binder.
        return xmppBinder != null && xmppBinder.isStarted();
    }

    /**
     * login to xmmp server
     * @param username
     * @param password
     * @param init
     * @param delegate
     */
    public void login(final String username, final String password, final boolean init, final YiXmppListener delegate)
    {
        checkXmppBinder();
        // Same pattern as connect: without a binder, the delegate receives an XMPP_LOGIN result
        // carrying the not-connected error.
        if (!answerUnbound(YiXmppResult.YiXmppCmd.XMPP_LOGIN, delegate)) {
            xmppBinder.login(username, password, init, delegate);
        }
    }

    public boolean authed()
    {
        checkXmppBinder();
        // Like connected, this gives false when there is no binder but mListener is set.
        return xmppBinder != null && xmppBinder.isAuthed();
    }

    public void registerUser(final String user, final String password, final YiXmppVCard vcard, final YiXmppListener listener)
    {
        checkXmppBinder();
        if (!answerUnbound(YiXmppResult.YiXmppCmd.XMPP_REGISTER, listener)) {
            xmppBinder.registerUser(user, password, vcard, listener);
        }
    }


    /**
     * auto reconnection
     * @param reLogin
     */
    public void reLogin(boolean reLogin)
    {
        // Only sets a YiCore flag; no connection is opened or closed here.
        YiCore.reLogin(reLogin);
    }
    
    public boolean isOnlineByRoster(Cursor roster)
    {
        if (roster == null) {
            return false;
        }
        // Reads PRESENCE from the cursor's current row, so the caller must position the cursor
        // first. A value of 4 gives true and 5 gives false.
        int type = roster.getInt(roster.getColumnIndex(YiRosterColumns.PRESENCE));
        return type < 5;
    }

    public boolean isOnlineByJid(String jid)
    {
        // Asks YiCore for live state rather than reading the local roster table, unlike
        // isOnlineByRoster.
        return YiCore.online(jid);
    }
    
    /**********************************************
     * roster
     **********************************************/
    // friends
    public Cursor getRoster() {
        // Lists only rows whose OWNER equals the current user name.
        return RosterDao.getInstance().objectWithCondition(
                xmppBinder.getYiIMService(),
                YiRosterColumns.CONTENT_URI,
                YiRosterColumns.defaultProjection(),
                String.format("%s='%s'",
                        YiRosterColumns.OWNER,
                        YiIMSDK.getInstance().getCurrentUserName()));
    }
    // roster groups
    public Cursor getRosterGroups() {
        // GROUP_FRIEND in TYPE selects roster groups, as addGroup, removeGroup and renameGroup
        // pass; the room group methods use GROUP_ROOM.
        return GroupDao.getInstance().objectWithCondition(
                xmppBinder.getYiIMService(),
                YiGroupColumns.CONTENT_URI,
                YiGroupColumns.defaultProjection(),
                String.format("%s='%s' and %s=%d",
                        YiGroupColumns.OWNER,
                        YiIMSDK.getInstance().getCurrentUserName(),
                        YiGroupColumns.TYPE,
                        YiXmppConstant.GROUP_FRIEND));
    }

    /**
     * add friend to roster
     * @param jid user name
     * @param memo memo name
     * @param group add to group
     */
    public void addFriend(final String jid, final String memo, final String group) {
        // add a friend
        YiCore.addFriend(jid,
                InUtils.isEmpty(memo) ? "" : memo,
                InUtils.isEmpty(group) ? "" : group);
    }

    public void reRequestAuthorization(String jid) {
        // Sends subscription code 0. agreeAddFriend uses 1 and disAgreeAddFriend uses 3 with the
        // same call.
        YiCore.sendSubscription(jid, 0);
    }

    public void removeFriend(final String jid) {

        // Every step runs on the binder's executor, so removeFriend returns before anything is
        // removed. The steps run in order: local roster row, server roster, conversation, then
        // messages for the jid.
        xmppBinder.execute(new Runnable() {
            @Override
            public void run() {
                // remove from roster
                RosterDao.getInstance().remove(
                        xmppBinder.getYiIMService(), jid);

                // remove from xmpp roster
                YiCore.removeFriend(jid);

                // remove corresponding conversation
                ConversationDao.getInstance().removeConversation(
                        xmppBinder.getYiIMService(), jid);

                // remove corresponding messages
                removeMessage(jid);
            }
        });
    }

    /**
     * agree add friend to roster
     * @param jid user name
     * @param memo memo name
     * @param group add group
     */
    public void agreeAddFriend(final String jid, final String memo, final String group) {

        // agree a friend request
        YiCore.sendSubscription(jid, 1);

        // add to friend
        YiParamsExt entry = YiCore.getRosterItem(jid);
        // Subscribes back unless I already receive the contact's presence (To, ToIn or Both); the
        // server itself lists the requester with From right after "subscribed".
        int sub = entry == null ? 0 : entry.getIntParam("subscription");
        if (sub != 4 && sub != 5 && sub != 8) {
            // A missing roster item counts as subscription 0, so an unknown jid is always added
            // with the given memo and group.
            addFriend(jid, memo, group);
        }
    }

    /**
     * disagree to add friend
     * @param jid the user name to be operation
     */
    public void disAgreeAddFriend(String jid) {
        YiCore.sendSubscription(jid, 3);
    }

    public void setMemo(String jid, String memo)
    {
        // YiCore gets the memo first and the local roster row second; both use the same jid and
        // memo.
        YiCore.setMemo(jid, memo);
        RosterDao.getInstance().updateMemo(
                xmppBinder.getYiIMService(), jid, memo);
    }
    /**
     * add group to roster groups
     * @param gName
     */
    public void addGroup(final String gName) {

        // Only inserts a local GROUP_FRIEND row; no YiCore call is made for a new roster group.
        GroupDao.getInstance().tryInsert(
                xmppBinder.getYiIMService(),
                gName,
                YiXmppConstant.GROUP_FRIEND);
    }
    
    public void moveFriend(final String jid, String group) {
        
        // Null or empty names become "", so the local row and YiCore receive the identical value.
        if (InUtils.isEmpty(group)) {
            group = "";
        }
        RosterDao.getInstance().modifyGroup(
                xmppBinder.getYiIMService(), jid, group);
        
        YiCore.moveToGroup(jid, group);
    }
    
    public void removeGroup(String group) {
        // Deletes only the GROUP_FRIEND group row and then tells YiCore; roster rows are not
        // rewritten here.
        GroupDao.getInstance().remove(
                xmppBinder.getYiIMService(), group, YiXmppConstant.GROUP_FRIEND);
        
        YiCore.removeGroup(group);
    }
    
    public void renameGroup(String oldName, String newName) {
        // Renames the local GROUP_FRIEND row first, then tells YiCore, with the same old and new
        // names.
        GroupDao.getInstance().rename(
                xmppBinder.getYiIMService(), oldName, newName, YiXmppConstant.GROUP_FRIEND);
        
        YiCore.renameGroup(oldName, newName);
    }

    public void registerInRoom(String jid)
    {
        // Forwards the request to YiCore; nothing is stored locally.
        YiCore.registerInRoom(jid);
    }

    public void agreeRegisterInRoom(String jid, String username)
    {
        YiCore.agreeRegisterRoom(jid, username);
    }

    public void disAgreeRegisterInRoom(String jid, String username)
    {
        YiCore.disAgreeRegisterRoom(jid, username);
    }

    /**********************************************
     * room/conference or multi-user chat
     **********************************************/
    // whether joined room or not by jid
    public boolean roomJoinedByJid(String jid) {
        // Takes a full room jid; roomJoinedByName builds one from a display name.
        return YiCore.roomJoined(jid);
    }

    // whether joined room or not by name
    public boolean roomJoinedByName(String name) {
        try {
            // The room jid is the Base32 form of the name's UTF-8 bytes, then "@conference.", then
            // the server name.
            String jid = String.format("%s@conference.%s",
                    InBase32.encode(name.getBytes("UTF-8")),
                    YiIMSDK.getInstance().getServerName());
            return YiCore.roomJoined(jid);
        }
        catch (Exception e) {}
        // Reached when the encoding or YiCore throws, for example on a null name, so errors read
        // as "not joined".
        return false;
    }

    public void removeRoom(final String jid) {

        // The local room row, conversation and messages are removed on the caller's thread. The
        // server-side item removal and leaving the room are queued on the binder's executor.
        RoomDao.getInstance().remove(
                xmppBinder.getYiIMService(), jid);

        ConversationDao.getInstance().removeConversation(
                xmppBinder.getYiIMService(), jid);

        // remove corresponding messages
        removeMessage(jid);

        xmppBinder.execute(new Runnable() {
            @Override
            public void run() {
                YiParamsExt options = new YiParamsExt();
                // YiCore takes its options as a parameter map keyed by "jid".
                options.addParam("jid", jid);
                YiCore.removeConferenceItem(options);

                YiCore.leaveRoom(jid);
            }
        });
    }
    
    public void leaveRoom(String jid) {
        // Leaves on the server only; local rows, conversation and messages are kept, unlike
        // removeRoom.
        YiCore.leaveRoom(jid);
    }
    
    public void createRoom(YiXmppRoomInfo roomInfo, final YiXmppListener listener) {
        // The binder carries out creation and reports to listener; this method adds no checks of
        // its own.
        xmppBinder.createRoom(roomInfo, listener);
    }
    
    public void joinRoom(YiXmppRoomInfo roomInfo, final YiXmppListener listener) {
        xmppBinder.joinRoom(roomInfo, listener);
    }

    public boolean isRoomOwner(String roomJid) {
        // The local table is asked first; YiCore is queried only when the local answer is false.
        return RoomDao.getInstance().isRoomOwner(xmppBinder.getYiIMService(), roomJid)
                || YiCore.isOwnerInRoom(roomJid);
    }

    public boolean isRoomAdmin(String roomJid) {
        // Only the local room table is consulted here, with no YiCore fallback as in isRoomOwner.
        return RoomDao.getInstance().isRoomAdmin(xmppBinder.getYiIMService(), roomJid);
    }

    public void destroyRoom(String roomJid, final YiXmppListener listener) {
        xmppBinder.destroyRoom(roomJid, listener);
    }

    public void setAffiliation(String roomJid, String userJid, String newAffiliation) {
        YiCore.setAffiliation(roomJid, userJid, newAffiliation);
    }

    public void inviteRoomMember(String jid, String toJid) {
        YiCore.invite(jid, toJid);
    }

    public void deInvite(String jid, String toJid) {
        YiCore.deInvite(jid, toJid);
    }
    
    public void inviteRoomMemberByName(String name, String jid) {
        try {
            // Builds the room jid the same way as roomJoinedByName. On any exception no invite is
            // sent and the caller is not told.
            String roomJid = String.format("%s@conference.%s",
                    InBase32.encode(name.getBytes("UTF-8")),
                    YiIMSDK.getInstance().getServerName());
            
            YiCore.invite(roomJid, jid);
        }
        catch (Exception e) {}
    }
    
    public Cursor getRooms() {
        // Lists only rooms whose OWNER equals the current user name and whose AFFILIATION is not
        // "none".
        return RoomDao.getInstance().objectWithCondition(
                xmppBinder.getYiIMService(),
                YiRoomColumns.CONTENT_URI,
                YiRoomColumns.defaultProjection(),
                String.format("%s='%s' and %s!='%s'",
                        YiRoomColumns.OWNER,
                        YiIMSDK.getInstance().getCurrentUserName(),
                        YiRoomColumns.AFFILIATION,
                        "none"));
    }
    
    public Cursor getRoomGroups() {
        // GROUP_ROOM in TYPE selects room groups, as addRoomGroup, removeRoomGroup and
        // renameRoomGroup pass.
        return GroupDao.getInstance().objectWithCondition(
                xmppBinder.getYiIMService(),
                YiGroupColumns.CONTENT_URI,
                YiGroupColumns.defaultProjection(),
                String.format("%s='%s' and %s=%d",
                        YiGroupColumns.OWNER,
                        YiIMSDK.getInstance().getCurrentUserName(),
                        YiGroupColumns.TYPE,
                        YiXmppConstant.GROUP_ROOM));
    }

    public List<String> getOnlineRoomMembers(String jid) {
        // Returns YiCore's live list for the room jid; nothing is cached locally.
        return YiCore.getOnlineMember(jid);
    }

    public List<YiParamsExt> getRoomMembers(String jid) {
        return YiCore.getRoomMember(jid);
    }
    
    public boolean roomAutoJoin(String room) {
        return YiCore.isAutoJoin(room);
    }
    
    public void setRoomAutoJoin(boolean join, String jid) {
        // Callers pass (join, jid), but YiCore takes them as (jid, join).
        YiCore.setAutoJoin(jid, join);
    }
    
    public void addRoomGroup(final String gName) {
        GroupDao.getInstance().tryInsert(
                xmppBinder.getYiIMService(),
                gName,
                YiXmppConstant.GROUP_ROOM);
    }
    
    public void moveRoom(final String jid, String group) {
        // As in moveFriend, a null or empty group becomes "" before the local row and YiCore are
        // updated.
        if (InUtils.isEmpty(group)) {
            group = "";
        }
        RoomDao.getInstance().modifyGroup(
                xmppBinder.getYiIMService(), jid, group);
        YiCore.moveRoomToGroup(jid, group);
    }
    
    public void removeRoomGroup(String group) {
        // A null or empty name does nothing. Otherwise the group row goes first, then rooms in it
        // are moved to the "" group, then YiCore is told.
        if (!InUtils.isEmpty(group)) {
            GroupDao.getInstance().remove(
                    xmppBinder.getYiIMService(), group, YiXmppConstant.GROUP_ROOM);
            
            RoomDao.getInstance().updateGroup(
                    xmppBinder.getYiIMService(),
                    group,
                    "");
            
            YiCore.removeRoomGroup(group);
        }
    }
    
    public void renameRoomGroup(String oldName, String newName) {
        // Both names must be non-empty. The group row is renamed, rooms pointing at oldName are
        // moved to newName, and then YiCore is told.
        if (!InUtils.isEmpty(oldName) && !InUtils.isEmpty(newName)) {
            GroupDao.getInstance().rename(
                    xmppBinder.getYiIMService(), oldName, newName, YiXmppConstant.GROUP_ROOM);
            
            RoomDao.getInstance().updateGroup(
                    xmppBinder.getYiIMService(),
                    oldName,
                    newName);
            
            YiCore.renameRoomGroup(oldName, newName);
        }
    }

    public Cursor getConversations()
    {
        // Returns null without a binder; the other conversation methods below have no such check.
        if (xmppBinder == null) {
            return null;
        }
        return ConversationDao.getInstance().allObjects(
                xmppBinder.getYiIMService());
    }

    public Cursor getConversationsByType(int type)
    {
        return ConversationDao.getInstance().objectsByType(
                xmppBinder.getYiIMService(), type);
    }

    public void setConversationDealt(int dealt, int type, String jid)
    {
        // The DAO takes jid, type, an empty string, then dealt, which is a different order from
        // this method's parameters.
        ConversationDao.getInstance().updateDealt(
                xmppBinder.getYiIMService(), jid, type, "", dealt);
    }

    public void clearUnReadMsgFor(String jid)
    {
        ConversationDao.getInstance().clearUnReadMsgFor(
                xmppBinder.getYiIMService(), jid);
    }

    public int totalUnReadMsgFor(String jid)
    {
        return ConversationDao.getInstance().totalUnReadMsgFor(
                xmppBinder.getYiIMService(), jid);
    }

    /**
     *
     * @param type 0 申请消息未读数 非0 消息未读数
     * @return
     */
    public int totalUnReadByType(int type)

    {
        // Only CONVERSATION_TYPE_REQUEST counts subscription requests; every other value counts
        // unread messages.
        if (type == YiXmppConstant.CONVERSATION_TYPE_REQUEST) {

            return ConversationDao.getInstance().totalUnReadSubcriptionRequest(
                    xmppBinder.getYiIMService());
        }

        return ConversationDao.getInstance().totalUnReadMessage(
                xmppBinder.getYiIMService());
    }

    public int totalUnReadRoomMsgExcept(List<String> except)
    {
        // Passes the except list through unchanged; the DAO decides how the listed jids are left
        // out.
        return ConversationDao.getInstance().totalUnReadRoomMsgExcept(
                xmppBinder.getYiIMService(), except);
    }

    public int totalUnReadRosterMsgExcept(List<String> except)
    {
        return ConversationDao.getInstance().totalUnReadRosterMsgExcept(
                xmppBinder.getYiIMService(), except);
    }

    public void removeConversation(String jid, int type)
    {
        ConversationDao.getInstance().remove(
                xmppBinder.getYiIMService(), jid, type);
    }

    public void removeAllConversation()
    {
        ConversationDao.getInstance().removeAllConversation(
                xmppBinder.getYiIMService());
    }
    
    /**********************************************
     * message or chat
     **********************************************/
    public boolean insertMessageToLocal(String msgID, String msgBody, String receiver)
    {
        // Looks up msgID first so that a second call with the same id inserts nothing.
        Cursor cursor = null;
        try {
            
            cursor = MessageDao.getInstance().msgByMsgId(
                    xmppBinder.getYiIMService(), msgID);
            if (cursor != null
                    && cursor.getCount() > 0) {
                // Gives false when a row with this msgID already exists, or when the lookup or
                // insert throws.
                return false;
            }
            else {
                ContentValues cv = new ContentValues();
                cv.put(YiMessageColumns.SENDER, YiIMSDK.getInstance().getCurrentUserJid());
                cv.put(YiMessageColumns.RECEIVER, receiver);
                cv.put(YiMessageColumns.MSG_ID, msgID);
                // One timestamp fills both MODIFY_DATE and CREATE_DATE, so the two columns start out
                // equal for a locally inserted message.
                long timeMillis = System.currentTimeMillis();
                cv.put(YiMessageColumns.MODIFY_DATE, timeMillis);
                cv.put(YiMessageColumns.CREATE_DATE, timeMillis);
                cv.put(YiMessageColumns.CONTENT, msgBody);
                
                // Inserts through the content resolver directly, and cv has no status value.
                // sendMessage, by contrast, passes MSG_STATUS_SENDING to insertMessage.
                xmppBinder.getYiIMService().getContentResolver().insert(
                        YiMessageColumns.CONTENT_URI,
                        cv);
            }
        } catch (Exception e) {
            return false;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        // Reached only when no existing row was found and the insert did not throw.
        return true;
    }
    
    /**
     * Reads column index 3 of the first matching row. Returns "" when there is no row, when the
     * lookup throws, or when the cursor is null.
     */
    public String messageFromLocal(String msgID)
    {
        Cursor cursor = null;
        try {
            
            cursor = MessageDao.getInstance().msgByMsgId(
                    xmppBinder.getYiIMService(), msgID);
            
            if (cursor != null &&
                    cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getString(3);
            }
        } catch (Exception e) {
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
    
    /**
     * Changes only CONTENT, addressing the row by the id in column 0. For example, id 42 becomes
     * CONTENT_URI with "/42" appended.
     */
    public boolean updateMessageToLocal(String msgID, String msgBody)
    {
        boolean status = false;
        Cursor cursor = null;
        try {
            
            cursor = MessageDao.getInstance().msgByMsgId(
                    xmppBinder.getYiIMService(), msgID);
            
            if (cursor != null &&
                    cursor.getCount() > 0) {
                cursor.moveToFirst();
                
                ContentValues cv = new ContentValues();
                cv.put(YiMessageColumns.CONTENT, msgBody);
                
                xmppBinder.getYiIMService().getContentResolver().update(
                        ContentUris.withAppendedId(
                                YiMessageColumns.CONTENT_URI,
                                cursor.getLong(0)),
                        cv,
                        null,
                        null);
                
                // Set once update returns without throwing; the number of rows affected is not
                // checked.
                status = true;
            }
        } catch (Exception e) {
            status = false;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }
    
    /**
     * Needs exactly one row for msgID; none or several give false without sending anything.
     */
    public boolean sendMessageFromLocal(String msgID)
    {
        Cursor cursor = null;
        try {
            
            cursor = MessageDao.getInstance().msgByMsgId(
                    xmppBinder.getYiIMService(), msgID);
            if (cursor != null &&
                    cursor.getCount() == 1) {
                cursor.moveToFirst();
                // send it
                int type = 1;
                // Column 2 is the recipient: a room jid selects type 4, anything else keeps type
                // 1.
                if (InUtils.isRoomJid(cursor.getString(2))) {
                    type = 4;
                }
                
                // A fresh id is handed to updateMsgId with the row id in column 0, and the stanza
                // is sent under it, not under msgID.
                String msgId = YiCore.getMsgId();
                MessageDao.getInstance().updateMsgId(
                        xmppBinder.getYiIMService(),
                        msgId,
                        cursor.getLong(0));
                
                // update conversation
                ConversationDao.getInstance().tryUpdateConversation(
                        xmppBinder.getYiIMService(),
                        cursor.getString(cursor.getColumnIndex(YiMessageColumns.SENDER)),
                        cursor.getString(cursor.getColumnIndex(YiMessageColumns.RECEIVER)),
                        cursor.getString(cursor.getColumnIndex(YiMessageColumns.CONTENT)),
                        new Date(cursor.getLong(cursor.getColumnIndex(YiMessageColumns.MODIFY_DATE))));
                
                // Sends column 2 as the recipient and column 3 as the body, under the new id.
                YiCore.sendMessage(msgId,
                        cursor.getString(2),
                        type,
                        cursor.getString(3));
            }
            else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // True once the send call returns. Any exception inside the try, including from the DAO
        // updates, gives false.
        return true;
    }
    
    public Cursor msgRecordWithLimit(int limit, String jid)
    {
        // An empty current user name returns null before the binder is touched.
        if (InUtils.isEmpty(YiIMSDK.getInstance().getCurrentUserName())) {
            return null;
        }

        return MessageDao.getInstance().msgRecordWithLimit(
                xmppBinder.getYiIMService(),
                limit,
                jid);
    }

    public int totalMessageOfJid(String jid)
    {
        // Counts stored messages for jid through the binder's service; it needs the binder set.
        return MessageDao.getInstance().totalMessageOfJid(xmppBinder.getYiIMService(), jid);
    }

    public Cursor msgRecordWithLimit(int limit, int start, String jid)
    {
        // Same guard as the other overload; start is passed on to the DAO together with limit.
        if (InUtils.isEmpty(YiIMSDK.getInstance().getCurrentUserName())) {
            return null;
        }

        return MessageDao.getInstance().msgRecordWithLimit(
                xmppBinder.getYiIMService(),
                limit,
                start,
                jid);
    }

    public void sendMessage(String msg, String jid)
    {
        // Uses state true and a 5000 ms delay, so the message is stored as sent at once.
        sendMessage(true, msg, jid, 5000);
    }
    
    // put to local database and send the message then
    public void sendMessage(boolean state, final String msg, final String receiver, final long delayed)
    {
        // Type 1 is used unless InUtils.isRoomJid(receiver) is true, in which case it is 4.
        int type = 1;// chat(single user)
        if (InUtils.isRoomJid(receiver)) {
            type = 4; // groupchat(multi user)
        }
        
        // One id ties together the stored row, the sent stanza, the receipt updates and the
        // delayed task.
        final String id = YiCore.getMsgId();
        // insert the message first
        MessageDao.getInstance().insertMessage(
                        xmppBinder.getYiIMService(),
                        id,
                        msg,
                        YiIMSDK.getInstance().getCurrentUserJid(),
                        receiver,
                        Calendar.getInstance().getTime(),
                        YiXmppConstant.MSG_STATUS_SENDING);

        // send the message
        YiCore.sendMessage(id, receiver, type, msg);

        // set the receipt state
        if (state) {
            // A true state stores MSG_STATUS_SENT right after sending, and false stores
            // MSG_STATUS_ERROR.
            MessageDao.getInstance().updateMsgReceipt(
                    xmppBinder.getYiIMService(), id, YiXmppConstant.MSG_STATUS_SENT);
        } else {
            MessageDao.getInstance().updateMsgReceipt(
                    xmppBinder.getYiIMService(), id, YiXmppConstant.MSG_STATUS_ERROR);
        }

        // After the delay a message still not marked sent is marked as failed; updateMsgReceipt
        // keeps a positive receipt. With the default of 5000 this happens five seconds after
        // sending.
        getBackgroundService().executeDelayed(new Runnable() {
            @Override
            public void run() {
                MessageDao.getInstance().updateMsgReceipt(
                        xmppBinder.getYiIMService(), id, YiXmppConstant.MSG_STATUS_ERROR);
            }
        }, delayed);
    }

    public void resendMessage(String msgId, String msg, String jid)
    {
        // Delegates with a 5000 ms delay, the same default that sendMessage(String, String) uses.
        resendMessage(msgId, msg, jid, 5000);
    }

    // resend the message
    public void resendMessage(final String msgId, String msg, String jid, final long delay)
    {
        int type = 1;// chat(single user)
        // Same type rule as sendMessage: 4 for a room jid, otherwise 1.
        if (InUtils.isRoomJid(jid)) {
            type = 4; // groupchat(multi user)
        }

        // send the message
        YiCore.sendMessage(msgId, jid, type, msg);
        // A resend keeps the caller's id and stores MSG_STATUS_SENDING once the stanza is out. The
        // delayed task then marks it failed unless a receipt has marked it sent meanwhile, after
        // 5000 ms by default.
        MessageDao.getInstance().updateMsgReceipt(
                xmppBinder.getYiIMService(), msgId, YiXmppConstant.MSG_STATUS_SENDING);

        getBackgroundService().executeDelayed(new Runnable() {
            @Override
            public void run() {
                MessageDao.getInstance().updateMsgReceipt(
                        xmppBinder.getYiIMService(), msgId, YiXmppConstant.MSG_STATUS_ERROR);
            }
        }, delay);
    }

    public void removeMessage(String jid)
    {
        // Also called by removeFriend and removeRoom to drop the messages for a jid.
        MessageDao.getInstance().removeMessage(
                xmppBinder.getYiIMService(), jid);
    }

    public void removeAllMessage()
    {
        MessageDao.getInstance().removeAllMessage(
                xmppBinder.getYiIMService());
    }
    
    public boolean blockMessage(String jid) {
        YiParamsExt options = new YiParamsExt();
        options.addParam("jid", jid);

        // Gives true only when YiCore returns 0; any other code gives false.
        return YiCore.addBlockingItem(options) == 0;
    }
    
    public boolean cancelBlockMessage(String jid) {
        YiParamsExt options = new YiParamsExt();
        options.addParam("jid", jid);

        // Same mapping as blockMessage: a YiCore result of 0 means true.
        return YiCore.removeBlockingItem(options) == 0;
    }
    
    public boolean isBlockedMessage(String jid) {
        return YiCore.isBlocked(jid);
    }
    
    public List<String> blockedList() {
        return YiCore.privacyList();
    }
    
    public void setMessageReceipt(String jid, boolean request, boolean response) {
        // Per-jid receipt flags, separate from the global setters near the top of the class.
        YiCore.setMessageReceipt(jid, request, response);
    }

    public boolean requestMessageReceipt(String jid) {
        return YiCore.isMessageReceiptRequest(jid);
    }

    public boolean responseMessageReceipt(String jid) {
        return YiCore.isMessageReceiptReceive(jid);
    }

    /**********************************************
     * business/lbs
     **********************************************/
    public void updateAllLBS(double lng, double lat)
    {
        // Goes through the binder after checkXmppBinder; updateLBS below calls YiCore directly
        // with the current user jid.
        checkXmppBinder();
        if (xmppBinder != null) {
            xmppBinder.updateLBS(lng, lat);
        }
    }

    public List<YiParamsExt> requestNearBy(double lng, double lat, String mix, String limit, String offset)
    {
        // The coordinates are turned into strings with String.valueOf; for example, 116.4 becomes
        // "116.4".
        return YiCore.requestNearBy(String.valueOf(lng), String.valueOf(lat), mix, limit, offset);
    }
    
    public void updateLBS(String lng, String lat) {
        YiCore.updateLBS(getCurrentUserJid(), lng, lat);
    }
    
    public void updateRoomLBS(String roomJid, String lng, String lat) {
        // A jid that InUtils.isRoomJid rejects is ignored without any call.
        if (InUtils.isRoomJid(roomJid)) {
            YiCore.updateLBS(roomJid, lng, lat);
        }
    }

    /**
     * get lbs
     * @param jid The jid requested, current user's jid or room's jid
     * @return YiParamsExt object
     */
    public YiParamsExt getLBS(String jid) {
        return YiCore.getLBS(jid);
    }
    
    /**********************************************
     * business/circles of frinds
     **********************************************/
    public boolean like(String id)
    {
        // Maps YiCore's result code to a boolean: 0 gives true, anything else gives false.
        return YiCore.like(id) == 0;
    }

    public boolean unlike(String id)
    {
        return YiCore.unlike(id) == 0;
    }

    public boolean comment(String id, String cid, String content, String reply)
    {
        return YiCore.comment(id, cid, content, reply) == 0;
    }

    public boolean addCircle(String content)
    {
        return YiCore.addCircle(content) == 0;
    }

    public boolean deleteCircle(String id)
    {
        return YiCore.deleteCircle(id) == 0;
    }

    public boolean deleteComment(String id, String replyId)
    {
        return YiCore.deleteComment(id, replyId) == 0;
    }

    public List<YiParamsExt> getCircles(String limit, String start)
    {
        // Passes an empty jid and an empty id.
        return YiCore.getCircle("", "", limit, start);
    }

    public List<YiParamsExt> getCirclesByJid(String jid, String limit, String start)
    {
        // A null jid becomes "", which makes this call identical to getCircles.
        return YiCore.getCircle(jid == null ? "" : jid, "", limit, start);
    }

    public List<YiParamsExt> getMyCircles(String limit, String start)
    {
        // Uses the current user jid built by getCurrentUserJid.
        return YiCore.getCircle(getCurrentUserJid(), "", limit, start);
    }

    public YiParamsExt getCircleById(String id)
    {
        // Asks by id with empty limit and start. Exactly one result is returned; zero, several or
        // null give null.
        List<YiParamsExt> value = YiCore.getCircle("", id, "", "");
        if (value != null && value.size() == 1) {
            return value.get(0);
        }

        return null;
    }


    /**********************************************
     * generator
     **********************************************/
    public String getID()
    {
        // The same generator that sendMessage uses for message ids.
        return YiCore.getMsgId();
    }

}
