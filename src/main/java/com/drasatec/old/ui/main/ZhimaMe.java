/*
 * Shows the signed-in user's profile card (avatar, nickname, gender icon and signature) and opens
 * the profile, album, account, feedback or settings screen when the matching row is tapped. Each
 * onStart builds a fresh vCard and loads it for the current user's JID with this fragment as
 * listener. Both onSuccess and onFailed post the same message, which handleMessage_ turns into
 * updateVCard; that method fills the views only if the card exists. The avatar is set from the
 * local store in onCreateView and again after each load, through the static head view shared by
 * every instance.
 */
package com.drasatec.old.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.dalvitec.support.listener.YiImageLoaderListener;
import com.dalvitec.support.util.YiAsyncImageLoader;
import com.dalvitec.support.util.YiUtils;
import com.dalvitec.support.widget.YiFragment;
import com.drasatec.R;
import com.drasatec.old.ui.discovery.ActQuan;
import com.drasatec.old.ui.me.ActMyProfile;
import com.drasatec.old.ui.me.FeedBackActivity;
import com.drasatec.old.ui.me.MyAccount;
import com.drasatec.old.ui.me.MySetting;
import com.drasatec.wzg.AppUtils;

public class ZhimaMe extends YiFragment implements View.OnClickListener, YiXmppVCard.YiXmppVCardListener {
	/**
	 * Posted by both load callbacks, so view updates run in handleMessage_ rather than inside the
	 * vCard callback.
	 */
	private static final int MSG_LOAD_VCARD_COMPELETE = 1;
	private static final int MSG_UPDATE = 2;
	

	@Override
	public void handleMessage_(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_VCARD_COMPELETE:
			updateVCard();
			break;
		case MSG_UPDATE:
			loadVCard(false);
			break;
		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppUtils.log("_____________________________________ ZhimaMe.onCreateView()");
		base = inflater.inflate(R.layout.zhima_me, null);
		username = (TextView) base.findViewById(R.id.username);
		profileSign = (TextView) base.findViewById(R.id.profileSign);
		iv_sex = (ImageView) base.findViewById(R.id.img_sex);
		head = (ImageView) base.findViewById(R.id.meHead);
		AppUtils.setClickListener(base, this, R.id.meProfile, R.id.meXiangce, R.id.meAccount, R.id.meSetting,
				R.id.meFeedback);
		// If reading the stored avatar fails, only a stack trace is printed and the inflated view
		// is still returned, without the avatar.
		try {
			YiAsyncImageLoader.loadBitmapFromStore(YiIMSDK.getInstance().getCurrentUserJid(),
					new YiImageLoaderListener() {

						@Override
						public void onImageLoaded(String url, Bitmap bitmap) {
							head.setImageBitmap(bitmap);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return base;
	}

	private YiXmppVCard mVCard;
	private TextView username;
	private TextView profileSign;
	private ImageView iv_sex;
	private View base;
	public static ImageView head;

	/**
	 * Uses the card created in onStart and passes force through; this fragment then receives
	 * onSuccess or onFailed.
	 */
	protected void loadVCard(boolean force) {
		mVCard.load(getActivity(), YiIMSDK.getInstance().getCurrentUserJid(), force, true, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.meProfile:
			startActivity(new Intent(getActivity(), ActMyProfile.class));
			break;
		case R.id.meXiangce:
            startActivity(new Intent(getActivity(), ActQuan.class));
			break;

		case R.id.meAccount:
			startActivity(new Intent(getActivity(), MyAccount.class));
			break;
		case R.id.meFeedback:
			startActivity(new Intent(getActivity(), FeedBackActivity.class));
			break;
		case R.id.meSetting:
			startActivity(new Intent(getActivity(), MySetting.class));
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new card object each start drops data from an earlier load, while the views keep their
		// old values until updateVCard runs.
		mVCard = new YiXmppVCard();
		loadVCard(false);
	}

	protected void updateVCard() {
		// A failed load reaches here too, so an absent card leaves every view as it was.
		if (mVCard.isExist()) {
			// loading the card stores its avatar: show the stored one
			YiAsyncImageLoader.loadBitmapFromStore(mVCard.getJid(), new YiImageLoaderListener() {
				@Override
				public void onImageLoaded(String url, Bitmap bitmap) {
					head.setImageBitmap(bitmap);
				}
			});
			if (!YiUtils.isEmpty(mVCard.getNickname())) {
				username.setText(mVCard.getNickname());
			} else {
				// An empty nickname shows a fixed placeholder instead of a blank name.
				username.setText("未设置");
			}
			
			if (!YiUtils.isEmpty(mVCard.getGender())) {
				// Only "M" or "m" picks the male icon; any other non-empty value, e.g. "F", picks
				// the female one, and an empty gender keeps the current icon.
				if ("M".equals(mVCard.getGender()) || "m".equals(mVCard.getGender())) {
					iv_sex.setImageResource(R.drawable.sex_man);
				} else {
					iv_sex.setImageResource(R.drawable.sex_female);
				}

			}
			if (!YiUtils.isEmpty(mVCard.getSign())) {
				profileSign.setText(mVCard.getSign());
			}

		}
	}


	@Override
	public void onSuccess(YiXmppVCard vCard) {
		getHandler().sendEmptyMessage(MSG_LOAD_VCARD_COMPELETE);
	}

	@Override
	public void onFailed() {
		getHandler().sendEmptyMessage(MSG_LOAD_VCARD_COMPELETE);
	}

}
