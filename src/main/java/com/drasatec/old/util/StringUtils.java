package com.drasatec.old.util;

import com.syrotra.yiim.sdk.util.InUtils;

/** The jid helpers of the SDK's InUtils under the app's names. */
public class StringUtils {
    /** user@host -> user */
    public static String escapeUserHost(String jid) {
        return InUtils.escapeJidHost(jid);
    }

    /** user@host/resource -> user@host */
    public static String escapeUserResource(String jid) {
        return InUtils.escapeJidResource(jid);
    }

    public static boolean isRoomJid(String jid) {
        return InUtils.isRoomJid(jid);
    }
}
