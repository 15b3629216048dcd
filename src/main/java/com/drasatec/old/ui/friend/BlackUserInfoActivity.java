/*
 * Shows the profile of a blacklisted contact, named by the "jid" intent extra, and lets the user
 * take that contact off the blacklist, call their phone number or open related screens. Two
 * sources feed the screen: an HTTP request (getPhoto) stores the friend detail in the shared
 * frienddetaile field and fills the phone number and three album images, and an XMPP vCard load
 * (loadVCard) supplies nickname, gender, region, sign and avatar. Every vCard result, success or
 * failure, is posted to the handler as MSG_LOAD_VCARD_COMPELETE and drawn by updateVCard.
 * Roster-update broadcasts schedule a debounced reload. The HTTP request runs at creation and on
 * each restart; the vCard load runs on each start and on pull-to-refresh.
 */
package com.drasatec.old.ui.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalvitec.support.listener.YiImageLoaderListener;
import com.dalvitec.support.util.YiAsyncImageLoader;
import com.dalvitec.support.util.YiUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.picasso.Picasso;
import com.drasatec.R;
import com.drasatec.old.common.ActionSheet;
import com.drasatec.old.common.ViewImageDialog;
import com.drasatec.old.entity.CallWay;
import com.drasatec.old.entity.FriendDetail;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.ui.activity.ActChat;
import com.drasatec.old.ui.base.CustomTitleFragmentActivity;
import com.drasatec.old.ui.base.MsgRecordActivity;
import com.drasatec.old.ui.discovery.ActQuan;
import com.drasatec.old.util.StringUtils;
import com.drasatec.wzg.AppUtils;
import com.drasatec.wzg.tools.Common;

import java.io.File;

