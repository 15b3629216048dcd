/*
 * Shows two privacy switches, fills them from the server's current settings, and posts each toggle
 * back as one setting. initDatas fetches the settings and checks a box only when its field equals
 * "1". installListeners then routes changes to onCheckedChanged, which stores the setting name in
 * type and "1" or "0" in value before calling changeSetting. The type and value fields are shared
 * between the listener and changeSetting, so each request sends whatever the most recent toggle
 * stored.
 */
package com.drasatec.old.ui.me;

import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.drasatec.R;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.wzg.tools.Common;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 账户 === 隐私
 * 
 */
public class ActPrivarySetting extends CustomTitleActivity implements
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Bound to the "add_me_need_ask" setting; its checked state maps to "1" and unchecked to "0".
	 */
	private CheckBox mNeedVertify;
	/**
	 * Bound to the "hold_me_push_phonebook" setting, with the same "1"/"0" mapping.
	 */
	private CheckBox mSwitchFriend;
	/**
	 * Setting name sent as functionName by changeSetting; stays null until a toggle on one of the
	 * two boxes sets it.
	 */
	private String type;
	/**
	 * Starts as "0" and is overwritten on each toggle before changeSetting reads it.
	 */
	private String value="0";

	private Map<Integer, Integer> mSoundIds;
	private SoundPool mSoundPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_privary_setting);
        super.onCreate(savedInstanceState);
        setTitleBarLeftImageBtnSrc(R.drawable.back);
    }
	@Override
	public void handleMessage_(Message msg) {

	}

	@Override
	protected void onUIXmppResponse(YiXmppResult result) {

	}

	@Override
	protected void initViews() {

		mNeedVertify = (CheckBox) findViewById(R.id.switchNeedVertify);
		mSwitchFriend = (CheckBox) findViewById(R.id.switchFriend);

	}

	@Override
	protected void initDatas() {
		YiUserInfo.getUserInfo(this);

		RequestParams requestParams=new RequestParams();
		requestParams.addBodyParameter("sessionId",Common.getValue("sessionId"));
		requestParams.addBodyParameter("openfireaccount",Common.getValue("xusername"));
		Common.postRequest(requestParams, "http://203.0.113.10:8080/moblie/getPersonAppSet.do",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject=new JSONObject(responseInfo.result);
							// getJSONObject throws JSONException when "data" is absent, which the
							// catch below absorbs, leaving both switches as they were.
							JSONObject object=jsonObject.getJSONObject("data");
							// optString yields "" for a missing key, so a missing field leaves its
							// box unchecked.
							String add_me_need_ask=object.optString("add_me_need_ask");
							String hold_me_push_phonebook=object.optString("hold_me_push_phonebook");
							// Only the exact string "1" checks the box; "0", "", or "true" all
							// uncheck it.
							if("1".equals(add_me_need_ask)){
								mNeedVertify.setChecked(true);
							}else{
								mNeedVertify.setChecked(false);
							}
							if ("1".equals(hold_me_push_phonebook)){
								mSwitchFriend.setChecked(true);
							}else{
								mSwitchFriend.setChecked(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	@Override
	protected void installListeners() {
		mNeedVertify.setOnCheckedChangeListener(this);
		mSwitchFriend.setOnCheckedChangeListener(this);
	}

	@Override
	protected void uninstallListeners() {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// With no user info the toggle is ignored and nothing is sent, although the box keeps its
		// new visual state.
		YiUserInfo userInfo = YiUserInfo.getUserInfo(ActPrivarySetting.this);
		if (userInfo == null) {
			return;
		}
		// A button other than the two boxes leaves type and value from the previous toggle, and
		// changeSetting still resends them.
		if (buttonView == mNeedVertify) {
			type = "add_me_need_ask";
			if (mNeedVertify.isChecked()){
				value="1";
			}else{
				value="0";
			}
		} else if (buttonView == mSwitchFriend) {
			type="hold_me_push_phonebook";
			if (mSwitchFriend.isChecked()){
				value="1";
			}else{
				value="0";
			}
		}
		changeSetting();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}
	/**
	 * Sends a single name/value pair per call; the null callback means the server's answer is
	 * never read or shown.
	 */
	public void changeSetting(){
		RequestParams requestParams=new RequestParams();
		requestParams.addBodyParameter("sessionId",Common.getValue("sessionId"));
		requestParams.addBodyParameter("functionName",type);
		requestParams.addBodyParameter("openfireaccount",Common.getValue("xusername"));
		requestParams.addBodyParameter("value",value);
		Common.postRequest(requestParams, "http://203.0.113.10:8080/moblie/savePersonAppSet.do",null);
	}
}
