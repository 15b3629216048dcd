/*
 * Loads and stores vCards and room information by combining local database caches with YiCore
 * network calls. Loads are cache-first: an exact single cached row is used unless the caller
 * forces the network, and a network result is written back into the cache. Stores write the cache
 * first, then push to the server. setBackgroundService must be called before any method that uses
 * mXmppBinder, since it supplies both the service context and the executor.
 */
package com.syrotra.yiim.sdk.xmpp;

import android.database.Cursor;
import android.os.IBinder;
import android.util.Base64;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo.YiXmppRoomInfoListener;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.syrotra.yiim.sdk.api.YiXmppVCard.YiXmppVCardListener;
import com.syrotra.yiim.sdk.core.YiCore;
import com.syrotra.yiim.sdk.dao.RoomDao;
import com.syrotra.yiim.sdk.dao.RoomInfoDao;
import com.syrotra.yiim.sdk.dao.VCardDao;
import com.syrotra.yiim.sdk.service.YiXmppBinder;
import com.syrotra.yiim.sdk.util.InUtils;
import com.syrotra.yiim.sdk.util.YiParamsExt;
import com.dalvitec.support.util.YiLog;

import java.util.Calendar;

public class InYiIMSDK {
	/**
	 * Created lazily on first getInstance call and shared afterwards.
	 */
	private static InYiIMSDK mInstance = null;
	/**
	 * Set from outside; initRooms does nothing unless it is true.
	 */
	private boolean initAfterLogin = false;
	private YiXmppBinder mXmppBinder = null;

	private InYiIMSDK() {
	}

	public static InYiIMSDK getInstance() {
		if (mInstance == null) {
			mInstance = new InYiIMSDK();
		}
		return mInstance;
	}

	public void setInitAfterLogin(boolean init) {
		initAfterLogin = init;
	}

	/**
	 * The IBinder must be a YiXmppBinder or the cast throws.
	 */
	public void setBackgroundService(IBinder binder) {
		mXmppBinder = (YiXmppBinder) binder;
	}

