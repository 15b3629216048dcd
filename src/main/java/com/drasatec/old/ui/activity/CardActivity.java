/*
 * Shows the current user's card: name, gender icon, region, invite code, stored avatar and a QR
 * code built from the user's JID. The QR image is generated into a file on a background thread and
 * then decoded on the UI thread. The profile is loaded in onStart through a fresh YiXmppVCard. Its
 * success and failure callbacks both post MSG_LOAD_VCARD_COMPELETE, and the handler then fills the
 * views from whatever the card holds.
 */
package com.drasatec.old.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.dalvitec.support.listener.YiImageLoaderListener;
import com.dalvitec.support.util.YiAsyncImageLoader;
import com.dalvitec.support.util.YiUtils;
import com.drasatec.R;
import com.drasatec.old.ui.base.CustomTitleFragmentActivity;
import com.drasatec.old.util.QRCodeUtil;
import com.drasatec.wzg.tools.Common;

import java.io.File;

public class CardActivity extends CustomTitleFragmentActivity implements YiXmppVCard.YiXmppVCardListener{
	private static final int MSG_LOAD_VCARD_COMPELETE = 1;
	private static final int MSG_UPDATE = 2;
	private YiXmppVCard mVCard;// 用户的基本信息
	private ImageView iv_erweima,iv_sex;
	/**头像*/
	public static ImageView head;
	private TextView username;
	private TextView area;
	private TextView tv_invite_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_card);
		super.onCreate(savedInstanceState);
		setTitleBarLeftImageBtnSrc(R.drawable.back);
		initViews();
		initData();
	}
	/**
	 * 初始化二维码
	 */
	
	private void initData() {
		// Each call writes a new file whose name carries the current time in milliseconds, so
		// earlier QR files are not overwritten.
		final String filePath = getFileRoot(this) + File.separator
				+ "qr_" + System.currentTimeMillis() + ".jpg";
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean success = QRCodeUtil
						.createQRImage(YiIMSDK.getInstance().getCurrentUserJid(), 800, 800,
								BitmapFactory.decodeResource(getResources(), R.drawable.appicon), filePath);
				if (success) {
					// Views may only be changed on the UI thread, so the saved file is decoded and
					// shown there. If generation failed, the view stays empty.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							iv_erweima.setImageBitmap(BitmapFactory
									.decodeFile(filePath));
						}
					});
				}
			}
		}).start();
	}
	protected void initViews() {
		iv_erweima  = (ImageView)findViewById(R.id.erweima);
		username = (TextView)findViewById(R.id.username);
		area = (TextView)findViewById(R.id.area);
		iv_sex = (ImageView)findViewById(R.id.img_sex);
		head = (ImageView)findViewById(R.id.meHead);
		tv_invite_code = (TextView)findViewById(R.id.invite_code);
		String invite_code = Common.getValue("invite_code");
		tv_invite_code.setText("我的邀请码："+invite_code);
		try {
			// The avatar is read from the local store keyed by the user's JID, and an exception
			// from the loader is only logged.
			YiAsyncImageLoader.loadBitmapFromStore(YiIMSDK.getInstance().getCurrentUserJid(),
					new YiImageLoaderListener() {
						@Override
						public void onImageLoaded(String url, final Bitmap bitmap) {
						head.setImageBitmap(bitmap);}});
				} catch (Exception e) {
					e.printStackTrace();
				}
	}
	private String getFileRoot(Context context) {
		// Prefers the app's external files directory when storage is mounted. It falls back to
		// internal storage if storage isn't mounted or that directory is null.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File external = context.getExternalFilesDir(null);
			if (external != null) {
				return external.getAbsolutePath();
			}
		}
		return context.getFilesDir().getAbsolutePath();
	}
	/**
	 * 加载当前用户的名片
	 */
	protected void loadVCard(boolean loadFromNetwork) {
		// Depends on mVCard, which onStart creates, so it must not run before onStart, including
		// when triggered by MSG_UPDATE.
		mVCard.load(this, YiIMSDK.getInstance().getCurrentUserJid(), loadFromNetwork, true, this);
	}
	@Override
	public void handleMessage_(Message msg) {
		switch(msg.what){
		case MSG_LOAD_VCARD_COMPELETE:
			updateVCard();
			break;
			
		case MSG_UPDATE:
			loadVCard(false);
			break;
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		mVCard = new YiXmppVCard();
		loadVCard(false);
	}
	protected void updateVCard() {
		// Nothing changes when the card doesn't exist. A missing nickname shows a placeholder, a
		// gender of M or m shows the male icon, and any other non-empty gender shows the female
		// icon.
		if (mVCard.isExist()) {
			if (!YiUtils.isEmpty(mVCard.getNickname()))
				username.setText(mVCard.getNickname());
			else {
				username.setText("未设置");
			}
			if (!YiUtils.isEmpty(mVCard.getGender())){
				if("M".equals(mVCard.getGender())||"m".equals(mVCard.getGender())){
					iv_sex.setImageResource(R.drawable.sex_man);
				}else{
					iv_sex.setImageResource(R.drawable.sex_female);
				}
			}
			// Region parts are joined with single spaces and empty ones are skipped. For example,
			// country A, no province and address B give "A B", and with no country the text begins
			// with a space.
			StringBuilder sb = new StringBuilder();
			if (!YiUtils.isEmpty(mVCard.getCountry())) {
				sb.append(mVCard.getCountry());
			}
			if (!YiUtils.isEmpty(mVCard.getProvince())) {
				sb.append(" ").append(mVCard.getProvince());
			}
			if (!YiUtils.isEmpty(mVCard.getAddress())) {
				sb.append(" ").append(mVCard.getAddress());
			}
			area.setText(sb.toString());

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
