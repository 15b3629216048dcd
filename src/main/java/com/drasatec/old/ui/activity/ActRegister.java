/*
 * Runs a registration screen that checks the user's entries, connects to the XMPP service through
 * the YiIMSDK singleton and registers the account along with a vCard of profile data. Pressing the
 * title bar's right button validates the form and connects. The connect result builds the vCard
 * and calls registerUser, and the register result is posted to the handler, which shows the
 * outcome dialog. The avatar flow goes from the action sheet to the camera or gallery, then an
 * optional crop, then a JPEG stored in mAvatarData for the vCard. An SMS countdown and an SMS
 * receiver share mCount with the handler to show the seconds left and to fill in a received code.
 */
package com.drasatec.old.ui.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.SmsMessage;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.api.YiXmppListener;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.drasatec.R;
import com.drasatec.old.common.ActionSheet;
import com.drasatec.old.common.CheckSwitchButton;
import com.drasatec.old.common.YiIMConstant;
import com.drasatec.old.ui.base.CustomTitleFragmentActivity;
import com.drasatec.old.util.FileUtils;
import com.drasatec.wzg.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

/**
 * The class is its own ActionSheet listener for picking the avatar source and its own XMPP
 * listener, so connect and register results both arrive in onXmppResonpse.
 */
public class ActRegister extends CustomTitleFragmentActivity implements ActionSheet.ActionSheetListener, YiXmppListener {

	/** 头像缓存 */
	private byte[] mAvatarData = null;

	/** 日期选择 */
	private DatePickerDialog mDatePickerDialog = null;
	private Calendar mCalendar;

	/** 用户名/昵称/密码/Email */
	String mUsername, mNickname, mPassword, mEmail;

	/** 输入的短信验证码 */
	String mSmsCode;

	private ImageView ivAvatar;

	private TextView tvGenderTip;

	private EditText etUsername;
	private EditText etPassword;
	private EditText etSmsCode;
	private EditText etNickname;
	private EditText etBirthday;
	private EditText etCountry;
	private EditText etProvince;
	private EditText etEmail;

	private CheckSwitchButton vGender;

	/********************************* 消息定义 *******************************/
	/** 注册完成 */
	private static final int WHAT_REGISTER_COMPLETE = 0;

	/** 获取短信验证码成功 */
	private static final int WHAT_SMSCODE_SUCCESS = 2;
	/** 获取短信验证码失败 */
	private static final int WHAT_SMSCODE_ERROR = 3;

	/** 验证码倒计时刷新 */
	private static final int WHAT_SMSCODE_WAIT = 4;

	TextView tvSmsCode;

	/** 图库选择 */
	private static final int REQ_CHOISE_PHOTO = 1;
	/** 启动拍照 */
	private static final int REQ_TAKE_PHOTO = REQ_CHOISE_PHOTO + 1;
	/** 裁剪图片返回 */
	private static final int REQ_CROP_PHOTO = REQ_TAKE_PHOTO + 1;

	/** 拍照图片的Uri */
	private Uri mImageUri;

