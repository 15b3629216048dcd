/*
 * Keeps the logged-out flag in the "yiim_config" preferences, loaded through YiPrefsKeeper.read
 * and written by save.
 */
package com.drasatec.old.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvitec.support.util.YiPrefsKeeper;

/** App-wide IM settings; exited is set when the user logs out, so no auto-login follows. */
public class YiIMConfig implements YiPrefsKeeper.YiPrefsKeepable {
    private static YiIMConfig mInstance;
    private boolean exited;

    /**
     * The first call builds the one instance and loads it from the prefs; later calls return that
     * instance and ignore ctx.
     */
    public static YiIMConfig getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new YiIMConfig();
            YiPrefsKeeper.read(ctx, mInstance);
        }
        return mInstance;
    }

    public boolean isExited() {
        return exited;
    }

    public void setExited(boolean exited) {
        this.exited = exited;
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.putBoolean("exited", exited);
    }

    @Override
    public void read(SharedPreferences prefs) {
        // Defaults to false when the key was never saved.
        exited = prefs.getBoolean("exited", false);
    }

    @Override
    public String getPrefsName() {
        return "yiim_config";
    }
}
