/*
 * Callbacks for room invitations and registration requests and answers, registered through
 * setMucInvitationListener.
 */
package com.syrotra.yiim.sdk.core.listener;

import com.syrotra.yiim.sdk.util.YiParamsExt;

public interface YiMUCInvitationListener {
    void handleMUCInvitation(YiParamsExt item);
    void handleMUCRegister(YiParamsExt item);
    void handleMUCAgree(YiParamsExt item);
    void handleMUCDisagree(YiParamsExt item);
}
