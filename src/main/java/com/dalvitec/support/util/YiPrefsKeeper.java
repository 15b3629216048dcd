/*
 * Binds an object to the private SharedPreferences file it names, handing it the prefs to read
 * from or an editor to fill.
 */
package com.dalvitec.support.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads and writes a YiPrefsKeepable through the SharedPreferences file it names. */
public class YiPrefsKeeper {
	public interface YiPrefsKeepable {
		void save(SharedPreferences.Editor editor);

		void read(SharedPreferences prefs);

		String getPrefsName();
	}

	public static void read(Context ctx, YiPrefsKeepable k) {
		k.read(ctx.getSharedPreferences(k.getPrefsName(), Context.MODE_PRIVATE));
	}

	public static void write(Context ctx, YiPrefsKeepable k) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(k.getPrefsName(), Context.MODE_PRIVATE).edit();
		k.save(editor);
		// commit writes synchronously and blocks until the values are stored.
		editor.commit();
	}
}
