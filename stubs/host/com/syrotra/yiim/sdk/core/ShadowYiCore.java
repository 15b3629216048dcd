// Stand-in for the missing native XMPP core library (libcore_jni behind YiCore). This Robolectric shadow
// implements every YiCore native with Smack 4.4 against the local Prosody of stubs/prosody. Things no XMPP
// server does are kept on that Prosody too. Circle posts, likes and comments, user and room locations, and
// room owners are JSON items on pubsub.<domain>. Room membership requests travel as message payloads
// between clients. Listener callbacks run in order on one thread, "YiCore-events".
package com.syrotra.yiim.sdk.core;

import com.syrotra.yiim.sdk.core.listener.YiConnectionListener;
import com.syrotra.yiim.sdk.core.listener.YiCoreListener;
import com.syrotra.yiim.sdk.core.listener.YiMUCInvitationListener;
import com.syrotra.yiim.sdk.core.listener.YiMessageListener;
import com.syrotra.yiim.sdk.core.listener.YiMucRosterListener;
import com.syrotra.yiim.sdk.core.listener.YiRosterListener;
import com.syrotra.yiim.sdk.util.YiParamsExt;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException.StreamErrorException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.NamedElement;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.parsing.StandardExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.RosterLoadedListener;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.iqprivate.PrivateDataManager;
import org.jivesoftware.smackx.iqprivate.packet.PrivateData;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubElementType;
import org.jivesoftware.smackx.pubsub.packet.PubSub;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.util.XmppDateTime;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.Base64;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Serves YiCore's static calls under Robolectric through Smack. start() opens the one main
 * connection, kept in conn, and most later calls act on it, turning a missing connection or a
 * thrown error into a return code, false or null through ok() and or(). Smack callbacks and
 * incoming messages and presences reach the Yi listeners in order on a single daemon thread; a
 * listener never set is a proxy that answers false, 0 or null. Room bookmarks are kept as private
 * XML; circles, locations and room owners are JSON items on pubsub.<serverName>; membership
 * requests travel as messages. Only loopback hosts are dialled.
 */
@Implements(YiCore.class)
@DoNotInstrument
public class ShadowYiCore {
	/** Namespace of this core's own payloads: pubsub items ("data", JSON text) and room membership messages ("x"). */
	private static final String NS = "urn:yiim:core";
	private static final String CIRCLES = "circles", LBS = "lbs", ROOMS = "rooms";
	private static final String[] VCARD_KEYS = {"nickname", "email", "country", "province", "address", "gender", "sign",
			"birthday", "secondBirthday", "onlineTime", "realName", "bloodGroup", "phone", "occupation", "json",
			"longitude", "latitude", "avatarUrl", "homePageUrl", "version"};

