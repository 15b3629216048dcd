/*
 * Holds one user's login credentials, notification and call settings and profile strings, and
 * converts them to and from SharedPreferences through save and read, under a prefs name built from
 * the user name. A static cached instance stands for the current user. getUserInfo asks the
 * YiUserInfoList singleton for the last active name, builds an instance for it and reloads that
 * user's stored values through YiPrefsKeeper. active records this user's name in that list, writes
 * the list and makes this object the cached instance, while persist writes this user's own values.
 * Both are needed for a new user to be found and fully restored later. Extra parameters from
 * YiParamsExt are stored as one string beside the fixed keys.
 */
package com.drasatec.old.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrotra.yiim.sdk.core.YiCore;
import com.syrotra.yiim.sdk.util.YiParamsExt;
import com.dalvitec.support.util.YiPrefsKeeper;
import com.drasatec.old.entity.CallWay;

public class YiUserInfo extends YiParamsExt implements YiPrefsKeeper.YiPrefsKeepable {
	
	

	/**
	 * Separator between the user name and the server name in getJid.
	 */
	static String _AT = "@";
    static String EMPTY = "";

    /**
     * Prefix of each user's prefs name; YiUserInfoList uses the bare prefix as its own prefs name.
     */
    static final String USER_INFO_ = "USER_INFO_";
    
    /**
     * Keys shared by save and read. A key changed in one method but not the other leaves that
     * value unread, and renaming a key strands values already stored under the old name.
     */
    static String KEY_USER_NAME = "KEY_USER_NAME";
    static String KEY_REMEMBER_PASSWORD = "KEY_REMEMBER_PASSWORD";
    static String KEY_AUTO_LOGIN = "KEY_AUTO_LOGIN";
    static String KEY_NOTIFY_SOUND = "KEY_NOTIFY_SOUND";
    static String KEY_NEWS_NOTIFY = "KEY_NEWS_NOTIFY";
    static String KEY_NEWS_RING = "KEY_NEWS_RING";
    static String KEY_NEWS_VIBRATE = "KEY_NEWS_VIBRATE";
    static String KEY_NEWS_ROOM_RING = "KEY_NEWS_ROOM_RING";
    static String KEY_NEWS_ROOM_VIBRATE = "KEY_NEWS_ROOM_VIBRATE";
    static String KEY_RESPONSE = "KEY_RESPONSE";
    static String KEY_RESPONSE_IN = "KEY_RESPONSE_IN";
    static String KEY_RESPONSE_OUT = "KEY_RESPONSE_OUT";
    static String KEY_AUTO_JOIN = "KEY_AUTO_JOIN";
    static String KEY_FIRST_LOGIN = "KEY_FIRST_LOGIN";
    static String KEY_NOTIFY_ON_LOCK = "KEY_NOTIFY_ON_LOCK";
    static String KEY_PARAMETER = "KEY_PARAMETER";
    static String KEY_PASSWORD = "KEY_PASSWORD";
    static String KEY_CALL_WAY = "KEY_CALL_WAY";
    static String KEY_RING_ON_CALL = "KEY_RING_ON_CALL";
    static String KEY_RING_ON_DIAL = "KEY_RING_ON_DIAL";
    static String KEY_VIBRATE_0N_DIAL = "KEY_VIBRATE_0N_DIAL";
    
    private String username;
    private String password;
    private boolean rememberPwd;
    private boolean autoLogin;
    private boolean newsNotify;
    private boolean newsRing;
    private boolean newsVibrate;
    private boolean roomNewsRing;
    private boolean roomNewsVibrate;
    private int newsSound;
    private boolean toResponse;
    private boolean toResponseNewsOut;
    private boolean toResponseNewsIn;
    private boolean autoJoin;
    private boolean firstLogin;
    private boolean notifyOnLock;
    private boolean ringOnCall;
    private boolean ringOnDial;
    private boolean vibrateOnDial;
    private CallWay callWay;
    
    /**
     * Profile strings, stored under literal keys equal to their field names rather than under the
     * KEY_ constants.
     */
    private String uid;
    private String sex;
    private String birthday;
    private String recharge;
    private String real_name;
    private String signature;
    private String uphone;
    private String invite_code;
    private String head_photo;
    private String openfireaccount;
    
    
    /**
     * Cached current user, replaced by active, setmUserInfo and getUserInfo; null until one of
     * them sets it.
     */
    private static YiUserInfo mUserInfo = null;
    

