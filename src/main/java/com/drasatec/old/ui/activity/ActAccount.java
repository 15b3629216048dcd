/*
 * Shows an account passed in by intent and recharges it with a card number and password. onCreate
 * reads the Account extra, and showAccount fills in the balance, day count and phone and keeps the
 * account id as uid. The charge button checks both inputs and then calls charge, which posts the
 * card fields, uid and a signature. A reply with code 8888 refreshes the day count and clears the
 * inputs, and the server's message is shown as a toast either way.
 */
package com.drasatec.old.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.drasatec.R;
import com.drasatec.old.entity.Account;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.wzg.AppUtils;
import com.drasatec.wzg.tools.Common;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActAccount extends CustomTitleActivity {
	private Account account;

	/**
	 * Message codes run from 1 to 4, each one above the previous, and handleMessage_ is the only
	 * place they are read.
	 */
	static final int WHAT_QUERY_OK = 1;
	static final int WHAT_QUERY_ERROR = WHAT_QUERY_OK + 1;
	static final int WHAT_RECHARGE_OK = WHAT_QUERY_ERROR + 1;
	static final int WHAT_RECHARGE_ERROR = WHAT_RECHARGE_OK + 1;

	TextView tvName;
	TextView tvBalance;
	TextView tvDate;
	TextView tvCardId;
	TextView tvCardPwd;
	View vCharge;
	View vLoading;

	String mName;
	String mDate;
	String mBalance;

	String cardId;
	String cardPwd;
	@Override
	public void handleMessage_(Message msg) {
		// Every message ends a request, so the loading view is hidden before the code is checked,
		// even for unknown codes.
		vLoading.setVisibility(View.GONE);
		switch (msg.what) {
		case WHAT_QUERY_OK:
			initDatas();
			break;
		case WHAT_QUERY_ERROR:
			AppUtils.toast("查询失败...",true);
			break;
		case WHAT_RECHARGE_OK:
			AppUtils.toast("充值成功！",true);
			break;
		case WHAT_RECHARGE_ERROR:
			AppUtils.toast("充值失败...",true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onUIXmppResponse(YiXmppResult response) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_account);
		super.onCreate(savedInstanceState);
		// This is null when the extra is absent; showAccount then leaves the views and uid
		// untouched.
		account=(Account) getIntent().getSerializableExtra("account");
		setTitleBarLeftImageBtnSrc(R.drawable.back);
		setTitle("话费卡充值");
		showAccount();
	}

	@Override
	protected void initViews() {
		tvName = (TextView) findViewById(R.id.accountName);
		tvBalance = (TextView) findViewById(R.id.accountBalance);
		tvDate = (TextView) findViewById(R.id.accountDate);
		tvCardId = (TextView) findViewById(R.id.accountChargeID);
		tvCardPwd = (TextView) findViewById(R.id.accountChargePwd);
		vCharge = findViewById(R.id.accountCharge);
		vLoading =  findViewById(R.id.accountLoading);

		vLoading.setVisibility(View.GONE);
	}
	public void showAccount(){
		if(account!=null){
			tvBalance.setText(account.amount+"元");
			tvDate.setText(account.phoneusetime+"天");
			tvName.setText(account.uphone);
		    // charge sends and signs uid, so it stays null unless an account was passed in.
		    uid=account.id;
		}
	}
	 String uid;
	@Override
	protected void initDatas() {
		// Only the first call fills the name, from Common.username; later calls leave mName and
		// the view as they are.
		if (mName == null) {
			tvName.setText(mName = Common.username);
		}
	}

	@Override
	protected void installListeners() {

		vCharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cardid=tvCardId.getText().toString();
				String cardpwd=tvCardPwd.getText().toString();
				cardId=cardid;
				// cardId is stored before the check, but cardPwd is stored only after the number
				// passes, so an empty number leaves cardPwd unchanged.
				if(AppUtils.isEmpty(cardid)){
					AppUtils.toast("充值卡号无效...",true);
				}else{
					cardPwd=cardpwd;
					if(AppUtils.isEmpty(cardpwd)){
						AppUtils.toast("充值密码无效...",true);
					}else{
						charge(cardid,cardpwd);
					}
				}
			}
		});
	}
	public void charge(String cardno,String cardpass){
		RequestParams params=new RequestParams();
		params.addBodyParameter("cardno",cardno);
		params.addBodyParameter("cardpass",cardpass);
		params.addBodyParameter("uid",uid);
		// the same fields are signed and the signature is sent along
		List<NameValuePair> packageParams=new LinkedList<>();
		// genPackageSign gets the pairs in the order cardno, cardpass, uid; keep this list in step
		// with the body fields above.
		packageParams.add(new BasicNameValuePair("cardno",cardno));
		packageParams.add(new BasicNameValuePair("cardpass", cardpass));
		packageParams.add(new BasicNameValuePair("uid",uid));
		String sign = Common.genPackageSign(packageParams);
		params.addBodyParameter("sign", sign);
		Common.postRequest(params, "http://203.0.113.10/Api/Index/cardpay", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(ActAccount.this, responseInfo.result);
				// Only code 8888 parses data as an Account and updates the screen, and only the
				// day count is refreshed, not tvBalance.
				if (8888 == jsonObjectUtils.code) {
					Account account=JSON.parseObject(jsonObjectUtils.data,Account.class);
					tvDate.setText(account.phoneusetime+"天");
					tvCardId.setText("");
					tvCardPwd.setText("");
				}
				// This runs for any reply code, so a server-side failure also shows its msg.
				AppUtils.toast(jsonObjectUtils.msg,true);
			}
			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});


	}
	@Override
	protected void uninstallListeners() {

	}

}
