/*
 * Integration tests that drive the SDK through its bound service against a local XMPP server,
 * using plain Smack clients from XmppTestSupport as the other users. Each test binds the SDK and
 * registers a fresh, uniquely named user, so tests stay apart on the shared server. It then
 * triggers SDK calls or peer stanzas and checks the outcome through the SDK's cursors, delegates
 * and counters. Stanzas arrive asynchronously, so most checks go through eventually, which idles
 * the main looper and polls; await turns one listener callback into a blocking result.
 */
package com.syrotra.yiim.sdk;

import static com.syrotra.yiim.sdk.XmppTestSupport.await;
import static com.syrotra.yiim.sdk.XmppTestSupport.bindSdk;
import static com.syrotra.yiim.sdk.XmppTestSupport.eventually;
import static com.syrotra.yiim.sdk.XmppTestSupport.inbox;
import static com.syrotra.yiim.sdk.XmppTestSupport.newUserName;
import static com.syrotra.yiim.sdk.XmppTestSupport.registerAndLogin;
import static com.syrotra.yiim.sdk.XmppTestSupport.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.syrotra.yiim.sdk.api.YiConversationDelegate;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiMessageDelegate;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.syrotra.yiim.sdk.util.YiParamsExt;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager.AutoReceiptMode;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class YiIMSDKTest {

	/**
	 * The listener runs in place and its vCard is stored in an array slot. The method returns null
	 * if load does not call back before returning, or if onFailed runs.
	 */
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
		// The same order registerAndLogin follows: connect, register, connect again, then log in.
		assertTrue(await(sdk::connect).success());
		assertTrue(await(l -> sdk.registerUser(user, XmppTestSupport.PASSWORD, card, l)).success());
		assertTrue(await(sdk::connect).success());
		assertTrue(await(l -> sdk.login(user, XmppTestSupport.PASSWORD, true, l)).success());
		assertTrue(sdk.authed());
		String jid = sdk.getCurrentUserJid();
		assertEquals(user + "@localhost", jid);

		// The network load fetches the card the server stored at registration; the next,
		// non-network load is expected to serve the remaining fields from the local copy.
		assertEquals("小明", loadVCard(jid, true).getNickname());
		YiXmppVCard cached = loadVCard(jid, false);
		assertEquals("/uploads/a.png", cached.getAvatarUrl());
		assertEquals("http://home", cached.getHomePageUrl());
		assertEquals("116.4", cached.getLongitude());
		assertEquals("39.9", cached.getLatitude());
	}

	/**
	 * Scans the roster for a row whose column 1 equals jid. On a match the cursor is returned
	 * still open and positioned on that row, and the caller must close it; with no match it is
	 * closed here and null is returned.
	 */
	private static Cursor rosterRow(YiIMSDK sdk, String jid) {
		Cursor c = sdk.getRoster();
		while (c.moveToNext()) {
			if (jid.equals(c.getString(1))) return c;
		}
		c.close();
		return null;
	}

	/**
	 * Reports false while the friend has no roster row yet. A match also requires column 4 to hold
	 * 8 and the roster online state to equal online, and the cursor is closed in every case.
	 */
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
		// accept_all makes the peer approve the SDK user's subscription request without code on
		// its side.
		peerRoster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);

		sdk.addFriend(peerJid, "", "");
		peerRoster.createItemAndRequestSubscription(JidCreate.bareFrom(me), "me", null);
		// Waits for the peer's request to appear as the first conversation of type 0.
		eventually(() -> {
			try (Cursor requests = sdk.getConversationsByType(0)) {
				return requests.moveToFirst() && peerJid.equals(requests.getString(1));
			}
		});
		// The friendship is approved and the request conversation marked handled before presence
		// is awaited.
		sdk.agreeAddFriend(peerJid, "", "");
		sdk.setConversationDealt(0, 0, peerJid);
		eventually(() -> friendOnline(sdk, peerJid, true));

		String[] updated = new String[3];
		sdk.setConversationDelegate(new YiConversationDelegate() {
			// Returning value unchanged keeps the stored conversation text intact while the user
			// and value are recorded.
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
		assertTrue(messages(sdk, peerJid).containsKey("你好"));

		// The future completes from the peer's incoming-message listener, so the get below blocks
		// until the message is routed.
		CompletableFuture<String> received = new CompletableFuture<>();
		ChatManager.getInstanceFor(peer).addIncomingListener((from, message, chat) -> received.complete(message.getBody()));
		sdk.sendMessage("hi", peerJid);
		assertEquals("hi", received.get(10, TimeUnit.SECONDS));

		sdk.setMessageDelegate(new YiMessageDelegate() {
			public String prepareInsertMessage(String msg, String srcId, String conversationId) { return msg; }
			// Only removals whose source id starts with the peer's jid are recorded, so other
			// removals leave updated[2] null.
			public void prepareRemoveMessage(String user, String srcId, String msgId, String conversationId) {
				if (srcId.startsWith(peerJid)) {
					updated[2] = user + " " + conversationId;
				}
			}
		});
		sdk.removeMessage(peerJid);
		eventually(() -> updated[2] != null);
		// The delegate sees the current user name and the user's own jid as the conversation id.
		assertEquals(sdk.getCurrentUserName() + " " + me, updated[2]);
		assertTrue(messages(sdk, peerJid).isEmpty());

		// A friend who went offline while I was away reads offline after the full roster load.
		assertTrue(await(sdk::disconect).success());
		peer.disconnect();
		assertTrue(await(sdk::connect).success());
		assertTrue(await(l -> sdk.login(sdk.getCurrentUserName(), XmppTestSupport.PASSWORD, true, l)).success());
		eventually(() -> friendOnline(sdk, peerJid, false));
		// Both delegates are cleared so later tests start without them.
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
					// Rows whose column 4 is 1 and column 5 is "owner" match; the jid of the last
					// such row is kept.
					if (c.getInt(4) == 1 && "owner".equals(c.getString(5))) jid[0] = c.getString(1);
				}
			}
			return jid[0] != null;
		});
		// A room just created is set to auto-join.
		assertTrue(sdk.roomAutoJoin(jid[0]));

		sdk.setRoomAutoJoin(false, jid[0]);
		eventually(() -> {
			try (Cursor c = sdk.getRooms()) {
				// The user has only this room, so the first row is the room whose column 4 must
				// become 0.
				return c.moveToFirst() && c.getInt(4) == 0;
			}
		});
	}

	/** The stored messages with jid: body to receipt (a0207). */
	private static Map<String, Integer> messages(YiIMSDK sdk, String jid) {
		// Reads up to 100 stored messages with jid. A body seen twice keeps the later row's column
		// 7 value.
		Map<String, Integer> out = new HashMap<>();
		try (Cursor c = sdk.msgRecordWithLimit(100, jid)) {
			while (c.moveToNext()) out.put(c.getString(3), c.getInt(7));
		}
		return out;
	}

	@Test
	public void storedMessagesAreEditedResentAndSentFromLocal() throws Exception {
		YiIMSDK sdk = bindSdk();
		registerAndLogin(sdk, newUserName("re"));
		String peerName = newUserName("rep"), peerJid = peerName + "@localhost";
		Map<String, String> inbox = inbox(XmppTestSupport.peer(peerName));
		String id = sdk.getID();
		assertTrue(sdk.insertMessageToLocal(id, "草稿", peerJid));
		// Inserting under an id already stored is refused.
		assertFalse(sdk.insertMessageToLocal(id, "again", peerJid));
		assertTrue(sdk.updateMessageToLocal(id, "改过"));
		assertEquals("改过", sdk.messageFromLocal(id));

		// resend sends the stored, edited body under the same id, which is the key the peer's
		// inbox uses.
		sdk.resend(id, peerJid);
		eventually(() -> "改过".equals(inbox.get(id)));
		// resendMessage sends a new body under the same id, so that inbox entry is overwritten.
		sdk.resendMessage(id, "再发", peerJid);
		eventually(() -> "再发".equals(inbox.get(id)));
		assertTrue(sdk.sendMessageFromLocal(id));
		// The peer gets a second stanza id carrying the stored text, which shows the stored row
		// still holds the edited body rather than the resent one.
		eventually(() -> inbox.size() == 2 && inbox.containsValue("改过"));
		assertEquals("", sdk.messageFromLocal(id)); // the row went out under a new id
		// After all three sends, only one message with the peer remains stored.
		assertEquals(1, sdk.totalMessageOfJid(peerJid));
	}

	@Test
	public void aBlockedContactsMessageIsNotStoredUntilUnblocked() throws Exception {
		YiIMSDK sdk = bindSdk();
		String me = registerAndLogin(sdk, newUserName("bl"));
		String peerName = newUserName("blp"), peerJid = peerName + "@localhost";
		AbstractXMPPConnection peer = XmppTestSupport.peer(peerName);
		assertTrue(sdk.blockMessage(peerJid));
		assertTrue(sdk.isBlockedMessage(peerJid));
		assertEquals(Collections.singletonList(peerJid), sdk.blockedList());
		// say returns only after a ping, so the server has routed this message before the block is
		// lifted.
		say(peer, me, "屏蔽");
		assertTrue(sdk.cancelBlockMessage(peerJid));
		assertFalse(sdk.isBlockedMessage(peerJid));
		say(peer, me, "放行");
		eventually(() -> messages(sdk, peerJid).containsKey("放行"));
		// Only the message sent after unblocking was stored.
		assertEquals(Collections.singleton("放行"), messages(sdk, peerJid).keySet());
	}

	@Test
	public void aContactsReceiptUpdatesTheSentRow() throws Exception {
		YiIMSDK sdk = bindSdk();
		registerAndLogin(sdk, newUserName("rc"));
		String peerName = newUserName("rcp"), peerJid = peerName + "@localhost";
		// The peer answers every receipt request, so the sent row can change once the receipt
		// returns.
		DeliveryReceiptManager.getInstanceFor(XmppTestSupport.peer(peerName)).setAutoReceiptMode(AutoReceiptMode.always);
		sdk.setMessageReceipt(peerJid, true, false);
		// With the flags passed as true and false, receipts are requested from this contact but
		// not answered to it.
		assertTrue(sdk.requestMessageReceipt(peerJid));
		assertFalse(sdk.responseMessageReceipt(peerJid));
		sdk.sendMessage(false, "回执", peerJid, 60000);
		// The stored row's column 7 turns to 1 when the receipt comes back.
		eventually(() -> messages(sdk, peerJid).get("回执") == 1);
	}

	@Test
	public void unreadMessagesAreCountedPerContactAndCleared() throws Exception {
		YiIMSDK sdk = bindSdk();
		String me = registerAndLogin(sdk, newUserName("ur"));
		// a's jid holds my name, b's holds a's jid
		String a = sdk.getCurrentUserName() + "a", b = "x" + a;
		AbstractXMPPConnection peerA = XmppTestSupport.peer(a), peerB = XmppTestSupport.peer(b);
		say(peerA, me, "一");
		say(peerA, me, "二");
		say(peerB, me, "三");
		// Counts are exact per jid; since b's name contains a's, a substring match would mix them
		// up.
		eventually(() -> sdk.totalUnReadMsgFor(a + "@localhost") == 2 && sdk.totalUnReadMsgFor(b + "@localhost") == 1);
		sdk.clearUnReadMsgFor(a + "@localhost");
		assertEquals(0, sdk.totalUnReadMsgFor(a + "@localhost"));
		assertEquals(1, sdk.totalUnReadMsgFor(b + "@localhost"));
		// With a marked active, messages from b still add to b's unread count.
		sdk.setActiveJid(a + "@localhost");
		say(peerB, me, "四");
		eventually(() -> sdk.totalUnReadMsgFor(b + "@localhost") == 2);
		sdk.setActiveJid(null);
		// The room is created by the SDK user; peer A joins under its own name and posts, which
		// counts as one unread for the room's jid.
		String room = XmppTestSupport.createRoom(sdk, "群" + System.nanoTime(), "");
		MultiUserChat muc = MultiUserChatManager.getInstanceFor(peerA).getMultiUserChat(JidCreate.entityBareFrom(room));
		muc.join(Resourcepart.from(a));
		muc.sendMessage("五");
		eventually(() -> sdk.totalUnReadMsgFor(room) == 1);
	}

	@Test
	public void callsBeforeTheServiceIsBoundFailInsteadOfCrashing() throws Exception {
		YiIMSDK sdk = YiIMSDK.getInstance(); // MyApp has set its listener for an unbound service
		// A null binder stands for an unbound service: connect answers failure through its
		// listener, and local inserts return false.
		sdk.setBackgroundService(null);
		assertFalse(await(sdk::connect).success());
		assertFalse(sdk.insertMessageToLocal("1", "草稿", "a@localhost"));
	}

	/** The room's group and auto-join (a0502, a0503) as stored. */
	private static String roomRow(YiIMSDK sdk, String jid) {
		try (Cursor c = sdk.getRooms()) {
			while (c.moveToNext()) {
				if (jid.equals(c.getString(1))) return c.getString(3) + " " + c.getInt(4);
			}
		}
		return null;
	}

	private static List<String> roomGroups(YiIMSDK sdk) {
		List<String> out = new ArrayList<>();
		try (Cursor c = sdk.getRoomGroups()) {
			while (c.moveToNext()) out.add(c.getString(1));
		}
		return out;
	}

	@Test
	public void aRoomMovedToANewRoomGroupKeepsItThereAndAutoJoinsAfterTheNextLogin() throws Exception {
		YiIMSDK sdk = bindSdk();
		String user = newUserName("rg");
		registerAndLogin(sdk, user);
		String room = XmppTestSupport.createRoom(sdk, "群" + System.nanoTime(), "");
		// A new room group lists at once, and moving the room updates its row to that group while
		// column 4 stays 1.
		sdk.addRoomGroup("同事");
		assertEquals(Collections.singletonList("同事"), roomGroups(sdk));
		sdk.moveRoom(room, "同事");
		assertEquals("同事 1", roomRow(sdk, room));

		// the next login lists rooms and room groups from the server's bookmarks
		assertTrue(await(sdk::disconect).success());
		assertTrue(await(sdk::connect).success());
		// This login waits for the roster and room broadcasts, so the room rows are rebuilt before
		// they are read.
		XmppTestSupport.login(sdk, user);
		assertEquals("同事 1", roomRow(sdk, room));
		assertEquals(Collections.singletonList("同事"), roomGroups(sdk));
		assertTrue(sdk.roomAutoJoin(room));
	}

	private static String place(YiIMSDK sdk, String jid) {
		YiParamsExt p = sdk.getLBS(jid);
		// Gives null when no location is stored for jid, otherwise "lng,lat".
		return p == null ? null : p.getParam("lng") + "," + p.getParam("lat");
	}

	@Test
	public void locationsGoToTheUserAndItsOwnedRooms() throws Exception {
		YiIMSDK sdk = bindSdk();
		String me = registerAndLogin(sdk, newUserName("lbs"));
		String room = XmppTestSupport.createRoom(sdk, "群" + System.nanoTime(), "");
		// One call stores the location for the user and for each room the user owns; here that is
		// the one room just created.
		sdk.updateAllLBS(116.4, 39.9);
		eventually(() -> "116.4,39.9".equals(place(sdk, me)) && "116.4,39.9".equals(place(sdk, room)));
		// Updating a single room's location leaves the user's own location unchanged.
		sdk.updateRoomLBS(room, "121.5", "31.2");
		assertEquals("121.5,31.2", place(sdk, room));
		assertEquals("116.4,39.9", place(sdk, me));
	}

	private static List<String> contents(List<YiParamsExt> circles) {
		List<String> out = new ArrayList<>();
		circles.forEach(c -> out.add(c.getParam("content")));
		return out;
	}

	@Test
	public void circlesAreListedForEveryoneNewestFirstAndPerUser() throws Exception {
		YiIMSDK sdk = bindSdk();
		String first = registerAndLogin(sdk, newUserName("c1"));
		// Contents carry nanoTime values so they are unique and b is created after a.
		String a = "动态" + System.nanoTime(), b = "动态" + System.nanoTime();
		assertTrue(sdk.addCircle(a));
		// Disconnecting lets the second user log in on the same SDK, so each post has its own
		// author.
		assertTrue(await(sdk::disconect).success());
		registerAndLogin(sdk, newUserName("c2"));
		assertTrue(sdk.addCircle(b));

		List<String> all = contents(sdk.getCircles("10", "0"));
		// Across all users the newer post must come before the older one in the first page.
		assertTrue(all.toString(), all.indexOf(b) >= 0 && all.indexOf(b) < all.indexOf(a));
		// The per-user list for the first user holds only that user's post.
		assertEquals(Collections.singletonList(a), contents(sdk.getCirclesByJid(first, "10", "0")));
	}
}