    /**
     * Only the static factories create instances. callWay starts at CALL_DIY so a new instance has
     * a call way before any read.
     */
    private YiUserInfo(String userName) {
        this.username = userName;
        this.callWay = CallWay.CALL_DIY;
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        // Any exception stops the remaining puts, is printed and is not rethrown, so a caller
        // cannot tell a partial write from a full one.
        try {

            editor.putString(KEY_USER_NAME, this.username);
            editor.putBoolean(KEY_REMEMBER_PASSWORD, this.rememberPwd);
            editor.putBoolean(KEY_AUTO_LOGIN, this.autoLogin);

            editor.putBoolean(KEY_NEWS_NOTIFY, this.newsNotify);
            editor.putBoolean(KEY_NEWS_RING, this.newsRing);
            editor.putBoolean(KEY_NEWS_VIBRATE, this.newsVibrate);
            editor.putBoolean(KEY_NEWS_ROOM_RING, this.roomNewsRing);
            editor.putBoolean(KEY_NEWS_ROOM_VIBRATE, this.roomNewsVibrate);
            editor.putInt(KEY_NOTIFY_SOUND, this.newsSound);
            editor.putBoolean(KEY_RESPONSE, this.toResponse);
            editor.putBoolean(KEY_RESPONSE_OUT, this.toResponseNewsOut);
            editor.putBoolean(KEY_RESPONSE_IN, this.toResponseNewsIn);
            editor.putBoolean(KEY_AUTO_JOIN, this.autoJoin);
            editor.putBoolean(KEY_FIRST_LOGIN, this.firstLogin);
            editor.putBoolean(KEY_NOTIFY_ON_LOCK, this.notifyOnLock);
            // Extra parameters inherited from YiParamsExt are kept as one string from paramsToJson
            // and restored by paramsFromJson in read.
            editor.putString(KEY_PARAMETER, this.paramsToJson());
            // The password is kept only while the user chose to remember it or to log in
            // automatically; otherwise the stored one is cleared.
            editor.putString(KEY_PASSWORD, this.rememberPwd || this.autoLogin ? this.password : null);
            editor.putBoolean(KEY_RING_ON_CALL, this.ringOnCall);
            editor.putBoolean(KEY_RING_ON_DIAL, this.ringOnDial);
            editor.putBoolean(KEY_VIBRATE_0N_DIAL, this.vibrateOnDial);
            // Stored as toString text; read turns it back with CallWay.fromString, so those two
            // must stay in step.
            editor.putString(KEY_CALL_WAY, this.callWay.toString());
            
            
            
            editor.putString("uid",uid);
            editor.putString("sex",sex);
            editor.putString("birthday",birthday);
            editor.putString("recharge",recharge);
            editor.putString("real_name",real_name);
            editor.putString("signature",signature);
            editor.putString("uphone",uphone);
            editor.putString("invite_code",invite_code);
            editor.putString("head_photo",head_photo);
            editor.putString("openfireaccount",openfireaccount);
            
            
            
        } catch (Exception e)  {
            e.printStackTrace();
        }
    }

