package com.syrotra.yiim.sdk;

import static com.syrotra.yiim.sdk.XmppTestSupport.await;
import static com.syrotra.yiim.sdk.XmppTestSupport.bindSdk;
import static com.syrotra.yiim.sdk.XmppTestSupport.eventually;
import static com.syrotra.yiim.sdk.XmppTestSupport.newUserName;
import static com.syrotra.yiim.sdk.XmppTestSupport.registerAndLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.syrotra.yiim.sdk.api.YiConversationDelegate;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiMessageDelegate;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.syrotra.yiim.sdk.api.YiXmppVCard;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.roster.Roster;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class YiIMSDKTest {

	private static YiXmppVCard loadVCard(String jid, boolean fromNetwork) {
		YiXmppVCard[] loaded = new YiXmppVCard[1];
		new YiXmppVCard().load(RuntimeEnvironment.getApplication(), jid, fromNetwork, false,
				new YiXmppVCard.YiXmppVCardListener() {
					public void onSuccess(YiXmppVCard vCard) { loaded[0] = vCard; }
					public void onFailed() { }
				});
		return loaded[0];
	}

	@Test
	public void registeredUserLogsInAndItsVCardComesBackFromServerAndCache() throws Exception {
		YiIMSDK sdk = bindSdk();
		String user = newUserName("card");
		YiXmppVCard card = new YiXmppVCard();
		card.setNickname("小明");
		card.setAvatarUrl("/uploads/a.png");
		card.setHomePageUrl("http://home");
		card.setLongitude("116.4");
		card.setLatitude("39.9");
		assertTrue(await(sdk::connect).success());
		assertTrue(await(l -> sdk.registerUser(user, XmppTestSupport.PASSWORD, card, l)).success());
		assertTrue(await(sdk::connect).success());
		assertTrue(await(l -> sdk.login(user, XmppTestSupport.PASSWORD, true, l)).success());
		assertTrue(sdk.authed());
		String jid = sdk.getCurrentUserJid();
		assertEquals(user + "@localhost", jid);

		assertEquals("小明", loadVCard(jid, true).getNickname());
		YiXmppVCard cached = loadVCard(jid, false);
		assertEquals("/uploads/a.png", cached.getAvatarUrl());
		assertEquals("http://home", cached.getHomePageUrl());
		assertEquals("116.4", cached.getLongitude());
		assertEquals("39.9", cached.getLatitude());
	}

	private static Cursor rosterRow(YiIMSDK sdk, String jid) {
		Cursor c = sdk.getRoster();
		while (c.moveToNext()) {
			if (jid.equals(c.getString(1))) return c;
		}
		c.close();
		return null;
	}

	private static boolean friendOnline(YiIMSDK sdk, String jid, boolean online) {
		Cursor c = rosterRow(sdk, jid);
		if (c == null) return false;
		try {
			return c.getInt(4) == 8 && sdk.isOnlineByRoster(c) == online;
		} finally {
			c.close();
		}
	}

	@Test
	public void friendsAreAddedSeenOnlineAndExchangeMessages() throws Exception {
		YiIMSDK sdk = bindSdk();
		String me = registerAndLogin(sdk, newUserName("me"));
		String peerName = newUserName("peer");
		String peerJid = peerName + "@localhost";
		AbstractXMPPConnection peer = XmppTestSupport.peer(peerName);
		Roster peerRoster = Roster.getInstanceFor(peer);
		peerRoster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);

		sdk.addFriend(peerJid, "", "");
		peerRoster.createItemAndRequestSubscription(JidCreate.bareFrom(me), "me", null);
		eventually(() -> {
			try (Cursor requests = sdk.getConversationsByType(0)) {
				return requests.moveToFirst() && peerJid.equals(requests.getString(1));
			}
		});
		sdk.agreeAddFriend(peerJid, "", "");
		sdk.setConversationDealt(0, 0, peerJid);
		eventually(() -> friendOnline(sdk, peerJid, true));

		String[] updated = new String[3];
		sdk.setConversationDelegate(new YiConversationDelegate() {
			public String prepareUpdateConversation(String user, int msgType, String value) {
				updated[0] = user;
				updated[1] = value;
				return value;
			}
		});
		ChatManager.getInstanceFor(peer).chatWith(JidCreate.entityBareFrom(me)).send("你好");
		eventually(() -> updated[1] != null);
		assertEquals(sdk.getCurrentUserName(), updated[0]);
		assertEquals("你好", updated[1]);
		try (Cursor history = sdk.msgRecordWithLimit(10, peerJid)) {
			boolean found = false;
			while (history.moveToNext()) found |= "你好".equals(history.getString(history.getColumnIndex("a0203")));
			assertTrue(found);
		}

		CompletableFuture<String> received = new CompletableFuture<>();
		ChatManager.getInstanceFor(peer).addIncomingListener((from, message, chat) -> received.complete(message.getBody()));
		sdk.sendMessage("hi", peerJid);
		assertEquals("hi", received.get(10, TimeUnit.SECONDS));

		sdk.setMessageDelegate(new YiMessageDelegate() {
			public String prepareInsertMessage(String msg, String srcId, String conversationId) { return msg; }
			public void prepareRemoveMessage(String user, String srcId, String msgId, String conversationId) {
				if (srcId.startsWith(peerJid)) {
					updated[2] = user + " " + conversationId;
				}
			}
		});
		sdk.removeMessage(peerJid);
		eventually(() -> updated[2] != null);
		assertEquals(sdk.getCurrentUserName() + " " + me, updated[2]);

		// A friend who went offline while I was away reads offline after the full roster load.
		assertTrue(await(sdk::disconect).success());
		peer.disconnect();
		assertTrue(await(sdk::connect).success());
		assertTrue(await(l -> sdk.login(sdk.getCurrentUserName(), XmppTestSupport.PASSWORD, true, l)).success());
		eventually(() -> friendOnline(sdk, peerJid, false));
		sdk.setConversationDelegate(null);
		sdk.setMessageDelegate(null);
	}

	@Test
	public void createdRoomIsListedAndItsAutoJoinCanBeSwitchedOff() throws Exception {
		YiIMSDK sdk = bindSdk();
		registerAndLogin(sdk, newUserName("owner"));
		YiXmppRoomInfo room = new YiXmppRoomInfo();
		room.setName("群" + System.nanoTime());
		assertTrue(await(l -> sdk.createRoom(room, l)).success());
		String[] jid = new String[1];
		eventually(() -> {
			try (Cursor c = sdk.getRooms()) {
				while (c.moveToNext()) {
					if (c.getInt(4) == 1 && "owner".equals(c.getString(5))) jid[0] = c.getString(1);
				}
			}
			return jid[0] != null;
		});
		assertTrue(sdk.roomAutoJoin(jid[0]));

		sdk.setRoomAutoJoin(false, jid[0]);
		eventually(() -> {
			try (Cursor c = sdk.getRooms()) {
				return c.moveToFirst() && c.getInt(4) == 0;
			}
		});
	}
}
