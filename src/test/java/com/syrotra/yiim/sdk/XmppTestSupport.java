package com.syrotra.yiim.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppListener;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.syrotra.yiim.sdk.service.YiXmppService;
import com.syrotra.yiim.sdk.util.InBase32;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** Test helpers for the SDK on the local Prosody: the bound service, waiting, and a plain peer. */
public final class XmppTestSupport {
	public static final String PASSWORD = "secret1";

	private XmppTestSupport() {
	}

	public static String newUserName(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36);
	}

	/** Does the host's part: creates the service and hands its binder to the SDK, as MyApp does. */
	public static YiIMSDK bindSdk() {
		YiXmppService service = Robolectric.buildService(YiXmppService.class).create().get();
		YiIMSDK sdk = YiIMSDK.getInstance();
		sdk.setHost("127.0.0.1");
		sdk.setServerName("localhost");
		sdk.setBackgroundService(service.onBind(null));
		return sdk;
	}

	/** Runs one SDK command and waits for its answer. */
	public static YiXmppResult await(java.util.function.Consumer<YiXmppListener> command) throws Exception {
		CompletableFuture<YiXmppResult> done = new CompletableFuture<>();
		command.accept(new YiXmppListener() {
			@Override
			public void onXmppResonpse(YiXmppResult result) {
				done.complete(result);
			}
		});
		return done.get(20, TimeUnit.SECONDS);
	}

	/** Registers and logs in through the SDK, then waits for the roster and bookmarks that follow the login. */
	public static String registerAndLogin(YiIMSDK sdk, String user) throws Exception {
		assertTrue(await(sdk::connect).success());
		assertTrue(await(l -> sdk.registerUser(user, PASSWORD, new YiXmppVCard(), l)).success());
		assertTrue(await(sdk::connect).success());
		login(sdk, user);
		return user + "@localhost";
	}

	/** Logs in through the SDK and waits for the roster and bookmarks that follow the login. */
	public static void login(YiIMSDK sdk, String user) throws Exception {
		Set<String> loaded = new HashSet<>();
		IntentFilter filter = new IntentFilter("yiim_onRosterUpdated");
		filter.addAction("yiim_onRoomUpdated");
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loaded.add(intent.getAction());
			}
		}, filter);
		assertTrue(await(l -> sdk.login(user, PASSWORD, true, l)).success());
		eventually(() -> loaded.size() == 2);
	}

	/** Creates a room owned by the logged-in user through the SDK, in the given room group; returns its jid. */
	public static String createRoom(YiIMSDK sdk, String name, String group) throws Exception {
		YiXmppRoomInfo room = new YiXmppRoomInfo();
		room.setName(name);
		room.setGroupName(group);
		assertTrue(await(l -> sdk.createRoom(room, l)).success());
		return InBase32.encode(name.getBytes("UTF-8")) + "@conference.localhost";
	}

	/** A chat message from a plain client; the ping after it returns once the server has routed it. */
	public static void say(AbstractXMPPConnection from, String to, String body) throws Exception {
		from.sendStanza(StanzaBuilder.buildMessage().to(JidCreate.from(to)).ofType(Message.Type.chat).setBody(body).build());
		PingManager.getInstanceFor(from).pingMyServer();
	}

	/** The bodies that a plain client receives, by stanza id. */
	public static Map<String, String> inbox(AbstractXMPPConnection c) {
		Map<String, String> in = new ConcurrentHashMap<>();
		c.addAsyncStanzaListener(s -> in.put(s.getStanzaId(), ((Message) s).getBody()), MessageWithBodiesFilter.INSTANCE);
		return in;
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static void eventually(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(100);
		}
		assertTrue("condition not met in time", condition.call());
	}

	/** A second user as a plain XMPP client, registered on the spot. */
	public static AbstractXMPPConnection peer(String user) throws Exception {
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain("localhost").setHost("127.0.0.1").setPort(5222)
				.setSecurityMode(SecurityMode.disabled).setUsernameAndPassword(user, PASSWORD).build();
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		connection.connect();
		AccountManager accounts = AccountManager.getInstance(connection);
		accounts.sensitiveOperationOverInsecureConnection(true);
		accounts.createAccount(Localpart.from(user), PASSWORD);
		connection.login();
		return connection;
	}
}