    @Override
    public void read(SharedPreferences pf) {

        // username is overwritten from the file. If the file has no KEY_USER_NAME, it becomes null
        // even when the constructor was given a name, and getPrefsName then yields
        // "USER_INFO_null".
        this.username = pf.getString(KEY_USER_NAME, null);
        this.password = pf.getString(KEY_PASSWORD, null);

        // Defaults apply when a key is missing: newsVibrate, roomNewsVibrate, toResponse,
        // rememberPwd and autoLogin start false, newsSound starts at 0, and every other flag
        // starts true.
        this.rememberPwd = pf.getBoolean(KEY_REMEMBER_PASSWORD, false);
        this.newsNotify = pf.getBoolean(KEY_NEWS_NOTIFY, true);
        this.newsRing = pf.getBoolean(KEY_NEWS_RING, true);
        this.newsVibrate = pf.getBoolean(KEY_NEWS_VIBRATE, false);
        this.roomNewsRing = pf.getBoolean(KEY_NEWS_ROOM_RING, true);
        this.roomNewsVibrate = pf.getBoolean(KEY_NEWS_ROOM_VIBRATE, false);        
        this.newsSound = pf.getInt(KEY_NOTIFY_SOUND, 0);
        this.toResponse = pf.getBoolean(KEY_RESPONSE, false);
        this.notifyOnLock = pf.getBoolean(KEY_NOTIFY_ON_LOCK, true);
        this.toResponseNewsOut = pf.getBoolean(KEY_RESPONSE_OUT, true);
        this.toResponseNewsIn = pf.getBoolean(KEY_RESPONSE_IN, true);
        this.autoJoin = pf.getBoolean(KEY_AUTO_JOIN, true);
        this.autoLogin = pf.getBoolean(KEY_AUTO_LOGIN, false);
        this.firstLogin = pf.getBoolean(KEY_FIRST_LOGIN, true);
        // Passes null when no parameters were stored.
        this.paramsFromJson(pf.getString(KEY_PARAMETER, null));
        this.ringOnCall = pf.getBoolean(KEY_RING_ON_CALL, true);
        this.ringOnDial = pf.getBoolean(KEY_RING_ON_DIAL, true);
        this.vibrateOnDial = pf.getBoolean(KEY_VIBRATE_0N_DIAL, true);
        // Falls back to the text of CALL_DIY when no call way was stored.
        this.callWay = CallWay.fromString(pf.getString(KEY_CALL_WAY, CallWay.CALL_DIY.toString()));
        
        
        
        // Profile fields default to null.
        this.uid = pf.getString("uid", null);
        this.sex = pf.getString("sex", null);
        this.birthday = pf.getString("birthday", null);
        this.recharge = pf.getString("recharge", null);
        this.real_name = pf.getString("real_name", null);
        this.signature = pf.getString("signature", null);
        this.uphone = pf.getString("uphone", null);
        this.invite_code = pf.getString("invite_code", null);
        this.head_photo = pf.getString("head_photo", null);
        this.openfireaccount = pf.getString("openfireaccount", null);
        
        
    }


    
    
    
	/**
	 * Returns the cache as is, without reading preferences.
	 */
	public static YiUserInfo getmUserInfo() {
		return mUserInfo;
	}


	/**
	 * Replaces the cache directly; unlike active, it does not record the name in YiUserInfoList.
	 */
	public static void setmUserInfo(YiUserInfo mUserInfo) {
		YiUserInfo.mUserInfo = mUserInfo;
	}


	public String getHead_photo() {
		return head_photo;
	}


	public void setHead_photo(String head_photo) {
		this.head_photo = head_photo;
	}


