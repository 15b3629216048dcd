/*
 * Chat room record. Name, desc (sign), icon and welcome sit in the YiParamsExt parameter map and
 * go through its JSON conversion. Jid, group names, auto-join, affiliation, last message time and
 * the roster and exist flags are plain fields. load fills the fields from the local RoomDao
 * tables, then passes the object to InYiIMSDK.loadRoomInfo. store hands it to
 * InYiIMSDK.storeRoomInfo.
 */
package com.syrotra.yiim.sdk.api;

import android.content.Context;
import android.database.Cursor;

import com.syrotra.yiim.sdk.dao.RoomDao;
import com.syrotra.yiim.sdk.util.InBase32;
import com.syrotra.yiim.sdk.util.YiParamsExt;
import com.syrotra.yiim.sdk.xmpp.InYiIMSDK;

public class YiXmppRoomInfo extends YiParamsExt{
	public interface YiXmppRoomInfoListener{
		public void onSuccess();
		public void onFailed();
	}
	
	private String jid;
	private String lastMsgTime;
	private String systemGroup;
	private String groupName;
	private boolean autoJoin;
	private String affiliation;
	
	/**
	 * Set to true by load only when RoomDao returns exactly one local row for the jid.
	 */
	private boolean roster = false; 
	
	/**
	 * Starts true; in this class only setExist changes it.
	 */
	private boolean exist = true;
	
	@Override
	public String toJsonString(){
		String json = "";
		try {
			// Serialization errors are swallowed, and the result is then an empty string.
			json = super.paramsToJson();
		} catch (Exception e) {
		}
		return json;
	}
	
	@Override
	public void addJsonData(String data){
		try {
			// Input that fails to parse is kept whole as "desc": plain text "hello" becomes the
			// sign.
			super.paramsFromJson(data);
		} catch (Exception e) {
			super.addParam("desc", data);
		}
	}
	
	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	public boolean isAutojoin() {
		return autoJoin;
	}

	public void setAutojoin(boolean autojoin) {
		this.autoJoin = autojoin;
	}
	
	public String getName() {
		return super.getParam("name");
	}

	public void setName(String name) {
		super.addParam("name", name);
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getSystemGroupName() {
		return systemGroup;
	}

	public void setSystemGroupName(String systemGroup) {
		this.systemGroup = systemGroup;
	}
	
	public String getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(String affiliation) {
		this.affiliation = affiliation;
	}

	
	
	public String getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(String lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}
	
	/**
	 * Sign shares the "desc" key that addJsonData uses for input it cannot parse.
	 */
	public String getSign() {
		return super.getParam("desc");
	}

	public void setSign(String desc) {
		super.addParam("desc", desc);
	}

	public String getIcon() {
		return super.getParam("icon");
	}

	public void setIcon(String icon) {
		super.addParam("icon", icon);
	}
	
    public String getWelcome() {
    	return super.getParam("welcome");
    }
    
    public void setWelcome(String welcome) {
    	super.addParam("welcome", welcome);
    }
    
    public boolean isRoster() {
        return roster;
    }
	
    /**
     * Defaults: conference system group, auto-join on, member affiliation.
     */
    public YiXmppRoomInfo(){
		// 初始化属性
		setSystemGroupName(YiXmppConstant.SYSGRP_CONFERENCE);
		setAutojoin(true);
		setAffiliation(YiXmppConstant.AFFILIATION_MEMBER);
	}
   
    /**
     * Fills this object from the local room tables, then passes it to the SDK for the rest. Any
     * exception ends in the listener's onFailed, and fields can stay at their defaults.
     */
    public void load(Context context, String jid, boolean loadFromNetwork, boolean async, YiXmppRoomInfoListener listener){
    	Cursor c = null, cExtra = null;
    	// The jid is set first, so it stays even when the lookup below fails.
    	this.setJid(jid);
    	try{
    		c = RoomDao.getInstance().roomWith(context, jid);
	    	// Needs exactly one row; zero or several rows keep the defaults and clear roster.
	    	if(c!=null && c.getCount()==1){
	    		c.moveToFirst();
	    		// Columns are read by position (3, 4, 7, 5), so they depend on the column order of
	    		// the RoomDao query.
	    		this.setGroupName(c.getString(3));
	    		// Auto-join is stored as an int; only 1 means true.
	    		this.setAutojoin(c.getInt(4)==1);
	    		this.setSystemGroupName(c.getString(7));
	    		this.setAffiliation(c.getString(5));
	    		this.roster = true;
	    	} else {
	    		this.roster = false;
	    	}
	    	
	    	// A missing extra row leaves lastMsgTime as it was.
	    	cExtra = RoomDao.getInstance().roomExtraWith(context, jid);
	    	if(cExtra!=null && cExtra.getCount()==1){
	    		cExtra.moveToFirst();
	    		this.setLastMsgTime(cExtra.getString(3));
	    	}
	    	
	    	// Runs after the local fill, so the SDK gets this object with the database values and
	    	// the same listener.
	    	InYiIMSDK.getInstance().loadRoomInfo(jid, loadFromNetwork, this, async, listener);
    	} catch(Exception e) {
    		// Any exception, including one from loadRoomInfo, ends in onFailed; a null listener is
    		// skipped.
    		if(listener!=null) listener.onFailed();
    	} finally {
    		// The cursors are closed in every case; the values were copied out before this, even
    		// when async is true.
    		if(c!=null)c.close();
    		if(cExtra!=null) cExtra.close();
    	}
    }
    
    public void loadByName(Context context, String name, boolean loadFromNetwork, boolean async, YiXmppRoomInfoListener listener){
    	try{
    		// The jid is the Base32 of the name's UTF-8 bytes, then "@conference.", then the
    		// server name. An exception here, such as a null name, is dropped and the listener is
    		// never called. Errors inside load reach the listener through load itself.
    		this.load(context, String.format("%s@conference.%s", 
    				InBase32.encode(name.getBytes("UTF-8")), YiIMSDK.getInstance().getServerName()), 
    				loadFromNetwork, async, listener);
    	}catch(Exception e){
    		// 出错则留空
    	}
    }
    
    /**
     * Nothing is written locally here; the SDK call does all the work.
     */
    public void store(Context context, YiXmppRoomInfoListener listener){
    	InYiIMSDK.getInstance().storeRoomInfo(this, listener);
    }
}
