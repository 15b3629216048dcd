/*
 * Friend-list page built on ZhimaYouBase. It loads friends on a background RunToGetFriend that
 * fills rawFriendList and reports through the base's handler, refreshes on roster-updated
 * broadcasts, and asks for confirmation before removing a friend by jid through the SDK.
 */
package com.drasatec.old.ui.main;

import android.view.View;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.drasatec.R;
import com.drasatec.old.entity.Friend;
import com.drasatec.old.runnable.RunToGetFriend;
import com.drasatec.old.ui.fragment.ZhimaYouBase;

public class ZhimaYou extends ZhimaYouBase {
	private RunToGetFriend mLoader;

	@Override
	protected void updateList() {
		// Each call starts a new thread and replaces mLoader, so onStop can reach only the latest
		// loader.
		mLoader = new RunToGetFriend(getActivity(), getHandler(), rawFriendList);
		new Thread(mLoader).start();
	}
	//停止本页获取好友资料的线程
	@Override
	public void onStop() {
		super.onStop();
		if (mLoader != null) {
			mLoader.stop();
		}
	}

	@Override
	protected String broadcastAction() {
		return YiXmppConstant.NOTIFICATION_ON_ROSTER_UPDATED;
	}

	@Override
	protected void delete(final Friend model) {
		showMsgDialog(null,
				getString(R.string.str_delete_friend_tip, model.getMessage()),
				getString(R.string.str_ok),
				getString(R.string.str_cancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Runs only when OK is pressed; cancel passes no listener.
						YiIMSDK.getInstance().removeFriend(model.getJid());
					}
				}, null);
	}
}
