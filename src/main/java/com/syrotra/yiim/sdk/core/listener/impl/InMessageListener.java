/*
 * Turns incoming messages and delivery receipts into MessageDao writes, each run as a task on the
 * binder's executor. Incoming messages are stored unchanged, while receipts are mapped back to the
 * local message id before their status is updated.
 */
package com.syrotra.yiim.sdk.core.listener.impl;

import android.content.Context;

import com.syrotra.yiim.sdk.core.listener.YiMessageListener;
import com.syrotra.yiim.sdk.dao.MessageDao;
import com.syrotra.yiim.sdk.service.YiXmppBinder;
import com.syrotra.yiim.sdk.util.YiParamsExt;

public class InMessageListener extends InCommonListener implements YiMessageListener {

	public InMessageListener(Context context, YiXmppBinder binder) {
		super(context, binder);
	}

	@Override
	public void handleMessage(final YiParamsExt params) {
		mXmppBinder.execute(new Runnable() {

			@Override
			public void run() {
				MessageDao.getInstance().insertMessage(mContext, params);
			}
		});
	}


	@Override
	public void handleMessageReceipt(final YiParamsExt params) {
		mXmppBinder.execute(new Runnable() {

            @Override
            public void run() {
                // Example: id "m42_app_rec" has its first underscore at index 3, so id becomes
                // "m42", and because it contains "app_rec" the type is forced to 2. An id "m42"
                // with no underscore keeps its id and the received type. A missing id makes fullId
                // null, and indexOf then throws a NullPointerException inside the task.
                int type = params.getIntParam("type");
                String fullId = params.getParam("id");
                String id = params.getParam("id");
                // strip the suffix after the first underscore
                if(fullId.indexOf("_") > -1) {
                    // fullId and id start out as the same string, so cutting id at fullId's
                    // underscore index keeps only the part before it.
                    id = id.substring(0, fullId.indexOf("_"));
                }
                if(fullId.contains("app_rec")) {
                    type = 2;
                }
                MessageDao.getInstance().updateMsgReceipt(mContext, id, type);
            }
        });
	}

}
