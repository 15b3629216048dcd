/*
 * Process-wide logger that writes every level under the tag YiLog. Each level is gated by a public
 * static flag that can be flipped at runtime, and the message is only formatted when its level is
 * enabled.
 */
package com.dalvitec.support.util;

import android.util.Log;

/**
 * Formatted logging with a switch per level.
 */
public final class YiLog {
	public static boolean ENABLE_VERBOSE = false;
	public static boolean ENABLE_DEBUG = true;
	public static boolean ENABLE_INFO = true;
	public static boolean ENABLE_WARN = true;
	public static boolean ENABLE_ERROR = true;

	private static final String TAG = "YiLog";
	private static final YiLog mInstance = new YiLog();

	private YiLog() {
	}

	public static YiLog get() {
		return mInstance;
	}

	private static String format(String fmt, Object... args) {
		// Without arguments the text is logged as given, so a percent sign in it is not treated as
		// a format specifier; a null text prints as "null".
		return args == null || args.length == 0 ? String.valueOf(fmt) : String.format(fmt, args);
	}

	public void v(String fmt, Object... args) {
		if (ENABLE_VERBOSE) Log.v(TAG, format(fmt, args));
	}

	public void d(String fmt, Object... args) {
		if (ENABLE_DEBUG) Log.d(TAG, format(fmt, args));
	}

	public void i(String fmt, Object... args) {
		if (ENABLE_INFO) Log.i(TAG, format(fmt, args));
	}

	public void w(String fmt, Object... args) {
		if (ENABLE_WARN) Log.w(TAG, format(fmt, args));
	}

	public void e(String fmt, Object... args) {
		if (ENABLE_ERROR) Log.e(TAG, format(fmt, args));
	}

	public void e(Throwable t, String fmt, Object... args) {
		// Passes the throwable along so its stack trace is logged too.
		if (ENABLE_ERROR) Log.e(TAG, format(fmt, args), t);
	}
}
