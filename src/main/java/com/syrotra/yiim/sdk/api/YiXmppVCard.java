/*
 * Holds one user's profile: the text fields live in the inherited string map, and the roster facts
 * come from the local roster table. load first reads the roster facts synchronously, then hands
 * this same object and the listener to the SDK core with the cache and network choice. store
 * passes it back through the SDK, and converToParamsExt builds the map form that the core
 * exchanges.
 */
package com.syrotra.yiim.sdk.api;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.dalvitec.support.cache.YiStoreCache;
import com.syrotra.yiim.sdk.dao.RosterDao;
import com.syrotra.yiim.sdk.util.InUtils;
import com.syrotra.yiim.sdk.util.YiParamsExt;
import com.syrotra.yiim.sdk.xmpp.InYiIMSDK;

import java.io.File;

/**
 * A user's vCard. The text fields live in the params map under the keys the core uses; the avatar
 * bytes travel Base64-encoded under "avatar".
 */
public class YiXmppVCard extends YiParamsExt {
	/**
	 * Passed on unchanged by load and store to the SDK.
	 */
	public interface YiXmppVCardListener {
		public void onSuccess(YiXmppVCard vCard);
		public void onFailed();
	}

	/**
	 * Kept as given, resource included; only the roster lookup strips it.
	 */
	private String jid;
	private byte[] avatar;
	/**
	 * Starts true; within this class only setExist changes it.
	 */
	private boolean exist = true;
	/**
	 * True only after load found exactly one roster row.
	 */
	private boolean roster = false;
	private String memo;
	/**
	 * Raw roster value read from column 4; verified compares it.
	 */
	private int subscription;
	private String groupName;

	/**
	 * Fills roster state and memo from the local roster, then loads the card from the cache or the
	 * server through the SDK.
	 */
	public void load(Context context, String jid, boolean loadFromNetwork, boolean async, YiXmppVCardListener listener) {
		Cursor c = null;
		this.setJid(jid);
		try {
			// The lookup drops the resource, so "bob@host/phone" and "bob@host" find the same row.
			c = RosterDao.getInstance().rosterWith(context, InUtils.escapeJidResource(jid));
			// Zero rows and several rows both count as not in the roster.
			roster = c != null && c.getCount() == 1;
			if (roster) {
				c.moveToFirst();
				// Columns 3, 4 and 5 are read by position, so they depend on the column order that
				// rosterWith returns.
				memo = c.getString(3);
				subscription = c.getInt(4);
				groupName = c.getString(5);
			}
		} catch (Exception e) {
			// Any failure while reading the cursor counts as not in the roster.
			roster = false;
		} finally {
			// Closed in finally so the cursor is released on both paths.
			if (c != null) c.close();
		}
		// Runs whatever the roster lookup found, and passes this object itself to the SDK.
		InYiIMSDK.getInstance().loadVCard(jid, loadFromNetwork, this, async, listener);
	}

	public void store(YiXmppVCardListener listener) {
		InYiIMSDK.getInstance().storeVCard(this, listener);
	}

	public YiParamsExt converToParamsExt() {
		YiParamsExt params = new YiParamsExt();
		// The JSON round trip copies the fields, so later changes to one object do not reach the
		// other.
		params.paramsFromJson(paramsToJson());
		if (avatar != null) {
			// NO_WRAP keeps the Base64 text on a single line; a null avatar adds nothing.
			params.addParam("avatar", Base64.encodeToString(avatar, Base64.NO_WRAP));
		}
		return params;
	}

	public static File getAvatarFileByJid(String jid) {
		// Only maps the jid to a cache file and does not check that the file exists.
		return YiStoreCache.convertToFile(jid);
	}

	public String getJid() { return jid; }
	public void setJid(String jid) { this.jid = jid; }
	public byte[] getAvatar() { return avatar; }
	public void setAvatar(byte[] avatar) { this.avatar = avatar; }
	public boolean isExist() { return exist; }
	public void setExist(boolean exist) { this.exist = exist; }
	public boolean isRoster() { return roster; }

	/** A friend whose presence I receive: subscription To, ToIn or Both. */
	public boolean verified() {
		// The subscription counts only when load found a roster row.
		return roster && (subscription == 4 || subscription == 5 || subscription == 8);
	}

	/** The memo, else the nickname, else the user part of the jid. */
	public String displayName() {
		// isEmpty treats null and "" alike, and getParam returns "" for a missing key. With no
		// memo, no nickname and jid "bob@host", the result is "bob".
		if (!InUtils.isEmpty(memo)) return memo;
		if (!InUtils.isEmpty(getNickname())) return getNickname();
		return InUtils.escapeJidHost(jid);
	}
	public String getMemo() { return memo; }
	public String getGroupName() { return groupName; }

	public String getNickname() { return getParam("nickname"); }
	/**
	 * Passing null removes the key, so the getter then returns "".
	 */
	public void setNickname(String v) { addParam("nickname", v); }
	public String getEmail() { return getParam("email"); }
	public void setEmail(String v) { addParam("email", v); }
	public String getCountry() { return getParam("country"); }
	public void setCountry(String v) { addParam("country", v); }
	public String getProvince() { return getParam("province"); }
	public void setProvince(String v) { addParam("province", v); }
	public String getAddress() { return getParam("address"); }
	public void setAddress(String v) { addParam("address", v); }
	public String getGender() { return getParam("gender"); }
	public void setGender(String v) { addParam("gender", v); }
	public String getSign() { return getParam("sign"); }
	public void setSign(String v) { addParam("sign", v); }
	public String getBirthday() { return getParam("birthday"); }
	public void setBirthday(String v) { addParam("birthday", v); }
	public String getSecondBirthday() { return getParam("secondBirthday"); }
	public void setSecondBirthday(String v) { addParam("secondBirthday", v); }
	public String getOnlineTime() { return getParam("onlineTime"); }
	public void setOnlineTime(String v) { addParam("onlineTime", v); }
	public String getRealName() { return getParam("realName"); }
	public void setRealName(String v) { addParam("realName", v); }
	public String getBloodGroup() { return getParam("bloodGroup"); }
	public void setBloodGroup(String v) { addParam("bloodGroup", v); }
	public String getPhone() { return getParam("phone"); }
	public void setPhone(String v) { addParam("phone", v); }
	public String getOccupation() { return getParam("occupation"); }
	public void setOccupation(String v) { addParam("occupation", v); }
	public String getJson() { return getParam("json"); }
	public void setJson(String v) { addParam("json", v); }
	public String getLongitude() { return getParam("longitude"); }
	public void setLongitude(String v) { addParam("longitude", v); }
	public String getLatitude() { return getParam("latitude"); }
	public void setLatitude(String v) { addParam("latitude", v); }
	public String getAvatarUrl() { return getParam("avatarUrl"); }
	public void setAvatarUrl(String v) { addParam("avatarUrl", v); }
	public String getHomePageUrl() { return getParam("homePageUrl"); }
	public void setHomePageUrl(String v) { addParam("homePageUrl", v); }
	public String getVersion() { return getParam("version"); }
}