	public String getInvite_code() {
		return invite_code;
	}


	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}


	public String getUphone() {
		return uphone;
	}


	public void setUphone(String uphone) {
		this.uphone = uphone;
	}


	public String getSignature() {
		return signature;
	}


	public void setSignature(String signature) {
		this.signature = signature;
	}


	public String getReal_name() {
		return real_name;
	}


	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}


	public String getRecharge() {
		return recharge;
	}


	public void setRecharge(String recharge) {
		this.recharge = recharge;
	}


	public String getBirthday() {
		return birthday;
	}


	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}


	public String getSex() {
		return sex;
	}


	public void setSex(String sex) {
		this.sex = sex;
	}


	public String getUid() {
		return uid;
	}


	public void setUid(String uid) {
		this.uid = uid;
	}


	@Override
    public String getPrefsName() {
        // For user name "user1" this is "USER_INFO_user1". It follows username, so changing the
        // name changes which prefs name this object reports.
        return USER_INFO_ + username;
    }

    public boolean isVibrateOnDial() {
        return vibrateOnDial;
    }

    public void setVibrateOnDial(boolean vibrateOnDial) {
        this.vibrateOnDial = vibrateOnDial;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(boolean remember) {
        this.rememberPwd = remember;
    }

    public boolean isAutoLogin() {
        // True only when the stored flag is set and both user name and password are non-null and
        // non-empty. For example, autoLogin true with password "" gives false. save writes the raw
        // flag, not this result.
        return this.autoLogin && this.username != null && !this.username.isEmpty() && this.password != null && !this.password.isEmpty();
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isNewsNotify() {
        return newsNotify;
    }

    public void setNewsNotify(boolean newsNotify) {
        this.newsNotify = newsNotify;
    }

    public boolean isNewsRing() {
        return newsRing;
    }

    public void setNewsRing(boolean newsRing) {
        this.newsRing = newsRing;
    }

    public boolean isNewsVibrate() {
        return newsVibrate;
    }

    public void setNewsVibrate(boolean newsVibrate) {
        this.newsVibrate = newsVibrate;
    }

    public boolean isRoomNewsRing() {
        return roomNewsRing;
    }

    public void setRoomNewsRing(boolean roomNewsRing) {
        this.roomNewsRing = roomNewsRing;
    }

    public boolean isRoomNewsVibrate() {
        return roomNewsVibrate;
    }

    public void setRoomNewsVibrate(boolean roomNewsVibrate) {
        this.roomNewsVibrate = roomNewsVibrate;
    }

    public int getNewsSound() {
        return newsSound;
    }

    public void setNewsSound(int newsSound) {
        this.newsSound = newsSound;
    }

    public boolean isToResponse() {
        return toResponse;
    }

    public void setToResponse(boolean toResponse) {
        this.toResponse = toResponse;
    }

    public boolean isToResponseNewsOut() {
        return toResponseNewsOut;
    }

    public void setToResponseNewsOut(boolean toResponseNewsOut) {
        this.toResponseNewsOut = toResponseNewsOut;
    }

    public boolean isToResponseNewsIn() {
        return toResponseNewsIn;
    }

    public void setToResponseNewsIn(boolean toResponseNewsIn) {
        this.toResponseNewsIn = toResponseNewsIn;
    }

    public boolean isAutoJoin() {
        return autoJoin;
    }

    public void setAutoJoin(boolean autoJoin) {
        this.autoJoin = autoJoin;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public boolean isNotifyOnLock() {
        return notifyOnLock;
    }

    public void setNotifyOnLock(boolean notifyOnLock) {
        this.notifyOnLock = notifyOnLock;
    }

    public CallWay getCallWay() {
        return callWay;
    }

    public void setCallWay(CallWay callWay) {
        this.callWay = callWay;
    }

    public boolean isRingOnCall() {
        return ringOnCall;
    }

    public void setRingOnCall(boolean ringOnCall) {
        this.ringOnCall = ringOnCall;
    }

    public boolean isRingOnDial() {
        return ringOnDial;
    }

    public void setRingOnDial(boolean ringOnDial) {
        this.ringOnDial = ringOnDial;
    }

    /**
     * Return username@server
     * 
     * @return jid format of username
     */
    public String getJid() {
        // With user name "user1" and server name "host" this gives "user1@host"; a null user name
        // gives "null@host".
        return this.username + YiUserInfo._AT + YiCore.getServerName();
    }

    
    /**
     * When there is no cache or renew is true, reloads the user list and, if it names a user,
     * replaces the cache with a new instance for that name; if the list has no name, any previous
     * cache stays. Whatever is cached is then re-read from its prefs, so each call reloads stored
     * values even when the cache is reused. Unsaved changes on the cached object are overwritten
     * by that read, so call persist first to keep them. Returns null only when nothing was cached
     * and the list names no user.
     */
    protected static YiUserInfo getUserInfo(Context ctx, boolean renew){
    	
    	if (mUserInfo == null || renew) {
            YiUserInfoList list = YiUserInfoList.getInstance();
            YiPrefsKeeper.read(ctx, list);
            if (list.getUser() != null) {
            	mUserInfo = new YiUserInfo(list.getUser());
            }
        }

        if (mUserInfo != null) {
            YiPrefsKeeper.read(ctx, mUserInfo);
        }

        return mUserInfo;
    	
    	
    }
        
    
    /**
     * Reuses the cache when there is one, but still reloads its stored values.
     */
    public static YiUserInfo getUserInfo(Context ctx) {

        return getUserInfo(ctx, false);
    }

    /**
     * Builds and loads an instance for any user name without touching the cache or the user list.
     */
    public static YiUserInfo getUserInfo(Context ctx, String userName) {
        YiUserInfo userInfo = new YiUserInfo(userName);
        YiPrefsKeeper.read(ctx, userInfo);
        return userInfo;
    }

    /**
     * Order: record the name in the list, write the list, then cache this object. This object's
     * own settings are not written here; persist does that.
     */
    public void active(Context ctx) {
        YiUserInfoList.getInstance().addUser(this.getUsername());
        YiPrefsKeeper.write(ctx, YiUserInfoList.getInstance());
        mUserInfo = this;
    }

    /**
     * Writes this user's own settings; the user list is left unchanged.
     */
    public void persist(Context ctx) {
        YiPrefsKeeper.write(ctx, this);
    }
    
}
