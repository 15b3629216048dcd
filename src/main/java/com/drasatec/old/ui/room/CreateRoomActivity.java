/*
 * Hosts a friend-picker fragment for group creation and, when the title bar's right button is
 * pressed, creates a chat room through the YiIM SDK, then invites the picked friends once creation
 * succeeds. The picked JIDs are read from the shared static Common.slectjid string. The room name
 * is a random five-character string kept in a field so the asynchronous response can invite
 * members into that same room. The activity is the SDK listener, so onXmppResonpse closes the
 * progress dialog and reports the outcome.
 */
package com.drasatec.old.ui.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppListener;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.dalvitec.support.util.YiUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.drasatec.R;
import com.drasatec.old.entity.RoomIcon;
import com.drasatec.old.ui.base.CustomTitleFragmentActivity;
import com.drasatec.old.ui.main.ZhimaYou;
import com.drasatec.wzg.tools.Common;
import com.drasatec.wzg.tools.Utils;

public class CreateRoomActivity extends CustomTitleFragmentActivity implements
		YiXmppListener {

	private RoomIcon mSelectedIcon = RoomIcon.DEFAULIT_4;
	private String mRoomName;
	private String[] mSelectedFriends;
	private static final int REQ_INVITE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout supplies the frameMain container that the fragment is added into below.
		setContentView(R.layout.layout_frame);
		super.onCreate(savedInstanceState);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		ZhimaYou zhimaYou = new ZhimaYou();
		Bundle args = new Bundle();
		args.putString("tag", "create_group");
		zhimaYou.setArguments(args);
		transaction.add(R.id.frameMain, zhimaYou).commit();
		setTheme(R.style.ActionSheetStyle);
		setTitleBarLeftImageBtnSrc(R.drawable.back);
		setTitleBarRightBtnText(getString(R.string.ok));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void handleMessage_(Message msg) {
	}

	public void onTitleBarRightBtnClick(View v) {
		// A new random name is made on each click and reused later by the invitation loop.
		mRoomName = Utils.getRandomString(5);
		try {
			String slectjid = Common.slectjid;
			// drop the trailing separator before splitting the selected jids
			mSelectedFriends = slectjid.substring(0,slectjid.length() -1 ).split(",");
			
			// For example, "a,b," trims to "a,b" and yields two friends, which passes; "a," yields
			// one, and the warning dialog stops creation. An empty string makes substring throw,
			// and the catch below absorbs it with no message.
			if (mSelectedFriends.length < 2) {
				showMsgDialog("群聊需3人以上");
				return;
			} else {
				YiXmppRoomInfo roomInfo = new YiXmppRoomInfo();
				roomInfo.setName(mRoomName);
				roomInfo.setGroupName(mRoomName);
				roomInfo.setSign("");
				roomInfo.setIcon(mSelectedIcon.toString());
				roomInfo.setWelcome("");
				roomInfo.setAutojoin(true);
				// The result arrives later in onXmppResonpse because this activity is passed as
				// the listener.
				YiIMSDK.getInstance().createRoom(roomInfo, this);

				showProgressDialog(R.string.str_room_creating);
			}
		} catch (Exception e) {
		}
	}

	private void createGroup() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", Common.getValue("sessionId"));
		params.addBodyParameter("openfireaccount", Common.getValue("xusername"));
		Common.postRequest(params, "http://203.0.113.10:8080/moblie/addusertoGroup.do", new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}

	public void onInviteFriendClick(View v) {
	}

	@Override
	public void onXmppResonpse(YiXmppResult result) {
		// The dialog is closed for every response, whatever command it belongs to.
		cancelProgressDialog();
		if (result.what.equals(YiXmppResult.YiXmppCmd.XMPP_CREATE_ROOM)) {
			if (result.success()) {

				if (null != mSelectedFriends) {
					for (String friend : mSelectedFriends) {
						// Empty entries, such as those from two commas in a row, are skipped.
						if (!YiUtils.isEmpty(friend)) {
							YiIMSDK.getInstance().inviteRoomMemberByName(mRoomName, friend);
						}
					}
				}
				showMsgDialog(getString(R.string.str_room_create_success),
						getString(R.string.str_ok), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The activity closes only after the user acknowledges the success
								// dialog.
								finish();
							}
						});

			} else {

				// A name collision gets its own message; every other error shows the generic
				// failure text.
				if (result.error.equals(YiXmppResult.YiXmppError.XMPP_ERR_ITEM_ALREADY_EXIST)) {
					showMsgDialog(R.string.err_create_room_already_exist);
				} else {
					showMsgDialog(R.string.err_create_room_failed);
				}
			}
		}
	}

}
