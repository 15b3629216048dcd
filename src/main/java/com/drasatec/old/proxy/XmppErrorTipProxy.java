/*
 * Turns XMPP error codes into localized message strings and shows some of them in a message
 * dialog. Both handle methods return whether a dialog was shown, so a caller can use its own
 * handling when they return false.
 */
package com.drasatec.old.proxy;

import android.content.Context;

import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.dalvitec.support.proxy.YiDialogProxy;
import com.drasatec.R;

public class XmppErrorTipProxy {
    /**
     * Only the illegal-username, illegal-password and server-not-connected errors open a dialog.
     * Any other value, including not-authed, returns false and shows nothing.
     */
    public static boolean handle(Context context, YiDialogProxy.YiDialogExtProxiable diag, YiXmppResult.YiXmppError error) {
        switch (error) {
            case XMPP_ERR_ILLEGAL_USERNAME:
            case XMPP_ERR_ILLEGAL_PASSWORD:
            case XMPP_ERR_SERVER_NOT_CONNECTED:
                diag.showMsgDialog(errorToString(context, error));
                return true;
        }

        return false;
    }

    public static boolean handle(Context context, YiDialogProxy.YiDialogExtProxiable diag, YiXmppResult.YiXmppError error, boolean including) {
        // When including is true, the unknown error is shown as well. Otherwise control falls
        // through to the three-case check.
        if (including && error.equals(YiXmppResult.YiXmppError.XMPP_ERR_UNKNOWN)) {
            diag.showMsgDialog(errorToString(context, error));
            return true;
        } else {
            return handle(context, diag, error);
        }
    }

    public static String errorToString(Context context, YiXmppResult.YiXmppError error) {
        switch (error) {
            case XMPP_ERR_ILLEGAL_USERNAME:
                return context.getString(R.string.err_illegal_username);
            case XMPP_ERR_ILLEGAL_PASSWORD:
                return context.getString(R.string.err_illegal_passwd);
            case XMPP_ERR_SERVER_NOT_CONNECTED:
                return context.getString(R.string.err_server_not_connected);
            case XMPP_ERR_NOT_AUTHED:
                return context.getString(R.string.err_server_not_authed);
            // Every code not listed above maps to the generic unknown-error text, not only the
            // unknown code.
            default:
                return context.getString(R.string.err_unknown);
        }
    }
}
