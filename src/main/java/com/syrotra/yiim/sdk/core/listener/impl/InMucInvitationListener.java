/*
 * Records room invitations and room registration requests as pending request conversations and
 * settles them when a room owner answers. Each callback queues its work on the binder's executor.
 * Requests are keyed as escaped room + ":invite:" or ":register:" + escaped sender host, so one
 * request per room, kind and sender. An answer addressed to the current user becomes a local
 * system message. Any other answer marks the matching register request as dealt.
 */
package com.syrotra.yiim.sdk.core.listener.impl;

import android.content.Context;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.core.YiCore;
import com.syrotra.yiim.sdk.core.listener.YiMUCInvitationListener;
import com.syrotra.yiim.sdk.dao.ConversationDao;
import com.syrotra.yiim.sdk.dao.MessageDao;
import com.syrotra.yiim.sdk.service.YiXmppBinder;
import com.syrotra.yiim.sdk.util.InUtils;
import com.syrotra.yiim.sdk.util.YiParamsExt;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class InMucInvitationListener extends InCommonListener implements YiMUCInvitationListener {

    public InMucInvitationListener(Context context, YiXmppBinder binder) {
        super(context, binder);
    }

    @Override
    public void handleMUCInvitation(final YiParamsExt params) {
        mXmppBinder.execute(new Runnable() {

            @Override
            public void run() {
                // tryInsert creates the request conversation under this key; the sender is stored
                // as the conversation's party.
                ConversationDao.getInstance().tryInsert(mContext, InUtils.escapeJidResource(params.getParam("room")) + ":invite:" + InUtils.escapeJidHost(params.getParam("from")), YiXmppConstant.CONVERSATION_TYPE_REQUEST, params.getParam("from"));
                Map<String,String> extras = new HashMap<String, String>();
                // The broadcast names the room as sender, not the inviting user, so receivers
                // refresh the room's entry.
                extras.put("sender", params.getParam("room"));
                InUtils.broadcast(mContext, YiXmppConstant.NOTIFICATION_ON_MESSAGE_RECEIVED, extras);
            }
        });
    }

    @Override
    public void handleMUCRegister(final YiParamsExt params) {
        mXmppBinder.execute(new Runnable() {

            @Override
            public void run() {
                // Builds the same key shape that handleMUCAgree and handleMUCDisagree rebuild,
                // with "from" here in place of their "to".
                ConversationDao.getInstance().tryInsert(mContext, InUtils.escapeJidResource(params.getParam("room")) + ":register:" + InUtils.escapeJidHost(params.getParam("from")), YiXmppConstant.CONVERSATION_TYPE_REQUEST, params.getParam("from"));
                Map<String,String> extras = new HashMap<String, String>();
                extras.put("sender", params.getParam("room"));
                InUtils.broadcast(mContext, YiXmppConstant.NOTIFICATION_ON_MESSAGE_RECEIVED, extras);
            }
        });
    }

    @Override
    public void handleMUCAgree(final YiParamsExt params) {
        mXmppBinder.execute(new Runnable() {

            @Override
            public void run() {
                // Prefix test against the current user name: a "to" of "bob@host/res" matches user
                // "bob". On a match, this user's own request was approved, so a
                // MESSAGE_ROOM_SUBSCRIBED message is stored for the room with a fresh engine id
                // and the current time.
                if(params.getParam("to").startsWith(YiIMSDK.getInstance().getCurrentUserName())) {
                    MessageDao.getInstance().insertMessage(mContext, YiCore.getMsgId(), YiXmppConstant.MESSAGE_ROOM_SUBSCRIBED, params.getParam("room"), YiIMSDK.getInstance().getCurrentUserJid(), Calendar.getInstance().getTime());
                } else {
                    // Otherwise the answer was for another user's request, seen here as room
                    // owner. The register conversation keyed by room and the requester in "to" is
                    // marked dealt, so the pending request no longer shows as open.
                    ConversationDao.getInstance().updateDealt(mXmppBinder.getYiIMService(), InUtils.escapeJidResource(params.getParam("room")) + ":register:" + InUtils.escapeJidHost(params.getParam("to")), YiXmppConstant.CONVERSATION_TYPE_REQUEST, "", 0, false);
                }
            }
        });
    }

    @Override
    public void handleMUCDisagree(final YiParamsExt params) {
        mXmppBinder.execute(new Runnable() {

            @Override
            public void run() {
                if(params.getParam("to").startsWith(YiIMSDK.getInstance().getCurrentUserName())) {
                    // Mirrors handleMUCAgree, but records MESSAGE_ROOM_UNSUBSCRIPTION for this
                    // user's refused request.
                    MessageDao.getInstance().insertMessage(mContext, YiCore.getMsgId(), YiXmppConstant.MESSAGE_ROOM_UNSUBSCRIPTION, params.getParam("room"), YiIMSDK.getInstance().getCurrentUserJid(), Calendar.getInstance().getTime());
                } else {
                    // Refused requests are settled the same way as accepted ones: the same key is
                    // built and marked dealt with the same arguments.
                    ConversationDao.getInstance().updateDealt(mXmppBinder.getYiIMService(), InUtils.escapeJidResource(params.getParam("room")) + ":register:" + InUtils.escapeJidHost(params.getParam("to")), YiXmppConstant.CONVERSATION_TYPE_REQUEST, "", 0, false);
                }
            }
        });
    }
}