	public void loadVCard(final String jid, final boolean loadFromNetwork,
			final YiXmppVCard vCard, boolean async,
			final YiXmppVCardListener listener) {
		// Fills the caller's vCard object in place and reports through the listener; any exception
		// is only printed, so the listener then gets no callback.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Cursor c = null;
				try {
					c = VCardDao.getInstance().loadVCard(
							mXmppBinder.getYiIMService(), jid);

					// A cache hit needs exactly one row; zero or several rows, or loadFromNetwork
					// set, fall through to coreLoadVCard.
					if (null != c && c.getCount() == 1 && !loadFromNetwork) {
						c.moveToFirst();
						vCard.setJid(jid);
						// Column indexes follow the vCard table layout. They are not in setter
						// order: email is column 3, the version 17 and the home page 21.
						vCard.setNickname(c.getString(2));
						vCard.setCountry(c.getString(4));
						vCard.setProvince(c.getString(5));
						vCard.setAddress(c.getString(6));
						vCard.setGender(c.getString(7));
						vCard.setSign(c.getString(8));
						vCard.setBirthday(c.getString(9));
						vCard.setSecondBirthday(c.getString(10));
						vCard.setOnlineTime(c.getString(11));
						vCard.setRealName(c.getString(12));
						vCard.setBloodGroup(c.getString(13));
						vCard.setPhone(c.getString(14));
						vCard.setOccupation(c.getString(15));
						vCard.setEmail(c.getString(3));
						vCard.setHomePageUrl(c.getString(21));
						vCard.setJson(c.getString(16));
						vCard.setAvatarUrl(c.getString(20));
						vCard.setLongitude(c.getString(18));
						vCard.setLatitude(c.getString(19));
						if (null != listener)
							listener.onSuccess(vCard);
					} else {
						coreLoadVCard(jid, vCard, listener);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != c) {
						c.close();
					}
				}
			}

		};

		// When async is false, the cursor read and any network call run on the calling thread.
		if (async) {
			mXmppBinder.execute(runnable);
		} else {
			runnable.run();
		}
	}

	/**
	 * A null result from YiCore marks the vCard as not existing and calls onFailed without
	 * touching the cache.
	 */
	public void coreLoadVCard(String jid, YiXmppVCard vCard,
			YiXmppVCardListener listener) {
		YiParamsExt params = YiCore.loadVCard(jid);

		if (null != params) {
			vCard.setJid(jid);
			vCard.setNickname(params.getParam("nickname"));
			vCard.setCountry(params.getParam("country"));
			vCard.setProvince(params.getParam("province"));
			vCard.setAddress(params.getParam("address"));
			vCard.setGender(params.getParam("gender"));
			vCard.setSign(params.getParam("sign"));
			vCard.setBirthday(params.getParam("birthday"));
			vCard.setSecondBirthday(params.getParam("secondBirthday"));
			vCard.setOnlineTime(params.getParam("onlineTime"));
			vCard.setRealName(params.getParam("realName"));
			vCard.setBloodGroup(params.getParam("bloodGroup"));
			vCard.setPhone(params.getParam("phone"));
			vCard.setOccupation(params.getParam("occupation"));
			vCard.setEmail(params.getParam("email"));
			vCard.setHomePageUrl(params.getParam("homePageUrl"));
			vCard.setJson(params.getParam("json"));
			vCard.setAvatarUrl(params.getParam("avatarUrl"));
			vCard.setLongitude(params.getParam("longitude"));
			vCard.setLatitude(params.getParam("latitude"));
			// The avatar arrives Base64 encoded and is decoded only when non-empty; malformed text
			// makes Base64.decode throw, which propagates to the caller.
			String avatar = params.getParam("avatar");
			if (!InUtils.isEmpty(avatar)) {
				vCard.setAvatar(Base64.decode(avatar, Base64.DEFAULT));
			}
			vCard.setExist(true);
			// The fetched vCard replaces the cached row for this jid, so later loads can hit the
			// cache.
			VCardDao.getInstance().updateVCard(mXmppBinder.getYiIMService(),
					vCard, jid);

			if (null != listener)
				listener.onSuccess(vCard);
		} else {
			vCard.setExist(false);
			if (null != listener)
				listener.onFailed();
		}
	}

	/**
	 * Always runs on the binder's executor, and saves under the current user's jid, not the
	 * vCard's own jid.
	 */
	public void storeVCard(final YiXmppVCard vCard,
			final YiXmppVCardListener listener) {
		mXmppBinder.execute(new Runnable() {
			@Override
			public void run() {
				VCardDao.getInstance().updateVCard(
						mXmppBinder.getYiIMService(), vCard,
						YiIMSDK.getInstance().getCurrentUserJid());
				YiCore.storeVCard(vCard.converToParamsExt(), "");

				// onSuccess follows the two store calls unconditionally.
				if (null != listener) {
					listener.onSuccess(vCard);
				}
			}
		});
	}

	public void loadRoomInfo(final String jid, final boolean loadFromNetwork,
			final YiXmppRoomInfo storeInRoomInfo, boolean async,
			final YiXmppRoomInfoListener listener) {
		// Unlike loadVCard, an exception here reports onFailed to the listener.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Cursor c = null;
				try {
					c = RoomInfoDao.getInstance().loadRoomInfo(
							mXmppBinder.getYiIMService(), jid);

					if (null != c && c.getCount() == 1 && !loadFromNetwork) {
						c.moveToFirst();
						// Column 2 of the cached row holds the room's JSON data, which is merged
						// into the caller's object.
						storeInRoomInfo.addJsonData(c.getString(2));
						if (null != listener)
							listener.onSuccess();
					} else {
						coreLoadRoomInfo(jid, storeInRoomInfo, listener);
					}
				} catch (Exception e) {
					if (null != listener)
						listener.onFailed();
				} finally {
					if (null != c) {
						c.close();
					}
				}
			}
		};

		if (async) {
			mXmppBinder.execute(runnable);
		} else {
			runnable.run();
		}
	}

	/**
	 * The "desc" value is cached before the "exist" flag is read, so the cache is updated even
	 * when the server says the room does not exist.
	 */
	public void coreLoadRoomInfo(String jid,
			YiXmppRoomInfo storeInRoomInfo, YiXmppRoomInfoListener listener) {
		YiParamsExt params = YiCore.loadRoomInfo(jid);
		storeInRoomInfo.addJsonData(params.getParam("desc"));
		RoomInfoDao.getInstance().updateRoomInfo(
				mXmppBinder.getYiIMService(), storeInRoomInfo, jid);

		if (params.getBooleanParam("exist")) {
			storeInRoomInfo.setExist(true);
			if (null != listener)
				listener.onSuccess();
		} else {
			storeInRoomInfo.setExist(false);
			if (null != listener)
				listener.onFailed();
		}
	}

	public void storeRoomInfo(final YiXmppRoomInfo storeInRoomInfo,
			final YiXmppRoomInfoListener listener) {
		mXmppBinder.execute(new Runnable() {

			@Override
			public void run() {
				RoomInfoDao.getInstance()
						.updateRoomInfo(
								mXmppBinder.getYiIMService(),
								storeInRoomInfo,
								storeInRoomInfo.getJid());
				// A return of 0 counts as success; any other value reports onFailed, after the
				// cache has already been updated.
				int ret = YiCore.configRoom(storeInRoomInfo.getJid(),
						storeInRoomInfo.toJsonString(), "");
				YiLog.get().i("storeRoomInfo %s %d", storeInRoomInfo.getJid(), ret);
				if (null != listener) {
					if (ret == 0)
						listener.onSuccess();
					else
						listener.onFailed();
				}
			}
		});
	}

	public YiParamsExt getRosterItem(String jid) {
		return YiCore.getRosterItem(jid);
	}

	/**
	 * Rejoins rooms only when both the SDK's auto-join setting and initAfterLogin are on, and runs
	 * on the calling thread.
	 */
	public void initRooms() {
		if (YiIMSDK.getInstance().isAutoJoinRoom() && initAfterLogin) {
			Cursor c = null;

			try {
				c = YiIMSDK.getInstance().getRooms();

				if (c != null && c.getCount() > 0) {
					c.moveToFirst();

					do {
						// Column 4 is the autojoin flag; only rows with value 1 are rejoined.
						if (c.getInt(4) == 1) {
							YiXmppRoomInfo roomInfo = new YiXmppRoomInfo();
							roomInfo.setJid(c.getString(1));
							roomInfo.setGroupName(c.getString(3));
							roomInfo.setAutojoin(c.getInt(4) == 1);
							roomInfo.setSystemGroupName(c.getString(7));
							roomInfo.setAffiliation(c.getString(5));
							Cursor cExtra = null;
							try {
								cExtra = RoomDao.getInstance()
										.roomExtraWith(
												mXmppBinder.getYiIMService(),
												c.getString(1));

								// The last message time comes from the room's extra row when
								// exactly one exists, otherwise it defaults to the current time in
								// XMPP format.
								if (null != cExtra && cExtra.getCount() == 1) {
									cExtra.moveToFirst();
									roomInfo.setLastMsgTime(cExtra
											.getString(3));
								} else {
									roomInfo.setLastMsgTime(InUtils
											.formatXmppTime(Calendar
													.getInstance().getTime()));
								}
							} catch (Exception e) {
							} finally {
								if (null != cExtra) {
									cExtra.close();
								}
							}
							// Joined with no listener, so join results are not reported here;
							// exceptions in this loop are silently skipped.
							YiIMSDK.getInstance().joinRoom(roomInfo, null);
						}
					} while (c.moveToNext());
				}

			} catch (Exception e) {
			} finally {
				if (null != c) {
					c.close();
				}
			}
		}
	}
}
