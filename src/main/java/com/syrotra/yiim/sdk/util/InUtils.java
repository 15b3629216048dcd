/*
 * Static string helpers for jids, conversion to and from XMPP UTC timestamps, and sending a
 * broadcast with string extras.
 */
package com.syrotra.yiim.sdk.util;

import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Jid, time and broadcast helpers of the SDK.
 */
public final class InUtils {
	/**
	 * The quoted 'Z' is literal text; the zone is set to UTC separately.
	 */
	private static final String XMPP_TIME = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	private InUtils() {
	}

	public static boolean isEmpty(String s) {
		// A string of blanks is not empty.
		return s == null || s.length() == 0;
	}

	/** user@host/resource -> user@host; anything without a "/" is returned as it is. */
	public static String escapeJidResource(String jid) {
		if (jid == null) {
			return null;
		}
		int index = jid.indexOf('/');
		return index < 0 ? jid : jid.substring(0, index);
	}

	/** user@host -> user */
	public static String escapeJidHost(String jid) {
		if (jid == null) {
			return null;
		}
		int index = jid.indexOf('@');
		return index < 0 ? jid : jid.substring(0, index);
	}

	public static boolean isRoomJid(String jid) {
		// Any jid containing "@conference." counts as a room.
		return jid != null && jid.contains("@conference.");
	}

	private static SimpleDateFormat xmppFormat() {
		// A new formatter for each call, since SimpleDateFormat is not thread-safe; Locale.US
		// keeps ASCII digits.
		SimpleDateFormat format = new SimpleDateFormat(XMPP_TIME, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public static String formatXmppTime(Date date) {
		return xmppFormat().format(date);
	}

	/** Parses an XEP-0082 date-time, with or without milliseconds; null when it is none. */
	public static Date parseXmppTime(String time) {
		if (isEmpty(time)) {
			return null;
		}
		try {
			// Removes every "." plus digits run, so a fraction like ".123" is dropped. Offsets
			// other than a literal Z fail to parse and give null.
			return xmppFormat().parse(time.replaceAll("\\.\\d+", ""));
		} catch (ParseException e) {
			return null;
		}
	}

	public static void broadcast(Context context, String action, Map<String, String> extras) {
		Intent intent = new Intent(action);
		// Only string extras; null extras send the bare action.
		if (extras != null) {
			for (Map.Entry<String, String> entry : extras.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		context.sendBroadcast(intent);
	}
}