	private static String host = "127.0.0.1", serverName = "localhost", resource = "YiIM", user = "", license = "";
	private static int port = 5222, logLevels;
	private static boolean compression, receipt, receiptRequest, receiptResponse, reLogin;
	private static final Map<String, boolean[]> receiptsByJid = new ConcurrentHashMap<>();
	/** Bare jids whose subscription request is still unanswered (the roster does not show incoming asks). */
	private static final Set<String> pendingIn = ConcurrentHashMap.newKeySet();
	private static volatile XMPPTCPConnection conn;
	private static volatile boolean rosterLoaded;
	// listeners; until one is set, a stand-in that does nothing (and answers false)
	private static volatile YiCoreListener coreL = none(YiCoreListener.class, null);
	private static volatile YiConnectionListener connL = none(YiConnectionListener.class, null);
	private static volatile YiMessageListener msgL = none(YiMessageListener.class, null);
	private static volatile YiRosterListener rosterL = none(YiRosterListener.class, null);
	private static volatile YiMUCInvitationListener inviteL = none(YiMUCInvitationListener.class, null);
	private static volatile YiMucRosterListener mucRosterL = none(YiMucRosterListener.class, null);
	private static final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "YiCore-events");
		t.setDaemon(true);
		return t;
	});

	static {
		ProviderManager.addExtensionProvider("data", NS, StandardExtensionElementProvider.INSTANCE);
	}

	@Implementation
	protected static void __staticInitializer__() {
		// the real class loads libcore_jni here
	}

	// ---------------------------------------------------------------- settings (plain state)

	@Implementation protected static void setHost(String h) { host = h; }
	@Implementation protected static String getHost() { return host; }
	@Implementation protected static void setPort(int p) { port = p; }
	@Implementation protected static int getPort() { return port; }
	@Implementation protected static void setJidResource(String r) { resource = r; }
	@Implementation protected static String getJidResource() { return resource; }
	@Implementation protected static void setServerName(String s) { serverName = s; }
	@Implementation protected static String getServerName() { return serverName; }
	@Implementation protected static void setCurrentUserName(String u) { user = u; }
	@Implementation protected static String getCurrentUserName() { return user; }
	@Implementation protected static void setCompression(boolean c) { compression = c; }
	@Implementation protected static boolean isCompression() { return compression; }
	@Implementation protected static void setLicense(String l) { license = l; }
	@Implementation protected static String getLicense() { return license; }
	@Implementation protected static String getOS() { return "android"; }
	@Implementation protected static void setLogLevel(int level, boolean open) { logLevels = open ? logLevels | 1 << level : logLevels & ~(1 << level); }
	@Implementation protected static boolean isLogLevelOpened(int level) { return (logLevels & 1 << level) != 0; }
	@Implementation protected static String getMsgId() { return UUID.randomUUID().toString().replace("-", ""); }

	// XEP-0184: msgReceipt() switches requests on our messages (with msgReceiptRequest); answering incoming
	// requests follows msgReceiptResponse. A per-contact setting overrides both.
	@Implementation protected static void setMsgReceipt(boolean b) { receipt = b; }
	@Implementation protected static boolean msgReceipt() { return receipt; }
	@Implementation protected static void setMsgReceiptRequest(boolean b) { receiptRequest = b; }
	@Implementation protected static boolean msgReceiptRequest() { return receiptRequest; }
	@Implementation protected static void setMsgReceiptResponse(boolean b) { receiptResponse = b; }
	@Implementation protected static boolean msgReceiptResponse() { return receiptResponse; }
	@Implementation protected static void setMessageReceipt(String jid, boolean request, boolean receive) { receiptsByJid.put(bare(jid), new boolean[] {request, receive}); }

	@Implementation
	protected static boolean isMessageReceiptRequest(String jid) {
		boolean[] r = receiptsByJid.get(bare(jid));
		return r != null ? r[0] : receipt && receiptRequest;
	}

	@Implementation
	protected static boolean isMessageReceiptReceive(String jid) {
		boolean[] r = receiptsByJid.get(bare(jid));
		return r != null ? r[1] : receiptResponse;
	}

	@Implementation protected static void setCoreListener(YiCoreListener l) { coreL = none(YiCoreListener.class, l); }
	@Implementation protected static void setConnectionListener(YiConnectionListener l) { connL = none(YiConnectionListener.class, l); }
	@Implementation protected static void setMessageListener(YiMessageListener l) { msgL = none(YiMessageListener.class, l); }
	@Implementation protected static void setRosterListener(YiRosterListener l) { rosterL = none(YiRosterListener.class, l); }
	@Implementation protected static void setMucInvitationListener(YiMUCInvitationListener l) { inviteL = none(YiMUCInvitationListener.class, l); }
	@Implementation protected static void setMucRosterListener(YiMucRosterListener l) { mucRosterL = none(YiMucRosterListener.class, l); }

	// ---------------------------------------------------------------- connection

	/** Connects to host:port (XMPP domain = serverName); 0 when connected, 9 (connection refused) otherwise. */
	@Implementation
	protected static int start() {
		if (connected()) {
			return 0;
		}
		try {
			XMPPTCPConnection c = newConnection(true);
			conn = c;
			c.connect();
			return 0;
		} catch (Exception e) {
			return 9;
		}
	}

	@Implementation
	protected static void stop() {
		XMPPTCPConnection c = conn;
		conn = null;
		pendingIn.clear();
		if (c != null) {
			c.disconnect();
		}
	}

	@Implementation
	protected static void restart() {
		stop();
		start();
	}

	@Implementation
	protected static void reLogin(boolean on) {
		reLogin = on;
		XMPPTCPConnection c = conn;
		if (c != null) {
			autoReconnect(c);
		}
	}

	@Implementation
	protected static boolean connected() {
		XMPPTCPConnection c = conn;
		return c != null && c.isConnected();
	}

	@Implementation
	protected static boolean authed() {
		XMPPTCPConnection c = conn;
		return c != null && c.isAuthenticated();
	}

	/** Authenticates the bare user name and binds user@serverName/resource. The roster and bookmarks follow. */
	@Implementation
	protected static boolean login(String name, String password) {
		XMPPTCPConnection c = conn;
		if (c == null || !c.isConnected()) {
			return false;
		}
		user = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
		rosterLoaded = false;
		try {
			c.login(user, password, Resourcepart.from(resource));
		} catch (Exception e) {
			return false;
		}
		fire(ShadowYiCore::synchronizePrivateXml);
		return true;
	}

	@Implementation
	protected static int sendPresence(String status, int type) {
		Presence.Mode[] modes = {Presence.Mode.available, Presence.Mode.chat, Presence.Mode.away, Presence.Mode.dnd, Presence.Mode.xa};
		return ok(() -> conn.sendStanza(StanzaBuilder.buildPresence().ofType(type < 5 ? Presence.Type.available : Presence.Type.unavailable)
				.setMode(modes[type < 5 && type >= 0 ? type : 0]).setStatus(status == null || status.isEmpty() ? null : status).build()));
	}

	// ---------------------------------------------------------------- register, vCard

	/** XEP-0077 in-band registration on a connection of its own, then the vCard: 0 ok, 1 exists, 9 throttled. */
	@Implementation
	protected static int register(String name, String password, YiParamsExt vcard) {
		XMPPTCPConnection c = null;
		try {
			c = newConnection(false);
			c.connect();
			AccountManager am = AccountManager.getInstance(c);
			am.sensitiveOperationOverInsecureConnection(true);
			am.createAccount(Localpart.from(name), password);
			c.login(name, password);
			VCardManager.getInstanceFor(c).saveVCard(toVCard(vcard));
			return 0;
		} catch (XMPPErrorException e) {
			StanzaError.Condition cond = e.getStanzaError().getCondition();
			return cond == StanzaError.Condition.conflict ? 1 : cond == StanzaError.Condition.policy_violation
					|| cond == StanzaError.Condition.resource_constraint ? 9 : 2;
		} catch (Exception e) {
			return 2;
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	/** vCard-temp of a bare jid with the YiXmppVCard keys (avatar as Base64); null when none is stored. */
	@Implementation
	protected static YiParamsExt loadVCard(String jid) {
		try {
			VCard v = VCardManager.getInstanceFor(conn).loadVCard(JidCreate.entityBareFrom(bare(jid)));
			YiParamsExt p = params("jid", bare(jid));
			for (String k : VCARD_KEYS) {
				String value = k.equals("nickname") ? v.getNickName() : k.equals("email") ? v.getEmailHome() : v.getField(k);
				if (value != null) {
					p.addParam(k, value);
				}
			}
			if (v.getAvatar() != null) {
				p.addParam("avatar", Base64.getEncoder().encodeToString(v.getAvatar()));
			}
			return p;
		} catch (Exception e) {
			return null;
		}
	}

	/** Replaces my vCard; params without an avatar keep the avatar already on the server. */
	@Implementation
	protected static void storeVCard(YiParamsExt vcard, String ext) {
		ok(() -> {
			VCard v = toVCard(vcard), old = v.getAvatar() != null ? null : or(() -> VCardManager.getInstanceFor(conn).loadVCard(), null);
			if (old != null && old.getAvatar() != null) {
				v.setAvatar(old.getAvatar(), old.getAvatarMimeType());
			}
			VCardManager.getInstanceFor(conn).saveVCard(v);
		});
	}

	// ---------------------------------------------------------------- roster, subscriptions, blocking

	@Implementation
	protected static int sendSubscription(String jid, int type) {
		Presence.Type[] types = {Presence.Type.subscribe, Presence.Type.subscribed, Presence.Type.unsubscribe, Presence.Type.unsubscribed};
		if (type == 1 || type == 3) {
			pendingIn.remove(bare(jid));
		}
		return ok(() -> conn.sendStanza(StanzaBuilder.buildPresence().ofType(types[type]).to(JidCreate.bareFrom(bare(jid))).build()));
	}

	@Implementation
	protected static void addFriend(String jid, String name, String group) {
		ok(() -> roster().createItemAndRequestSubscription(JidCreate.bareFrom(bare(jid)), empty(name) ? null : name,
				empty(group) ? null : new String[] {group}));
	}

	@Implementation
	protected static void removeFriend(String jid) {
		ok(() -> {
			RosterEntry e = entry(jid);
			if (e != null) {
				roster().removeEntry(e);
			}
		});
	}

	@Implementation
	protected static void setMemo(String jid, String memo) {
		ok(() -> rosterSet(entry(jid), memo, groups(entry(jid))));
	}

	@Implementation
	protected static void moveToGroup(String jid, String group) {
		ok(() -> rosterSet(entry(jid), entry(jid).getName(), empty(group) ? Collections.emptyList() : Collections.singletonList(group)));
	}

	@Implementation
	protected static void removeGroup(String group) {
		renameGroup(group, "");
	}

	/** Moves every contact of oldGroup to newGroup ("" = no group). */
	@Implementation
	protected static void renameGroup(String oldGroup, String newGroup) {
		ok(() -> {
			RosterGroup g = roster().getGroup(oldGroup);
			for (RosterEntry e : g == null ? Collections.<RosterEntry>emptyList() : g.getEntries()) {
				Set<String> names = new LinkedHashSet<>(groups(e));
				names.remove(oldGroup);
				if (!empty(newGroup)) {
					names.add(newGroup);
				}
				rosterSet(e, e.getName(), names);
			}
		});
	}

	@Implementation
	protected static boolean online(String jid) {
		return or(() -> roster().getPresence(JidCreate.bareFrom(bare(jid))).isAvailable(), false);
	}

	/** Keys jid, group, memo, subscription (0..8), presence (0..8); null when jid is not in the roster. */
	@Implementation
	protected static YiParamsExt getRosterItem(String jid) {
		return or(() -> entry(jid) == null ? null : rosterItem(entry(jid)), null);
	}

	@Implementation
	protected static boolean isBlocked(String jid) {
		return privacyList().contains(bare(jid));
	}

	@Implementation
	protected static int addBlockingItem(YiParamsExt item) {
		return block(item.getParam("jid"), true);
	}

	@Implementation
	protected static int removeBlockingItem(YiParamsExt item) {
		return block(item.getParam("jid"), false);
	}

	@Implementation
	protected static List<String> privacyList() {
		List<String> out = new ArrayList<>();
		ok(() -> BlockingCommandManager.getInstanceFor(conn).getBlockList().forEach(j -> out.add(j.toString())));
		return out;
	}

	// ---------------------------------------------------------------- messages

	/** Called (id, jid, type, body): type 1 chat, 4 groupchat; a chat asks for a receipt when switched on. */
	@Implementation
	protected static String sendMessage(String id, String jid, int type, String body) {
		String msgId = empty(id) ? getMsgId() : id;
		return ok(() -> {
			MessageBuilder b = StanzaBuilder.buildMessage(msgId).to(JidCreate.from(jid))
					.ofType(type == 4 ? Message.Type.groupchat : Message.Type.chat).setBody(body);
			if (type != 4 && isMessageReceiptRequest(jid)) {
				DeliveryReceiptRequest.addTo(b);
			}
			conn.sendStanza(b.build());
		}) == 0 ? msgId : "";
	}

	// ---------------------------------------------------------------- bookmarks (private XML, XEP-0048 + extra attributes)

	@Implementation
	protected static void synchronizePrivateXml() {
		List<YiParamsExt> list = new ArrayList<>();
		if (ok(() -> marks().forEach(m -> list.add(toParams(m)))) == 0) {
			mucRosterL.handleMucRoster(list);
		}
	}

	@Implementation
	protected static boolean isAutoJoin(String jid) {
		return or(() -> marks().stream().anyMatch(m -> bare(jid).equals(m.get("jid")) && "true".equals(m.get("autojoin"))), false);
	}

	@Implementation
	protected static void setAutoJoin(String room, boolean join) {
		editMarks(l -> l.stream().filter(m -> bare(room).equals(m.get("jid"))).forEach(m -> {
			m.put("autojoin", String.valueOf(join));
			fire(() -> mucRosterL.handleMucRosterUpdated(toParams(m)));
		}));
	}

	@Implementation
	protected static void addConferenceItem(YiParamsExt item) {
		Map<String, String> m = new LinkedHashMap<>();
		JSONObject o = json(item.paramsToJson());
		o.keys().forEachRemaining(k -> m.put(k, o.optString(k)));
		m.put("jid", bare(m.getOrDefault("jid", "")));
		editMarks(l -> {
			l.removeIf(x -> m.get("jid").equals(x.get("jid")));
			l.add(m);
		});
	}

	@Implementation
	protected static void removeConferenceItem(YiParamsExt item) {
		editMarks(l -> l.removeIf(m -> bare(item.getParam("jid")).equals(m.get("jid"))));
	}

	@Implementation
	protected static void moveRoomToGroup(String jid, String group) {
		editMarks(l -> l.stream().filter(m -> bare(jid).equals(m.get("jid"))).forEach(m -> m.put("group", group)));
	}

	@Implementation
	protected static void removeRoomGroup(String group) {
		renameRoomGroup(group, "");
	}

	@Implementation
	protected static void renameRoomGroup(String oldGroup, String newGroup) {
		editMarks(l -> l.stream().filter(m -> oldGroup.equals(m.get("group"))).forEach(m -> m.put("group", newGroup)));
	}

	// ---------------------------------------------------------------- rooms (XEP-0045 on conference.<domain>)

	/** Called (jid, roomInfoJson, "", sysgrp): creates and configures the room (JSON as its description), joins it, bookmarks it. */
	@Implementation
	protected static int createRoom(String jid, String json, String password, String sysgrp) {
		try {
			EntityBareJid room = JidCreate.entityBareFrom(bare(jid));
			if (roomExists(room)) {
				return 1;
			}
			MultiUserChat muc = mucs().getMultiUserChat(room);
			muc.create(Resourcepart.from(user));
			configure(muc, json, true);
			upsertMark(mark(room.toString(), "owner", empty(sysgrp) ? "conference" : sysgrp));
			publish(ROOMS, room.toString(), obj("jid", room.toString(), "owner", me()));
			return 0;
		} catch (Exception e) {
			return 2;
		}
	}

	@Implementation
	protected static int configRoom(String jid, String json, String password) {
		return ok(() -> configure(muc(jid), json, false));
	}

	/** 0 ok, 1 conflict, 6 not found; the room's location and owner record are dropped too. */
	@Implementation
	protected static int destroyRoom(String jid) {
		try {
			if (!roomExists(JidCreate.entityBareFrom(bare(jid)))) {
				return 6;
			}
			muc(jid).destroy("", null);
			publish(ROOMS, bare(jid), obj("jid", bare(jid), "deleted", true));
			publish(LBS, bare(jid), obj("jid", bare(jid), "deleted", true));
			return 0;
		} catch (XMPPErrorException e) {
			StanzaError.Condition cond = e.getStanzaError().getCondition();
			return gone(e) ? 6 : cond == StanzaError.Condition.conflict ? 1 : 2;
		} catch (Exception e) {
			return 2;
		}
	}

	/** Called (jid, lastMsgTime as XMPP time, ""): joins as the user name with history since that time and bookmarks the room. */
	@Implementation
	protected static int joinRoom(String jid, String since, String groupName) {
		try {
			EntityBareJid room = JidCreate.entityBareFrom(bare(jid));
			MultiUserChat muc = mucs().getMultiUserChat(room);
			if (!muc.isJoined()) {
				if (!roomExists(room)) {
					return 6;
				}
				MucEnterConfiguration.Builder b = muc.getEnterConfigurationBuilder(Resourcepart.from(user));
				Date d = parseTime(since);
				muc.join((d == null ? b : b.requestHistorySince(d)).build());
			}
			Occupant self = muc.getOccupant(JidCreate.entityFullFrom(room, muc.getNickname()));
			String aff = self == null ? "none" : self.getAffiliation().name();
			// A room joined on purpose stays listed: the SDK hides rooms whose affiliation is "none".
			upsertMark(mark(room.toString(), aff.equals("none") ? "member" : aff, "conference"));
			return 0;
		} catch (XMPPErrorException e) {
			return gone(e) ? 6 : 2;
		} catch (Exception e) {
			return 2;
		}
	}

	@Implementation
	protected static void leaveRoom(String jid) {
		ok(() -> muc(jid).leave());
	}

	@Implementation
	protected static boolean roomJoined(String jid) {
		return or(() -> muc(jid).isJoined(), false);
	}

	@Implementation
	protected static boolean isOwnerInRoom(String jid) {
		return or(() -> muc(jid).getOwners().stream().anyMatch(a -> me().equals(a.getJid().asBareJid().toString())), false);
	}

	/** Keys "desc" (the room description: the room JSON) and "exist" ("true"/"false"). */
	@Implementation
	protected static YiParamsExt loadRoomInfo(String jid) {
		String desc = or(() -> String.valueOf(mucs().getRoomInfo(JidCreate.entityBareFrom(bare(jid))).getDescription()), null);
		return params("jid", bare(jid), "desc", desc == null || desc.equals("null") ? "" : desc, "exist", String.valueOf(desc != null));
	}

	/** Mediated invitation (one or more comma-separated jids); an owner or admin makes the invitee a member first. */
	@Implementation
	protected static void invite(String jid, String users) {
		for (String u : users.split(",")) {
			if (!empty(u.trim())) {
				ok(() -> muc(jid).grantMembership(JidCreate.bareFrom(bare(u.trim()))));
				ok(() -> muc(jid).invite(JidCreate.entityBareFrom(bare(u.trim())), ""));
			}
		}
	}

	/** Declines an invitation to room jid from the inviter(s) users. */
	@Implementation
	protected static void deInvite(String jid, String users) {
		for (String u : users.split(",")) {
			ok(() -> mucs().decline(JidCreate.entityBareFrom(bare(jid)), JidCreate.entityBareFrom(bare(u.trim())), ""));
		}
	}

	@Implementation
	protected static void setAffiliation(String room, String jid, String affiliation) {
		ok(() -> {
			MultiUserChat muc = muc(room);
			Jid j = JidCreate.bareFrom(bare(jid));
			switch (affiliation) {
			case "owner": muc.grantOwnership(j); break;
			case "admin": muc.grantAdmin(j); break;
			case "member": muc.grantMembership(j); break;
			case "outcast": muc.banUser(j, ""); break;
			default: muc.revokeMembership(j);
			}
		});
	}

	/** Keys jid, affiliation, nick for owners, admins and members (the lists the user may read). */
	@Implementation
	protected static List<YiParamsExt> getRoomMember(String jid) {
		List<YiParamsExt> out = new ArrayList<>();
		ok(() -> affiliates(muc(jid), true).forEach(a -> out.add(params("jid", a.getJid().toString(),
				"affiliation", a.getAffiliation().name(), "nick", a.getNick() == null ? "" : a.getNick().toString()))));
		return out;
	}

	/** Occupants present now, as room@service/nick. */
	@Implementation
	protected static List<String> getOnlineMember(String jid) {
		List<String> out = new ArrayList<>();
		ok(() -> muc(jid).getOccupants().forEach(o -> out.add(o.toString())));
		return out;
	}

	/** Asks the room's owner (recorded on pubsub node "rooms" at creation) for membership. */
	@Implementation
	protected static void registerInRoom(String jid) {
		for (JSONObject o : items(ROOMS)) {
			if (bare(jid).equals(o.optString("jid")) && !o.optBoolean("deleted")) {
				ok(() -> sendPayload(o.optString("owner"), "register", bare(jid), me()));
			}
		}
	}

	/** Called (roomJid, applicantJid): grants membership and tells the applicant and the room's other owners/admins. */
	@Implementation
	protected static void agreeRegisterRoom(String jid, String applicant) {
		ok(() -> muc(jid).grantMembership(JidCreate.bareFrom(bare(applicant))));
		answerRegister(jid, applicant, "agree");
	}

	@Implementation
	protected static void disAgreeRegisterRoom(String jid, String applicant) {
		answerRegister(jid, applicant, "disagree");
	}

	// ---------------------------------------------------------------- locations (pubsub node "lbs", item id = jid)

	/** Called (jid, lng, lat) for the user and for each room the user owns. */
	@Implementation
	protected static void updateLBS(String jid, String lng, String lat) {
		ok(() -> publish(LBS, bare(jid), obj("jid", bare(jid), "lng", lng, "lat", lat, "time", String.valueOf(System.currentTimeMillis()))));
	}

	@Implementation
	protected static YiParamsExt getLBS(String jid) {
		for (JSONObject o : items(LBS)) {
			if (bare(jid).equals(o.optString("jid")) && !o.optBoolean("deleted")) {
				return params("jid", o.optString("jid"), "lng", o.optString("lng"), "lat", o.optString("lat"), "time", o.optString("time"));
			}
		}
		return null;
	}

	/** Called (lng, lat, mix, limit, offset): mix "room" = rooms, "user" = users, else both; nearest first (ties by jid), without the user; a room with its name and icon. */
	@Implementation
	protected static List<YiParamsExt> requestNearBy(String lng, String lat, String mix, String limit, String offset) {
		List<JSONObject> found = new ArrayList<>();
		double x = toDouble(lng), y = toDouble(lat);
		for (JSONObject o : items(LBS)) {
			String jid = o.optString("jid");
			boolean room = jid.contains("@conference.");
			if (!o.optBoolean("deleted") && !jid.equals(me()) && !("room".equals(mix) && !room) && !("user".equals(mix) && room)
					&& !Double.isNaN(x + y + o.optDouble("lng") + o.optDouble("lat"))) {
				found.add(put(o, "distance", distance(x, y, o.optDouble("lng"), o.optDouble("lat"))));
			}
		}
		found.sort(Comparator.<JSONObject>comparingDouble(o -> o.optDouble("distance")).thenComparing(o -> o.optString("jid")));
		List<YiParamsExt> out = new ArrayList<>();
		for (JSONObject o : page(found, offset, limit)) {
			JSONObject room = json(loadRoomInfo(o.optString("jid")).getParam("desc"));
			out.add(params("jid", o.optString("jid"), "lng", o.optString("lng"), "lat", o.optString("lat"),
					"distance", String.valueOf(Math.round(o.optDouble("distance"))), "name", room.optString("name"), "icon", room.optString("icon")));
		}
		return out;
	}

	// ---------------------------------------------------------------- circles (pubsub node "circles")
	// Items: a post (id = post id), likes (id = post/like/jid, on true|false), comments (id = post/comment/mid).
	// Anyone may publish but only node owners may retract, so a deletion republishes the item with deleted=true.

	@Implementation
	protected static int addCircle(String text) {
		String id = getMsgId();
		return publishOk(CIRCLES, id, obj("kind", "post", "id", id, "jid", me(), "content", text,
				"createtime", String.valueOf(System.currentTimeMillis())));
	}

	@Implementation
	protected static int deleteCircle(String id) {
		JSONObject post = circleItems().get(id);
		return post == null ? 6 : !me().equals(post.optString("jid")) ? 3 : publishOk(CIRCLES, id, put(post, "deleted", true));
	}

	@Implementation
	protected static int like(String id) {
		return setLike(id, true);
	}

	@Implementation
	protected static int unlike(String id) {
		return setLike(id, false);
	}

	/** Called (circleId, new comment id, text, replyToJid or ""). */
	@Implementation
	protected static int comment(String id, String mid, String text, String reply) {
		if (circleItems().get(id) == null) {
			return 6;
		}
		return publishOk(CIRCLES, id + "/comment/" + mid, obj("kind", "comment", "post", id, "mid", mid,
				"time", String.valueOf(System.currentTimeMillis()), "body", text, "from", me(), "reply", reply == null ? "" : reply));
	}

	/** Called (circleId, commentId); the comment's author or the post's author may delete it. */
	@Implementation
	protected static int deleteComment(String id, String mid) {
		Map<String, JSONObject> all = circleItems();
		JSONObject post = all.get(id), c = all.get(id + "/comment/" + mid);
		if (post == null || c == null) {
			return 6;
		}
		if (!me().equals(c.optString("from")) && !me().equals(post.optString("jid"))) {
			return 3;
		}
		return publishOk(CIRCLES, id + "/comment/" + mid, put(c, "deleted", true));
	}

	/** Called (ownerJid or "", circleId or "", limit, start): items id, jid, content, createtime, like, comment; newest first. */
	@Implementation
	protected static List<YiParamsExt> getCircle(String owner, String id, String limit, String start) {
		Map<String, JSONObject> all = circleItems();
		List<JSONObject> posts = new ArrayList<>();
		for (JSONObject o : all.values()) {
			if ("post".equals(o.optString("kind")) && (empty(owner) || bare(owner).equals(o.optString("jid")))
					&& (empty(id) || id.equals(o.optString("id")))) {
				posts.add(o);
			}
		}
		posts.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("createtime")).reversed());
		List<JSONObject> others = new ArrayList<>(all.values());
		others.sort(Comparator.comparingLong(o -> o.optLong("time")));
		List<YiParamsExt> out = new ArrayList<>();
		for (JSONObject p : page(posts, start, limit)) {
			JSONArray likes = new JSONArray(), comments = new JSONArray();
			for (JSONObject o : others) {
				if (p.optString("id").equals(o.optString("post")) && "like".equals(o.optString("kind"))) {
					likes.put(o.optString("jid"));
				} else if (p.optString("id").equals(o.optString("post")) && "comment".equals(o.optString("kind"))) {
					comments.put(obj("mid", o.optString("mid"), "time", o.optString("time"), "body", o.optString("body"),
							"from", o.optString("from"), "reply", o.optString("reply")));
				}
			}
			out.add(params("id", p.optString("id"), "jid", p.optString("jid"), "content", p.optString("content"),
					"createtime", p.optString("createtime"), "like", likes.toString(), "comment", comments.toString()));
		}
		return out;
	}

	// ================================================================ helpers

	private interface Job {
		void run() throws Exception;
	}

	/** Runs job; 0 when it went through, 1 when it failed (not connected, error reply, ...). */
	private static int ok(Job job) {
		try {
			job.run();
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	private interface Call<T> {
		T get() throws Exception;
	}

	/** The call's value, or dflt when it failed. */
	private static <T> T or(Call<T> call, T dflt) {
		try {
			return call.get();
		} catch (Exception e) {
			return dflt;
		}
	}

	/** Runs a listener callback on the events thread, in order. */
	private static void fire(Runnable r) {
		events.execute(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		});
	}

	private static <T> T none(Class<T> type, T listener) {
		return listener != null ? listener : type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null));
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String bare(String jid) {
		return jid == null ? "" : jid.contains("/") ? jid.substring(0, jid.indexOf('/')) : jid;
	}

	private static String me() {
		return user + "@" + serverName;
	}

	private static YiParamsExt params(String... kv) {
		YiParamsExt p = new YiParamsExt();
		for (int i = 0; i < kv.length; i += 2) {
			p.addParam(kv[i], kv[i + 1]);
		}
		return p;
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONObject json(String s) {
		return or(() -> new JSONObject(s), new JSONObject());
	}

	private static JSONObject put(JSONObject o, String k, Object v) {
		try {
			return o.put(k, v);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static <T> List<T> page(List<T> l, String start, String limit) {
		int from = Math.min(l.size(), Math.max(0, toInt(start, 0)));
		return l.subList(from, Math.min(l.size(), from + Math.max(0, toInt(limit, l.size()))));
	}

	private static double toDouble(String s) {
		return or(() -> Double.parseDouble(s.trim()), Double.NaN);
	}

	private static int toInt(String s, int dflt) {
		return or(() -> Integer.parseInt(s.trim()), dflt);
	}

	/** Great-circle distance in metres. */
	private static double distance(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String formatTime(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	private static Date parseTime(String s) {
		return or(() -> XmppDateTime.parseDate(s), null);
	}

	private static XMPPTCPConnection newConnection(boolean main) throws Exception {
		InetAddress address = InetAddress.getByName(host);
		if (!address.isLoopbackAddress()) {
			// this stand-in serves the Prosody on this machine only; it never dials out
			throw new IllegalStateException("not a loopback host: " + host);
		}
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(serverName)
				.setHostAddress(address).setPort(port).setResource(resource).setSecurityMode(SecurityMode.disabled)
				.setSendPresence(main).setConnectTimeout(5000).build());
		c.setReplyTimeout(10000);
		if (main) {
			Events ev = new Events(c);
			autoReconnect(c);
			DeliveryReceiptManager.getInstanceFor(c).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);
			c.addConnectionListener(ev);
			Roster r = Roster.getInstanceFor(c);
			r.setSubscriptionMode(Roster.SubscriptionMode.manual);
			r.addRosterListener(ev);
			r.addRosterLoadedListener(ev);
			c.addSyncStanzaListener(s -> fire(() -> onStanza(s)), StanzaTypeFilter.MESSAGE);
			c.addSyncStanzaListener(s -> fire(() -> onStanza(s)), StanzaTypeFilter.PRESENCE);
		}
		return c;
	}

	private static void autoReconnect(XMPPTCPConnection c) {
		if (reLogin) {
			ReconnectionManager.getInstanceFor(c).enableAutomaticReconnection();
		} else {
			ReconnectionManager.getInstanceFor(c).disableAutomaticReconnection();
		}
	}

	/** Smack callbacks of the main connection, handed on to the Yi listeners on the events thread. */
	private static final class Events implements ConnectionListener, RosterListener, RosterLoadedListener {
		private final XMPPTCPConnection c;

		Events(XMPPTCPConnection c) {
			this.c = c;
		}

		@Override
		public void authenticated(XMPPConnection x, boolean resumed) {
			fire(() -> connL.onConnect());
		}

		@Override
		public void connectionClosed() {
			boolean byStop = conn != c;
			fire(() -> connL.onDisconnect(byStop ? 17 : 3)); // ConnUserDisconnected : ConnStreamClosed
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			boolean conflict = e instanceof StreamErrorException
					&& ((StreamErrorException) e).getStreamError().getCondition() == StreamError.Condition.conflict;
			fire(() -> {
				if (conflict) {
					coreL.handleConflict();
				}
				connL.onDisconnect(conflict ? 1 : 7); // ConnStreamError : ConnIoError
			});
		}

		@Override
		public void onRosterLoaded(Roster roster) {
			rosterLoaded = true;
			fire(() -> {
				List<YiParamsExt> list = new ArrayList<>();
				for (RosterEntry e : roster.getEntries()) {
					list.add(rosterItem(e));
				}
				rosterL.handleRoster(list);
			});
		}

		@Override
		public void onRosterLoadingFailed(Exception e) {
		}

		// the initial load also reports every entry as added: handleRoster covers those
		@Override
		public void entriesAdded(Collection<Jid> jids) {
			if (rosterLoaded) {
				jids.forEach(j -> fire(() -> rosterL.handleItemAdded(j.toString())));
			}
		}

		@Override
		public void entriesUpdated(Collection<Jid> jids) {
			jids.forEach(j -> fire(() -> rosterL.handleItemUpdated(j.toString())));
		}

		@Override
		public void entriesDeleted(Collection<Jid> jids) {
			jids.forEach(j -> fire(() -> rosterL.handleItemRemoved(j.toString())));
		}

		@Override
		public void presenceChanged(Presence p) {
			String jid = p.getFrom().asBareJid().toString();
			fire(() -> rosterL.handleRosterPresence(params("jid", jid), params("jid", jid,
					"presence", String.valueOf(presence(Roster.getInstanceFor(c).getPresence(p.getFrom().asBareJid()))))));
		}
	}

	/** Messages and presences of the main connection (events thread). */
	private static void onStanza(Stanza s) {
		String from = s.getFrom() == null ? "" : s.getFrom().toString(), sender = bare(from);
		if (s instanceof Presence) {
			Presence p = (Presence) s;
			MUCUser mu = MUCUser.from(p);
			boolean self = mu != null && from.endsWith("/" + user);
			if (self && mu.getDestroy() != null) {
				coreL.handleMUCRoomDestroyed(sender);
			} else if (self && (mu.getStatus().contains(MUCUser.Status.BANNED_301) || mu.getStatus().contains(MUCUser.Status.REMOVED_AFFIL_CHANGE_321))) {
				removeConferenceItem(params("jid", sender));
				mucRosterL.handleMucRosterRemoved(params("jid", sender));
			} else if (p.getType() == Presence.Type.subscribe) {
				pendingIn.add(sender);
				if (rosterL.handleSubscriptionRequest(sender, p.getStatus() == null ? "" : p.getStatus())) {
					sendSubscription(sender, 1);
					sendSubscription(sender, 0);
				}
			} else if (p.getType() == Presence.Type.unsubscribe) {
				if (rosterL.handleUnsubscriptionRequest(sender, p.getStatus() == null ? "" : p.getStatus())) {
					sendSubscription(sender, 3);
				}
			} else if (p.getType() == Presence.Type.subscribed) {
				rosterL.handleItemSubscribed(sender);
			} else if (p.getType() == Presence.Type.unsubscribed) {
				rosterL.handleItemUnsubscribed(sender);
			}
			return;
		}
		Message m = (Message) s;
		String id = m.getStanzaId();
		DeliveryReceipt receiptOf = DeliveryReceipt.from(m);
		if (m.getType() == Message.Type.error || receiptOf != null) {
			String of = receiptOf != null ? receiptOf.getId() : id;
			if (of != null) {
				msgL.handleMessageReceipt(params("id", of, "type", receiptOf != null ? "1" : "-1", "from", from));
			}
			return;
		}
		ExtensionElement x = m.getExtensionElement("x", NS);
		MUCUser mu = MUCUser.from(m);
		if (x instanceof StandardExtensionElement) {
			onMembership((StandardExtensionElement) x, sender);
		} else if (mu != null && mu.getInvite() != null) {
			// the room names the inviter by occupant jid (room/nick), and the nick is the user name
			Jid by = mu.getInvite().getFrom();
			String inviter = by == null ? "" : sender.equals(bare(by.toString())) ? by.getResourceOrEmpty() + "@" + serverName : bare(by.toString());
			inviteL.handleMUCInvitation(params("room", sender, "from", inviter, "to", me()));
		} else if ((mu == null || mu.getDecline() == null) && !empty(m.getBody())) {
			if (m.getType() != Message.Type.groupchat && DeliveryReceiptRequest.from(m) != null && isMessageReceiptReceive(sender)) {
				ok(() -> conn.sendStanza(DeliveryReceiptManager.receiptMessageFor(m)));
			}
			DelayInformation delay = DelayInformation.from(m);
			int type = m.getType() == Message.Type.chat ? 1 : m.getType() == Message.Type.groupchat ? 4
					: m.getType() == Message.Type.headline ? 8 : 16;
			msgL.handleMessage(params("body", m.getBody(), "from", from, "to", m.getTo() == null ? me() : m.getTo().toString(),
					"id", empty(id) ? getMsgId() : id, "when", delay == null ? "" : formatTime(delay.getStamp()),
					"type", String.valueOf(type)));
		}
	}

	/** Room membership payload &lt;x xmlns=urn:yiim:core type=register|agree|disagree room from to/&gt;. */
	private static void onMembership(StandardExtensionElement x, String sender) {
		YiParamsExt p = params("room", bare(x.getAttributeValue("room")), "from", sender, "to", bare(x.getAttributeValue("to")));
		switch (String.valueOf(x.getAttributeValue("type"))) {
		case "register":
			inviteL.handleMUCRegister(p);
			break;
		case "agree":
			inviteL.handleMUCAgree(p);
			if (me().equals(p.getParam("to"))) {
				Map<String, String> m = mark(p.getParam("room"), "member", "conference");
				upsertMark(m);
				mucRosterL.handleMucRosterUpdated(toParams(m));
			}
			break;
		case "disagree":
			inviteL.handleMUCDisagree(p);
			break;
		default:
		}
	}

	private static void sendPayload(String to, String type, String room, String target) throws Exception {
		StandardExtensionElement x = StandardExtensionElement.builder("x", NS).addAttribute("type", type)
				.addAttribute("room", room).addAttribute("to", target).build();
		conn.sendStanza(StanzaBuilder.buildMessage().to(JidCreate.from(to)).addExtension(x).build());
	}

	private static void answerRegister(String jid, String applicant, String type) {
		Set<String> to = new LinkedHashSet<>(Collections.singletonList(bare(applicant)));
		ok(() -> affiliates(muc(jid), false).forEach(a -> to.add(a.getJid().asBareJid().toString())));
		to.remove(me());
		for (String t : to) {
			ok(() -> sendPayload(t, type, bare(jid), bare(applicant)));
		}
	}

	/** XEP-0191 block or unblock, then waits for the server's push so that the cached list shows it. */
	private static int block(String jid, boolean on) {
		return ok(() -> {
			BlockingCommandManager bm = BlockingCommandManager.getInstanceFor(conn);
			List<Jid> j = Collections.singletonList(JidCreate.from(bare(jid)));
			if (on) {
				bm.blockContacts(j);
			} else {
				bm.unblockContacts(j);
			}
			for (int i = 0; i < 40 && bm.getBlockList().contains(j.get(0)) != on; i++) {
				Thread.sleep(50);
			}
		});
	}

	private static List<Affiliate> affiliates(MultiUserChat muc, boolean members) {
		List<Affiliate> out = new ArrayList<>();
		ok(() -> out.addAll(muc.getOwners()));
		ok(() -> out.addAll(muc.getAdmins()));
		if (members) {
			ok(() -> out.addAll(muc.getMembers()));
		}
		return out;
	}

	// ---------------------------------------------------------------- roster helpers

	private static Roster roster() {
		return Roster.getInstanceFor(conn);
	}

	private static RosterEntry entry(String jid) throws Exception {
		return roster().getEntry(JidCreate.bareFrom(bare(jid)));
	}

	private static List<String> groups(RosterEntry e) {
		List<String> names = new ArrayList<>();
		e.getGroups().forEach(g -> names.add(g.getName()));
		return names;
	}

	/** One roster set: the item with this name and these groups. */
	private static void rosterSet(RosterEntry e, String name, Collection<String> groups) throws Exception {
		RosterPacket set = new RosterPacket();
		set.setType(IQ.Type.set);
		RosterPacket.Item item = new RosterPacket.Item(e.getJid(), empty(name) ? null : name);
		groups.forEach(item::addGroupName);
		set.addRosterItem(item);
		conn.createStanzaCollectorAndSend(set).nextResultOrThrow();
		for (int i = 0; i < 40; i++) { // wait for the roster push, so that a next edit starts from it
			RosterEntry now = roster().getEntry(e.getJid());
			if (now != null && Objects.equals(now.getName(), item.getName()) && new HashSet<>(groups(now)).equals(new HashSet<>(groups))) {
				break;
			}
			Thread.sleep(50);
		}
	}

	private static YiParamsExt rosterItem(RosterEntry e) {
		String jid = e.getJid().toString();
		boolean out = e.isSubscriptionPending(), in = pendingIn.contains(jid);
		int sub;
		switch (e.getType()) {
		case both: sub = 8; break;
		case to: sub = in ? 5 : 4; break;
		case from: sub = out ? 7 : 6; break;
		default: sub = out ? (in ? 3 : 1) : (in ? 2 : 0);
		}
		List<String> g = groups(e);
		return params("jid", jid, "group", g.isEmpty() ? "" : g.get(0), "memo", e.getName() == null ? "" : e.getName(),
				"subscription", String.valueOf(sub), "presence", String.valueOf(presence(roster().getPresence(e.getJid()))));
	}

	/** 0 Available, 1 Chat, 2 Away, 3 DND, 4 XA, 5 Unavailable. */
	private static int presence(Presence p) {
		if (p == null || !p.isAvailable()) {
			return 5;
		}
		switch (p.getMode()) {
		case chat: return 1;
		case away: return 2;
		case dnd: return 3;
		case xa: return 4;
		default: return 0;
		}
	}

	private static VCard toVCard(YiParamsExt p) {
		VCard v = new VCard();
		JSONObject o = json(p.paramsToJson());
		for (Iterator<String> it = o.keys(); it.hasNext(); ) {
			String k = it.next(), value = o.optString(k);
			if (k.equals("avatar")) {
				if (!value.isEmpty()) {
					v.setAvatar(Base64.getMimeDecoder().decode(value));
				}
			} else if (k.equals("nickname")) {
				v.setNickName(value);
			} else if (k.equals("email")) {
				v.setEmailHome(value);
			} else if (!k.equals("jid")) {
				v.setField(k, value);
			}
		}
		return v;
	}

	// ---------------------------------------------------------------- room helpers

	private static MultiUserChatManager mucs() {
		return MultiUserChatManager.getInstanceFor(conn);
	}

	private static MultiUserChat muc(String jid) throws Exception {
		return mucs().getMultiUserChat(JidCreate.entityBareFrom(bare(jid)));
	}

	private static boolean roomExists(EntityBareJid room) throws Exception {
		try {
			mucs().getRoomInfo(room);
			return true;
		} catch (XMPPErrorException e) {
			if (gone(e)) {
				return false;
			}
			throw e;
		}
	}

	private static boolean gone(XMPPErrorException e) {
		StanzaError.Condition cond = e.getStanzaError().getCondition();
		return cond == StanzaError.Condition.item_not_found || cond == StanzaError.Condition.gone;
	}

	/** Room config: the room JSON as description, its "name" as room name; a new room is persistent and public. */
	private static void configure(MultiUserChat muc, String json, boolean created) throws Exception {
		FillableForm f = muc.getConfigurationForm().getFillableForm();
		f.setAnswer("muc#roomconfig_roomdesc", json);
		String name = json(json).optString("name");
		if (!name.isEmpty()) {
			f.setAnswer("muc#roomconfig_roomname", name);
		}
		if (created) {
			f.setAnswer("muc#roomconfig_persistentroom", true);
			f.setAnswer("muc#roomconfig_publicroom", true);
		}
		muc.sendConfigurationForm(f);
	}

	// ---------------------------------------------------------------- bookmark helpers

	private static Map<String, String> mark(String jid, String affiliation, String sysgrp) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("jid", jid);
		m.put("autojoin", "true");
		m.put("group", "");
		m.put("affiliation", affiliation);
		m.put("sysgrp", sysgrp);
		m.put("nick", user);
		return m;
	}

	private static YiParamsExt toParams(Map<String, String> m) {
		YiParamsExt p = new YiParamsExt();
		m.forEach(p::addParam);
		return p;
	}

	private static List<Map<String, String>> marks() throws Exception {
		// set on each use: Smack's BookmarkManager, once loaded, registers its own parser for this element
		PrivateDataManager.addPrivateDataProvider("storage", "storage:bookmarks", Marks::parse);
		PrivateData d = PrivateDataManager.getInstanceFor(conn).getPrivateData("storage", "storage:bookmarks");
		return d instanceof Marks ? ((Marks) d).rooms : new ArrayList<>();
	}

	private static void editMarks(Consumer<List<Map<String, String>>> edit) {
		ok(() -> {
			Marks m = new Marks();
			m.rooms.addAll(marks());
			edit.accept(m.rooms);
			PrivateDataManager.getInstanceFor(conn).setPrivateData(m);
		});
	}

	/** Adds the bookmark, or updates its affiliation, keeping the group and autojoin already stored. */
	private static void upsertMark(Map<String, String> m) {
		editMarks(l -> {
			for (Map<String, String> old : l) {
				if (m.get("jid").equals(old.get("jid"))) {
					old.put("affiliation", m.get("affiliation"));
					return;
				}
			}
			l.add(m);
		});
	}

	/** &lt;storage xmlns='storage:bookmarks'&gt; with one &lt;conference&gt; per room; extra attributes group, affiliation, sysgrp. */
	static final class Marks implements PrivateData {
		final List<Map<String, String>> rooms = new ArrayList<>();

		@Override
		public String getElementName() {
			return "storage";
		}

		@Override
		public String getNamespace() {
			return "storage:bookmarks";
		}

		@Override
		public CharSequence toXML() {
			StringBuilder b = new StringBuilder("<storage xmlns='storage:bookmarks'>");
			for (Map<String, String> r : rooms) {
				b.append("<conference");
				r.forEach((k, v) -> {
					if (!k.equals("nick")) {
						b.append(' ').append(k).append("='").append(StringUtils.escapeForXmlAttributeApos(v)).append('\'');
					}
				});
				b.append("><nick>").append(StringUtils.escapeForXmlText(r.getOrDefault("nick", ""))).append("</nick></conference>");
			}
			return b.append("</storage>");
		}

		static PrivateData parse(XmlPullParser parser) throws XmlPullParserException, IOException {
			Marks m = new Marks();
			Map<String, String> room = null;
			while (true) {
				XmlPullParser.Event ev = parser.next();
				if (ev == XmlPullParser.Event.START_ELEMENT && "conference".equals(parser.getName())) {
					room = new LinkedHashMap<>();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						room.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					m.rooms.add(room);
				} else if (ev == XmlPullParser.Event.START_ELEMENT && "nick".equals(parser.getName()) && room != null) {
					room.put("nick", parser.nextText());
				} else if (ev == XmlPullParser.Event.END_ELEMENT && "storage".equals(parser.getName())) {
					return m;
				}
			}
		}
	}

	// ---------------------------------------------------------------- pubsub helpers (JSON items on pubsub.<domain>)

	/** A pubsub IQ with the given child XML, answered by pubsub.serverName. */
	private static IQ pubsub(IQ.Type type, String inner) throws Exception {
		IQ q = new IQ(PubSub.ELEMENT, PubSub.NAMESPACE) {
			@Override
			protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
				xml.rightAngleBracket();
				xml.append(inner);
				return xml;
			}
		};
		q.setType(type);
		q.setTo(JidCreate.domainBareFrom("pubsub." + serverName));
		return conn.createStanzaCollectorAndSend(q).nextResultOrThrow();
	}

	/** Publishes (or replaces) one item; a missing node is made first, open to every publisher. */
	private static void publish(String node, String id, JSONObject data) throws Exception {
		String item = "<publish node='" + node + "'><item id='" + StringUtils.escapeForXmlAttributeApos(id) + "'><data xmlns='" + NS + "'>"
				+ StringUtils.escapeForXmlText(data.toString()) + "</data></item></publish>";
		try {
			pubsub(IQ.Type.set, item);
		} catch (XMPPErrorException e) {
			if (e.getStanzaError().getCondition() != StanzaError.Condition.forbidden) {
				throw e; // publishing to a node that is not there yet is forbidden
			}
			ok(() -> pubsub(IQ.Type.set, "<create node='" + node + "'/><configure><x xmlns='jabber:x:data' type='submit'>"
					+ "<field var='FORM_TYPE' type='hidden'><value>http://jabber.org/protocol/pubsub#node_config</value></field>"
					+ "<field var='pubsub#publish_model'><value>open</value></field>"
					+ "<field var='pubsub#max_items'><value>100000</value></field></x></configure>"));
			pubsub(IQ.Type.set, item);
		}
	}

	private static int publishOk(String node, String id, JSONObject data) {
		return ok(() -> publish(node, id, data));
	}

	/** Every item of a node (none when the node was never published to). */
	private static List<JSONObject> items(String node) {
		List<JSONObject> out = new ArrayList<>();
		ok(() -> {
			ItemsExtension items = ((PubSub) pubsub(IQ.Type.get, "<items node='" + node + "'/>")).getExtension(PubSubElementType.ITEMS);
			for (NamedElement n : items.getItems()) {
				ExtensionElement data = ((PayloadItem<?>) n).getPayload();
				if (data instanceof StandardExtensionElement) {
					out.add(new JSONObject(((StandardExtensionElement) data).getText()));
				}
			}
		});
		return out;
	}

	/** Live (not deleted, liked) circle items by item id. */
	private static Map<String, JSONObject> circleItems() {
		Map<String, JSONObject> all = new HashMap<>();
		for (JSONObject o : items(CIRCLES)) {
			if (!o.optBoolean("deleted") && o.optBoolean("on", true)) {
				String kind = o.optString("kind");
				all.put(kind.equals("post") ? o.optString("id") : o.optString("post") + "/" + kind + "/"
						+ (kind.equals("like") ? o.optString("jid") : o.optString("mid")), o);
			}
		}
		// likes and comments of a deleted post go with it
		all.values().removeIf(o -> !o.optString("post").isEmpty() && !all.containsKey(o.optString("post")));
		return all;
	}

	private static int setLike(String id, boolean on) {
		if (circleItems().get(id) == null) {
			return 6;
		}
		return publishOk(CIRCLES, id + "/like/" + me(), obj("kind", "like", "post", id, "jid", me(), "on", on,
				"time", String.valueOf(System.currentTimeMillis())));
	}
}
