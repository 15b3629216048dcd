/*
 * Keeps vCards in the provider at YiVCardColumns.CONTENT_URI and avatar bytes in YiStoreCache.
 * storeVcard turns a card into ContentValues and caches its avatar as a side step. insertVCard
 * adds the JID key, and updateVCard calls isVCardExists, which goes through loadVCard, to choose
 * between updating the matched row and inserting a new one.
 */
package com.syrotra.yiim.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.syrotra.yiim.sdk.provider.YiVCardColumns;
import com.syrotra.yiim.sdk.util.InUtils;
import com.dalvitec.support.cache.YiStoreCache;
import com.dalvitec.support.util.YiAsyncImageLoader;

import java.io.File;

/**
 * Card rows are keyed only by JID, the jid after escapeJidResource, with no current-user filter.
 */
public class VCardDao extends BasicDao {
	private static VCardDao mInstance = null;
	
	public static VCardDao getInstance() {
		if (mInstance == null) {
			mInstance = new VCardDao();
		}
		return mInstance;
	}
	
	/**
	 * Only non-empty fields are put, so an update written from these values leaves the other
	 * stored columns as they were, and an empty field never clears a column. For example, a card
	 * with just a nickname and a phone yields two entries.
	 */
	protected ContentValues storeVcard(Context context, YiXmppVCard vcard,
			String jid) {
		ContentValues values = new ContentValues();
		if (!InUtils.isEmpty(vcard.getNickname())) {
			values.put(YiVCardColumns.NICKNAME, vcard.getNickname());
		}

		if (!InUtils.isEmpty(vcard.getEmail())) {
			values.put(YiVCardColumns.EMAIL, vcard.getEmail());
		}

		if (!InUtils.isEmpty(vcard.getCountry())) {
			values.put(YiVCardColumns.COUNTRY, vcard.getCountry());
		}

		if (!InUtils.isEmpty(vcard.getProvince())) {
			values.put(YiVCardColumns.PROVINCE, vcard.getProvince());
		}

		if (!InUtils.isEmpty(vcard.getAddress())) {
			values.put(YiVCardColumns.ADDRESS, vcard.getAddress());
		}

		if (!InUtils.isEmpty(vcard.getGender())) {
			values.put(YiVCardColumns.GENDER, vcard.getGender());
		}

		if (!InUtils.isEmpty(vcard.getSign())) {
			values.put(YiVCardColumns.SIGN, vcard.getSign());
		}

		if (!InUtils.isEmpty(vcard.getBirthday())) {
			values.put(YiVCardColumns.BIRTHDAY, vcard.getBirthday());
		}

		if (!InUtils.isEmpty(vcard.getSecondBirthday())) {
			values.put(YiVCardColumns.SECOND_BIRTHDAY,
					vcard.getSecondBirthday());
		}

		if (!InUtils.isEmpty(vcard.getOnlineTime())) {
			values.put(YiVCardColumns.ONLINE_TIME, vcard.getOnlineTime());
		}

		if (!InUtils.isEmpty(vcard.getRealName())) {
			values.put(YiVCardColumns.REAL_NAME, vcard.getRealName());
		}

		if (!InUtils.isEmpty(vcard.getBloodGroup())) {
			values.put(YiVCardColumns.BLOOD_GROUP, vcard.getBloodGroup());
		}

		if (!InUtils.isEmpty(vcard.getPhone())) {
			values.put(YiVCardColumns.PHONE, vcard.getPhone());
		}

		if (!InUtils.isEmpty(vcard.getOccupation())) {
			values.put(YiVCardColumns.OCCUPATION, vcard.getOccupation());
		}

		if (!InUtils.isEmpty(vcard.getJson())) {
			values.put(YiVCardColumns.JSON, vcard.getJson());
		}

		if (!InUtils.isEmpty(vcard.getVersion())) {
			values.put(YiVCardColumns.VERSION, vcard.getVersion());
		}

		if (!InUtils.isEmpty(vcard.getLongitude())) {
			values.put(YiVCardColumns.LONGITUDE, vcard.getLongitude());
		}

		if (!InUtils.isEmpty(vcard.getLatitude())) {
			values.put(YiVCardColumns.LATITUDE, vcard.getLatitude());
		}

		if (!InUtils.isEmpty(vcard.getAvatarUrl())) {
			values.put(YiVCardColumns.AVATAR_URL, vcard.getAvatarUrl());
		}

		if (!InUtils.isEmpty(vcard.getHomePageUrl())) {
			values.put(YiVCardColumns.HOMEPAGE_URL, vcard.getHomePageUrl());
		}

		// A non-null avatar is cached under the jid argument as given, and the loader's memory
		// entry for that jid is dropped so the next load reads the new bytes. This happens even
		// when no other field is set.
		byte[] avatar = vcard.getAvatar();
		if (avatar != null) {
			YiStoreCache.cacheRawData(jid, avatar);
			YiAsyncImageLoader.removeMemoryCache(jid);
		}

		return values;
	}

	/**
	 * This deletes only the cached files named by each stored JID; the rows stay. An exception
	 * ends the loop early and is only printed.
	 */
	public void removeAll(Context context) {
		Cursor cursor = null;
		try {
			cursor = objectWithCondition(context, YiVCardColumns.CONTENT_URI, 
					new String[] {YiVCardColumns.JID}, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// Each stored JID names its cache file through convertToFile.
					File file = YiStoreCache.convertToFile(cursor.getString(0));
					if (file.exists()) {
						file.delete();
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void insertVCard(Context context, YiXmppVCard vcard, String jid) {
		ContentValues values = storeVcard(context, vcard, jid);
		// The card's own jid wins over the argument, and either one is escaped before it becomes
		// the JID key.
		if (!InUtils.isEmpty(vcard.getJid())) {
			values.put(YiVCardColumns.JID, InUtils.escapeJidResource(vcard.getJid()));
		} else {
			values.put(YiVCardColumns.JID, InUtils.escapeJidResource(jid));
		}
		context.getContentResolver().insert(YiVCardColumns.CONTENT_URI, values);
	}

	public void updateVCard(Context context, YiXmppVCard vcard, String jid) {
		// Existence is checked with the jid argument, and the update below matches that same
		// escaped jid.
		if (isVCardExists(context, jid)) {
			ContentValues values = storeVcard(context, vcard, jid);
			// When no field is non-empty the update is skipped, although storeVcard has already
			// cached any avatar.
			if (values.size() >= 1) {
				context.getContentResolver().update(
						YiVCardColumns.CONTENT_URI,
						values,
						String.format("%s=%s", YiVCardColumns.JID,
								quote(InUtils.escapeJidResource(jid))), null);
			}
		} else {
			insertVCard(context, vcard, jid);
		}
	}
	
	/**
	 * An exception while counting is swallowed and gives false, and the cursor is closed either
	 * way.
	 */
	public boolean isVCardExists(Context context, String jid) {
		Cursor cursor = loadVCard(context, jid);
		try {
			// Any row counts; with none, updateVCard inserts.
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
		
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}
	
	/**
	 * Returns an open cursor, and the caller must close it, as isVCardExists does.
	 */
	public Cursor loadVCard(Context context, String jid) {
		return objectWithCondition(context, YiVCardColumns.CONTENT_URI, YiVCardColumns.defaultProjection(), 
				String.format("%s=%s", YiVCardColumns.JID, quote(InUtils.escapeJidResource(jid))));
	}
	
	/**
	 * A null jid becomes the text null before sqlEscapeString quotes it and doubles any inner
	 * single quotes.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