public class BlackUserInfoActivity extends
		CustomTitleFragmentActivity implements YiXmppVCard.YiXmppVCardListener,
		CompoundButton.OnCheckedChangeListener, ActionSheet.ActionSheetListener {
	/**
	 * Sent by both vCard callbacks, so the refresh spinner stops even when loading fails.
	 */
	private static final int MSG_LOAD_VCARD_COMPELETE = 1;
	/**
	 * Posted with a delay by NativeReceiver after a roster update; handling it reloads the vCard
	 * without forcing the network.
	 */
	private static final int MSG_UPDATE = 2;
	/**
	 * Caller tag from the "which" extra; updateVCard compares it with the simple class name of
	 * ActChat.
	 */
	private String mWhichActivity;
	private String mJid;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private ImageView mAvatarImageView;
	private TextView mNickNameTextView;
	private TextView mSignTextView;
	private TextView mDistrictTextView;
	private TextView mMemoTextView;
	private YiXmppVCard mVCard;
	/**
	 * Stays false until the first vCard result has been drawn, so the unverified-contact exit in
	 * updateVCard cannot fire on the initial load.
	 */
	private boolean mInited = false;
	private NativeReceiver mNativeReceiver;
	private ViewImageDialog mImageDialog;
	/**
	 * Filled only by a successful getPhoto response; setSetting returns early while it is null,
	 * and the title-bar click passes it on even when null.
	 */
	private FriendDetail frienddetaile;
	private PopupWindow pop;
	private LinearLayout ll_popup;
	private LayoutInflater inflater;
	private View parentView;
	private TextView tv_phone;
	private ImageView iv_avater;
	private ImageView iv_gender;
	private ImageView iv_xiangce1, iv_xiangce2, iv_xiangce3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_userinfo2);
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		parentView = inflater.inflate(R.layout.activity_userinfo2, null);
		initViews();
		initDatas();
		installListeners();
	}

	@Override
	public void handleMessage_(Message msg) {
		// All vCard and broadcast work is funnelled through this handler, so view updates happen
		// here rather than in the callbacks.
		switch (msg.what) {
		case MSG_LOAD_VCARD_COMPELETE:
			mPullToRefreshScrollView.onRefreshComplete();
			// updateVCard runs before mInited is set, so on the first result an unverified contact
			// opened from ActChat does not close the screen.
			updateVCard();
			mInited = true;
			break;
		case MSG_UPDATE:
			loadVCard(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the layout views and wires the album shortcut and the call popup; it must run before
	 * initDatas, whose request writes into tv_phone and the album views.
	 */
	protected void initViews() {
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.userinfo_rootview);
		mAvatarImageView = (ImageView) findViewById(R.id.userinfo_avatar);
		mNickNameTextView = (TextView) findViewById(R.id.userinfo_nickname);
		mDistrictTextView = (TextView) findViewById(R.id.userinfo_district);
		mMemoTextView = (TextView) findViewById(R.id.userinfo_memo);
		mSignTextView = (TextView) findViewById(R.id.userinfo_sign);
		tv_phone = (TextView) findViewById(R.id.phone);
		iv_gender = (ImageView) findViewById(R.id.iv_gender);
		iv_xiangce1 = (ImageView) findViewById(R.id.iv_xiangce1);
		iv_xiangce2 = (ImageView) findViewById(R.id.iv_xiangce2);
		iv_xiangce3 = (ImageView) findViewById(R.id.iv_xiangce3);
		setTitle("详细资料");

		findViewById(R.id.toxiangce).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(BlackUserInfoActivity.this, ActQuan.class).putExtra(
								"jid", mJid));
					}
				});
		initPopView();
	}

	/**
	 * Builds the call popup. Its camera-id button places a call-back call (way 0) and its Photo-id
	 * button dials out (way 1). Both read the number from tv_phone, which stays empty until
	 * getPhoto has succeeded.
	 */
	private void initPopView() {
		pop = new PopupWindow(this);
		View view = inflater.inflate(R.layout.item_popupwindows, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set alongside outside-touchable so that touches outside the
		// popup can dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button callBackButton = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button callOutButton = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button cancelButton = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		callBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				todial(0, tv_phone.getText().toString().trim());
			}
		});
		callOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				todial(1, tv_phone.getText().toString().trim());
				pop.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	// way 0 places a call-back call, way 1 dials out directly
	public void todial(int way, final String phone) {
		// The shared Common.callNumber is written before the call starts. A way other than 0 or 1
		// places no call, but the call-log insert below still runs.
		Common.callNumber = phone;

		if (way == 0) {
			AppUtils.call(phone, CallWay.CALL_BACK);
		} else if (way == 1) {
			AppUtils.call(phone, CallWay.CALL_OUT);
		}
		// The call-log insert runs on its own thread, so it does not hold up the caller that
		// started the dial.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Common.insertCallLog2(BlackUserInfoActivity.this, phone);
			}
		}).start();
	}

	/**
	 * Reads the "which" and "jid" extras; mJid must be set here before getPhoto, loadVCard or any
	 * click handler uses it.
	 */
	protected void initDatas() {
		setTheme(R.style.ActionSheetStyle);
		mWhichActivity = getIntent().getStringExtra("which");
		mJid = getIntent().getStringExtra("jid");

		setTitleBarLeftImageBtnSrc(R.drawable.back);
		setTitleBarLeftBtnText(null);

		mVCard = new YiXmppVCard();
		getPhoto();
	}

	/**
	 * Posts the session id and the JID, with its host part escaped, to the friend-detail endpoint.
	 * On a response code of 0 it parses the data into FriendDetail, shows the phone number and
	 * loads album1 to album3, each appended to the server base, into the three album views. An
	 * empty body or a non-zero code leaves the previous values in place.
	 */
	private void getPhoto() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", Common.getValue("sessionId"));
		params.addBodyParameter("openfireaccount", StringUtils.escapeUserHost(mJid));

		Common.postRequest(params,
				"http://203.0.113.10:8080/moblie/getWeuserFriendDetail.do",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObjectUtils jsonObjectUtils = JSONObjectUtils
									.getData(BlackUserInfoActivity.this,
											responseInfo.result);

							if (jsonObjectUtils.code == 0) {
								frienddetaile = JSON.parseObject(
										jsonObjectUtils.data,
										FriendDetail.class);
								if (frienddetaile != null) {
									tv_phone.setText(frienddetaile.uphone);
									Picasso.with(BlackUserInfoActivity.this)
											.load("http://203.0.113.10:8080"
													+ frienddetaile.album1)
											.into(iv_xiangce1);
									Picasso.with(BlackUserInfoActivity.this)
											.load("http://203.0.113.10:8080"
													+ frienddetaile.album2)
											.into(iv_xiangce2);

									Picasso.with(BlackUserInfoActivity.this)
											.load("http://203.0.113.10:8080"
													+ frienddetaile.album3)
											.into(iv_xiangce3);
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {

					}
				});
	}

	/**
	 * The receiver registered here is unregistered in onDestroy; the two calls must stay paired.
	 */
	protected void installListeners() {
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// Removing the in-memory avatar for this JID and the dialog's cache makes
						// the forced network load show a new avatar rather than the cached bitmap.
						YiAsyncImageLoader.removeMemoryCache(mJid);
						if (mImageDialog != null) mImageDialog.clearCache();
						loadVCard(true);
					}
				});

		mNativeReceiver = new NativeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(YiXmppConstant.NOTIFICATION_ON_ROSTER_UPDATED);
		registerReceiver(mNativeReceiver, intentFilter);
	}

	/**
	 * Click handler for the remove-from-blacklist button; it depends on frienddetaile having
	 * loaded.
	 */
	public void removeblack(View view) {
		setSetting();
	}

	// sets friend_type to 2, which takes the user off the blacklist
	public void setSetting() {
		if (frienddetaile == null) {
			return;
		}

		// Sends the contact's openfireaccount from the friend detail, not mJid, together with the
		// setting name and its new value.
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", Common.getValue("sessionId"));
		params.addBodyParameter("openfireaccount",
				frienddetaile.openfireaccount);
		params.addBodyParameter("functionName", "friend_type");
		params.addBodyParameter("value", "2");

		Common.postRequest(params,
				"http://203.0.113.10:8080/moblie/setfriend.do",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObjectUtils jsonObjectUtils = JSONObjectUtils
								.getData(BlackUserInfoActivity.this, responseInfo.result);

						// On success it returns RESULT_OK so the caller can refresh its list, then
						// finishes; otherwise it shows the server's message.
						if (jsonObjectUtils.code == 0) {
							setResult(RESULT_OK);
							finish();
							Common.showToast(BlackUserInfoActivity.this,
									"已移出黑名单");
						} else {
							Common.showToast(BlackUserInfoActivity.this,
									jsonObjectUtils.msg);
						}

					}

					@Override
					public void onFailure(HttpException e, String msg) {

					}
				});
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mNativeReceiver);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart re-runs the HTTP request, and onStart then reloads the vCard, so data edited
		// on another screen is shown on return.
		getPhoto();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Uses the cached vCard when one exists; only pull-to-refresh forces the network.
		loadVCard(false);
	}

	/**
	 * Opens the full-size avatar only when a stored avatar file for this JID exists. The dialog is
	 * created once and then reused, and its cache is cleared on refresh.
	 */
	public void onAvatarClick(View v) {
		File file = YiXmppVCard.getAvatarFileByJid(mJid);
		if (file.exists()) {
			if (mImageDialog == null) mImageDialog = new ViewImageDialog(this, R.style.ImageViewDialog);
			mImageDialog.setBitmapPath(Uri.fromFile(file).toString());
			mImageDialog.show();
		}
		
	}

	protected void loadVCard(boolean forceNetwork) {
		// Passes this activity as listener, so the result arrives in onSuccess or onFailed.
		mVCard.load(this, mJid, forceNetwork, true, this);
	}

	protected void updateVCard() {
		// An unverified contact closes the screen with RESULT_OK only when the screen was opened
		// from ActChat, after the first load, and when the JID is not the current user's own.
		if (!mVCard.verified()) {
			if ((ActChat.class.getSimpleName().equals(mWhichActivity))
					&& mInited) {
				if (!mJid.equals(YiIMSDK.getInstance().getCurrentUserJid())) {
					setResult(RESULT_OK);
					finish();
				}
			}
		}

		YiAsyncImageLoader.loadBitmapFromStore(mJid,
				new YiImageLoaderListener() {
					@Override
					public void onImageLoaded(String imageUrl, Bitmap bitmap) {
						mAvatarImageView.setImageBitmap(bitmap);
					}
				});

		// Falls back to the JID with its host part escaped when the vCard has no nickname.
		if (!YiUtils.isEmpty(mVCard.getNickname())) {
			mNickNameTextView.setText("昵称："+mVCard.getNickname());
		} else {
			mNickNameTextView
					.setText("昵称："+StringUtils.escapeUserHost(mJid));
		}
		if (!YiUtils.isEmpty(mVCard.getGender())) {
			// Only "M" or "m" selects the male icon; any other non-empty value selects the female
			// icon, and an empty gender keeps whatever icon was there before.
			if ("M".equals(mVCard.getGender()) || "m".equals(mVCard.getGender())) {
				iv_gender.setImageResource(R.drawable.sex_man);
			} else {
				iv_gender.setImageResource(R.drawable.sex_female);
			}
		}
		// Joins the non-empty parts with a space before province and before address. For example,
		// an empty country, province "A" and address "B" give " A B", with a leading space.
		StringBuilder builder = new StringBuilder();
		if (!YiUtils.isEmpty(mVCard.getCountry())) {
			builder.append(mVCard.getCountry());
		}

		if (!YiUtils.isEmpty(mVCard.getProvince())) {
			builder.append(" ");
			builder.append(mVCard.getProvince());
		}

		if (!YiUtils.isEmpty(mVCard.getAddress())) {
			builder.append(" ");
			builder.append(mVCard.getAddress());
		}

		mDistrictTextView.setText(builder.toString());

		// An empty sign leaves the previous text, so a sign cleared remotely stays on screen until
		// the activity is recreated.
		if (!YiUtils.isEmpty(mVCard.getSign())) {
			mSignTextView.setText(mVCard.getSign());
		}

		mMemoTextView.setText(mVCard.displayName());
	}

	@Override
	public void onSuccess(YiXmppVCard vCard) {
		// Success and failure post the same message: both redraw from whatever mVCard holds.
		getHandler().sendEmptyMessage(MSG_LOAD_VCARD_COMPELETE);
	}

	@Override
	public void onFailed() {
		getHandler().sendEmptyMessage(MSG_LOAD_VCARD_COMPELETE);
	}

	private class NativeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Removing any pending MSG_UPDATE before reposting it debounces the broadcasts. A
			// burst of roster updates within 200 ms yields one reload.
			if (intent.getAction().equals(YiXmppConstant.NOTIFICATION_ON_ROSTER_UPDATED)) {
				getHandler().removeMessages(MSG_UPDATE);
				getHandler().sendEmptyMessageDelayed(MSG_UPDATE, 200);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	public void onModifyGroupClick(View v) {
		Intent intent = new Intent(this, ActFriendGroup.class);
		intent.putExtra("jid", mJid);
		intent.putExtra("mode", "modify");
		intent.putExtra("groupName", mVCard.getGroupName());
		startActivity(intent);
	}

	public void onViewMsgRecordClick(View v) {
		Intent intent = new Intent(this, MsgRecordActivity.class);
		intent.putExtra("jid", mJid);
		startActivity(intent);
	}

	public void onCirclesClick(View v) {
		Intent intent = new Intent(this, ActQuan.class);
		intent.putExtra("jid", mJid);
		startActivity(intent);
	}

	@Override
	public void onTitleBarRightImgClick(View view) {
		startActivity(new Intent(this, ActSetInfo.class).putExtra("jid", mJid)
				.putExtra("frienddetaile", frienddetaile));
	}

	/**
	 * The buttons depend on roster state. A verified roster contact gets delete and memo, an
	 * unverified one also gets re-subscribe, and a non-roster contact gets only add-friend.
	 * onOtherButtonClick maps the indices in the same order.
	 */
	protected void showActionSheet() {
		if (mVCard.isRoster()) {
			if (mVCard.verified()) {
				ActionSheet
						.createBuilder(this, getSupportFragmentManager())
						.setCancelButtonTitle(getString(R.string.str_cancel))
						.setOtherButtonTitles(
								new String[] {
										getString(R.string.str_delete_friend),
										getString(R.string.str_set_memo) })
						.setCancelableOnTouchOutside(true)
						.setListener(this)
						.show();
			} else {
				ActionSheet
						.createBuilder(this, getSupportFragmentManager())
						.setCancelButtonTitle(getString(R.string.str_cancel))
						.setOtherButtonTitles(
								new String[] {
										getString(R.string.str_delete_friend),
										getString(R.string.str_set_memo),
										getString(R.string.str_re_subscript) })
						.setCancelableOnTouchOutside(true)
						.setListener(this)
						.show();
			}
		} else {
			ActionSheet
					.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle(getString(R.string.str_cancel))
					.setOtherButtonTitles(
							new String[] { getString(R.string.str_add_as_friend) })
					.setCancelableOnTouchOutside(true)
					.setListener(this)
					.show();
		}

	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Roster state is read again at click time, so the index mapping follows the current vCard
		// rather than the state when the sheet was shown.
		if (mVCard.isRoster()) {
			switch (index) {
			case 0:
				// Deleting asks for confirmation first; the friend is removed only from the
				// dialog's OK listener.
				showMsgDialog(null, getString(R.string.str_delete_friend_tip, mVCard.displayName()),
						getString(R.string.str_ok),
						getString(R.string.str_cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								YiIMSDK.getInstance().removeFriend(mJid);
							}
						}, null);
				break;
			case 1: {
				Intent intent = new Intent(this, SetMemoActivity.class);
				intent.putExtra("jid", mJid);
				startActivity(intent);
			}
				break;
			case 2:
				// Index 2 exists only in the unverified sheet; the verified check is repeated
				// before requesting authorization again.
				if (!mVCard.verified()) YiIMSDK.getInstance().reRequestAuthorization(mJid);
				break;
			default:
				break;
			}
		} else {
			switch (index) {
			case 0:
				YiIMSDK.getInstance().addFriend(mJid, null, null);
				break;
			default:
				break;
			}
		}
	}
}