	/**
	 * Outcome of the last registration attempt: 1 after success, -1 after failure. The handler
	 * reads it and then resets it to 0.
	 */
	int mState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_register);
		super.onCreate(savedInstanceState);

		initViews();

		initDatas();

		installListeners();

	}

	@Override
	protected void onDestroy() {
		// Setting mCount to 0 makes the countdown thread's while condition fail on its next check,
		// so the loop ends after the activity is gone.
		mCount = 0;
		stopSmsReceiver();
		super.onDestroy();
	}

	/**
	 * Clears the field after unregistering so that a second call, from onDestroy after an
	 * auto-fill, does nothing.
	 */
	void stopSmsReceiver() {
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
	}

	BroadcastReceiver smsReceiver;

	/**
	 * Countdown value shared with runForSms and the handler. A positive value is seconds left, 0
	 * means the countdown has ended, and -1 means a matching SMS arrived.
	 */
	int mCount;

	/**
	 * Listens for incoming SMS broadcasts, registered only after the WHAT_SMSCODE_SUCCESS message.
	 */
	BroadcastReceiver SMS_RECEIVER = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
			if (pdus != null) {
				// A long SMS arrives as several PDUs, so their bodies are joined and the text is
				// checked for smsCode after each part is added.
				String sms = "";
				for (Object pdu : pdus) {
					SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);

					sms += smsMessage.getMessageBody();
					AppUtils.log("________________________ onReceive() sms=" + sms);
					if (sms.contains(smsCode)) {
						// Setting -1 both stops the countdown loop and tells the WHAT_SMSCODE_WAIT
						// branch to fill in the code.
						mCount = -1;
						getHandler().sendEmptyMessage(WHAT_SMSCODE_WAIT);
						return;
					}
				}

			}
		}

	};

	String smsCode;

	/**
	 * Runs on its own thread. Starting from 61, it decrements before each post, so the label shows
	 * 60秒 down to 1秒. The post at 0 restores the label, and the loop breaks without sleeping
	 * again.
	 */
	Runnable runForSms = new Runnable() {

		@Override
		public void run() {
			while (mCount > 0) {
				mCount--;
				AppUtils.log("________________________ runForSms.run() mCount=" + mCount);
				getHandler().sendEmptyMessage(WHAT_SMSCODE_WAIT);
				if (mCount <= 0) {
					break;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void handleMessage_(Message msg) {
		switch (msg.what) {
		case WHAT_REGISTER_COMPLETE: {
			cancelProgressDialog();

			String result;
			View.OnClickListener listener = null;
			// Only a successful registration closes the activity when the dialog's button is
			// pressed. A failure just dismisses the dialog.
			if (mState == 1) {
				result = getString(R.string.err_register_success);
				listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				};
			} else {
				result = getString(R.string.err_register_failed);
			}
			mState = 0;
			showMsgDialog(result, getString(R.string.str_ok), listener);
			break;
		}

		case WHAT_SMSCODE_SUCCESS: {
			cancelProgressDialog();
			// The null check keeps the receiver from being registered twice when the code is
			// requested again.
			if (smsReceiver == null) {
				smsReceiver = SMS_RECEIVER;

				registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
			}

			mCount = 61;
			new Thread(runForSms).start();
			break;
		}
		case WHAT_SMSCODE_ERROR: {
			cancelProgressDialog();
			String reason = "获取失败，稍候再试...";
			if (msg.obj != null) {
				reason = (String) msg.obj;
			}
			showMsgDialog(reason, "返回");
			break;
		}
		// Runs on the handler's thread because runForSms and the receiver post here instead of
		// touching the views themselves.
		case WHAT_SMSCODE_WAIT:
			if (mCount > 0) {
				tvSmsCode.setText(mCount + "秒");
			} else {
				tvSmsCode.setText(R.string.str_register_smscode_get);
				if (mCount == -1) {
					showToast("验证码已自动填写");
					etSmsCode.setText(smsCode);

					stopSmsReceiver();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTitleBarRightBtnClick(View v) {
		// Checks run in this order and stop at the first failure. Nickname, password, SMS code and
		// email are read only when the earlier checks pass.
		mUsername = etUsername.getText().toString();
		if (mUsername.isEmpty()) {
			showMsgDialog(getString(R.string.err_empty_username));
		} else if ((mNickname = etNickname.getText().toString()).isEmpty()) {
			showMsgDialog(getString(R.string.err_empty_nickname));
		} else if ((mPassword = etPassword.getText().toString()).isEmpty()) {
			showMsgDialog(getString(R.string.err_empty_password));
		} else if ((mSmsCode = etSmsCode.getText().toString()).isEmpty()) {
			showMsgDialog(getString(R.string.err_empty_smscode));
		} else if (!mUsername.matches(YiIMConstant.USER_NAME_REGEXP)) {
			showMsgDialog(getString(R.string.err_illegal_username));
		} else if (!mPassword.matches("^[a-z0-9_\\.]{5,}$")) {
			showMsgDialog(getString(R.string.err_illegal_passwd));
		} else if (!(mEmail = etEmail.getText().toString()).isEmpty() && !mEmail.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
			showMsgDialog(getString(R.string.err_illegal_email));
		} else {
			showProgressDialog(R.string.str_connecting_server);
			// Registration goes on asynchronously in onXmppResonpse once the connect result
			// arrives.
			YiIMSDK.getInstance().connect(this);
		}
	}

	protected void initDatas() {
		setTheme(R.style.ActionSheetStyle);

		setTitleBarRightBtnText(getString(R.string.str_tijiao));

		mCalendar = Calendar.getInstance();

	}

	protected void initViews() {
		etUsername = (EditText) findViewById(R.id.register_username);
		etNickname = (EditText) findViewById(R.id.register_nickname);
		etPassword = (EditText) findViewById(R.id.register_password);
		etSmsCode = (EditText) findViewById(R.id.register_smscode);

		vGender = (CheckSwitchButton) findViewById(R.id.regiser_gender_switch);
		ivAvatar = (ImageView) findViewById(R.id.register_avatar);

		etBirthday = (EditText) findViewById(R.id.register_birthday);
		etEmail = (EditText) findViewById(R.id.register_email);

		etCountry = (EditText) findViewById(R.id.register_country);
		etProvince = (EditText) findViewById(R.id.register_province);

		tvGenderTip = (TextView) findViewById(R.id.register_gender_tip);
	}

	protected void installListeners() {

		vGender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton bt, boolean isChecked) {
				tvGenderTip.setText(isChecked ? R.string.str_female : R.string.str_male);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CHOISE_PHOTO:
			if (resultCode == RESULT_OK) {
				storeAvatar(data);
			}
			break;
		case REQ_TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				// 裁剪图片
				String fpath = FileUtils.getPath(this, mImageUri);

				// Returning here keeps mImageUri, so the temporary photo is deleted only after the
				// crop result comes back.
				FileUtils.cropImageUri(this, fpath, 64, REQ_CROP_PHOTO);
				return;

			} else if (mImageUri != null) {
				String fpath = FileUtils.getPath(this, mImageUri);
				File f = new File(fpath);
				if (f.exists()) {
					f.delete();
				}
				mImageUri = null;
			}

			break;
		case REQ_CROP_PHOTO:
			if (resultCode == RESULT_OK) {
				storeAvatar(data);
			}

			// 删除临时文件
			if (mImageUri != null) {
				String fpath = FileUtils.getPath(this, mImageUri);
				File f = new File(fpath);
				if (f.exists()) {
					f.delete();
				}

				mImageUri = null;
			}
			break;
		default:
			break;
		}
	}

	protected void storeAvatar(Intent data) {
		if (data != null) {
			// A cropped result carries the bitmap in the "data" extra. A gallery pick without it
			// falls back to loading the image from the returned Uri.
			Bitmap bitmap = data.getParcelableExtra("data");
			if (bitmap == null) {
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			final Bitmap avatar = bitmap;
			ivAvatar.setImageBitmap(bitmap);

			// JPEG compression at quality 60 runs on the SDK's background executor. The bytes
			// appear in mAvatarData only when it finishes, and the vCard reads that field at
			// connect time.
			YiIMSDK.getInstance().getBackgroundService().execute(new Runnable() {

				@Override
				public void run() {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						avatar.compress(Bitmap.CompressFormat.JPEG, 60, baos);
						mAvatarData = baos.toByteArray();
					} catch (Exception e) {
					} finally {
						try {
							if (baos != null) {
								baos.close();
							}
							baos = null;
						} catch (Exception e) {
						}
					}
				}
			});
		}
	}

	public void onAvatarClick(View v) {
		showActionSheet();
	}

	protected void showActionSheet() {
		ActionSheet.createBuilder(this,
				getSupportFragmentManager())
				.setCancelButtonTitle(getString(R.string.str_cancel))
				.setOtherButtonTitles(new String[] { getString(R.string.str_take_photo), getString(R.string.str_choise_photo) })
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:// 拍照
			// The indices follow the order of the titles given in showActionSheet: 0 is take photo
			// and 1 is choose from gallery.
			mImageUri = FileUtils.generateImageUri();
			FileUtils.doTakePhoto(this, mImageUri, REQ_TAKE_PHOTO);
			break;
		case 1:// 图库选择
			FileUtils.doChoicePhoto(this, 64, REQ_CHOISE_PHOTO);
			break;
		default:
			break;
		}
	}

	@Override
	public void onXmppResonpse(YiXmppResult result) {
		AppUtils.log("________________________ onXmppResonpse() result=" + result.obj);
		switch (result.what) {
		case XMPP_CONNECT:
			if (!result.success()) {
				cancelProgressDialog();
				showMsgDialog(getString(R.string.err_connecting));
				return;
			}

			// Birthday, country and province are added only when they are non-empty, while
			// nickname, avatar, gender and email are always set.
			YiXmppVCard vcard = new YiXmppVCard();
			vcard.setNickname(mNickname);
			vcard.setAvatar(mAvatarData);

			// A checked switch means female, matching the label set by the gender listener.
			vcard.setGender(vGender.isChecked() ? YiXmppConstant.FEMALE : YiXmppConstant.MALE);
			vcard.setEmail(mEmail);

			String temp = etBirthday.getText().toString();
			if (!temp.isEmpty()) {
				vcard.setBirthday(temp);
			}

			temp = etCountry.getText().toString();
			if (!temp.isEmpty()) {
				vcard.setCountry(temp);
			}

			temp = etProvince.getText().toString();
			if (!temp.isEmpty()) {
				vcard.setProvince(temp);
			}

			YiIMSDK.getInstance().registerUser(mUsername, mPassword, vcard, this);
			break;
		case XMPP_REGISTER:
			if (result.success()) {
				onRegisterOk();
			} else {
				onRegisterFail();
			}
			break;
		default:
			break;
		}
	}

	void onRegisterFail() {
		AppUtils.log("________________________ onRegisterFail() mState=" + mState);
		// State is set before the handler message is posted so that WHAT_REGISTER_COMPLETE sees
		// the result.
		mState = -1;
		getHandler().sendEmptyMessage(WHAT_REGISTER_COMPLETE);
	}

	void onRegisterOk() {
		AppUtils.log("________________________ onRegisterOk() mState=" + mState);
		mState = 1;
		getHandler().sendEmptyMessage(WHAT_REGISTER_COMPLETE);
	}

	@SuppressWarnings("deprecation")
	public void onBirthdayClick(View view) {

		// The dialog is built once and reused, so later openings keep the last picked date.
		if (mDatePickerDialog == null) {
			mDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					// monthOfYear is zero-based. Picking 5 March 2001 gives monthOfYear 2, so the
					// text becomes "2001-03-05".
					etBirthday.setText(String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
					mCalendar.set(Calendar.YEAR, year);
					mCalendar.set(Calendar.MONTH, monthOfYear);
					mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				}
			}, 1980, 0, 1);
			// Keeps mCalendar in line with the dialog's starting date of 1980-01-01, where month 0
			// is January.
			mCalendar.set(Calendar.YEAR, 1980);
			mCalendar.set(Calendar.MONTH, 0);
			mCalendar.set(Calendar.DAY_OF_MONTH, 1);

			mDatePickerDialog.setCanceledOnTouchOutside(true);
			mDatePickerDialog.setTitle(getString(R.string.str_register_birthday_hint));
		}
		mDatePickerDialog.show();
	}

	public void showPassword(View v) {
		ToggleButton tb = (ToggleButton) v;
		// Checked shows plain text. Unchecked adds the password variation, which masks the
		// characters.
		if (tb.isChecked()) {
			etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	public void getSmsCode(View v) {
	}
}
