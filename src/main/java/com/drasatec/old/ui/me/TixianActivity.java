/*
 * Withdrawal screen for the user's balance. When data loads, it asks the server whether the
 * account is bound to the WeChat public account and keeps the returned status, showing either
 * binding instructions with the account to follow or a bound notice. The submit button refuses
 * when status is "0" or the amount is blank. Otherwise it posts the amount with a signature from
 * Common.genPackageSign over the same account and amount values. Both requests name the user by
 * the stored xusername, and server code 8888 means success.
 */
package com.drasatec.old.ui.me;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.drasatec.R;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.wzg.tools.Common;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TixianActivity extends CustomTitleActivity {
    private TextView tv_bangding;
    private EditText edt_money;
    /**
     * Bind status from chkwx; it stays null until a reply with code 8888 arrives, and only the
     * value "0" blocks a withdrawal, so a null status lets the request go ahead.
     */
    private String status;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tixian);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        tv_bangding=(TextView)findViewById(R.id.isbangding);
        edt_money=(EditText)findViewById(R.id.money);
        findViewById(R.id.next_tixian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("0".equals(status)){
                    Common.showToast(TixianActivity.this,"请先关注微信公众号并绑定芝麻号");
                }else{
                    // The amount is only trimmed and checked for emptiness; no numeric check is
                    // made here.
                    String money = edt_money.getText().toString().trim();
                    if(TextUtils.isEmpty(money)){
                        Common.showToast(TixianActivity.this,"提现金额不能为空");
                    }else {
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("openfireaccount",Common.getValue("xusername"));
                        params.addBodyParameter("money",money);
                        // The sign field is not part of the signed list; only the money and
                        // account pairs are passed to genPackageSign.
                        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                        signParams.add(new BasicNameValuePair("money", money));
                        signParams.add(new BasicNameValuePair("openfireaccount",Common.getValue("xusername")));
                        String sign=Common.genPackageSign(signParams);
                        params.addBodyParameter("sign",sign);

                        Common.postRequest(params, "http://203.0.113.1/Api/Index/sendredbag", new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(TixianActivity.this, responseInfo.result);
                                // On code 8888 the screen finishes, but the server message is
                                // toasted in every case, so the user sees its text whether or not
                                // the withdrawal went through.
                                if (8888 == jsonObjectUtils.code) {
                                    finish();
                                }
                                Common.showToast(TixianActivity.this, jsonObjectUtils.msg);
                            }
                            @Override
                            public void onFailure(HttpException e, String s) {
                                Common.showToast(TixianActivity.this, getString(R.string.err_connecting));
                            }
                        });
                    }
                }

            }
        });
    }

    @Override
    protected void initDatas() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("openfireaccount",Common.getValue("xusername"));
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("openfireaccount", Common.getValue("xusername")));
        String sign = Common.genPackageSign(signParams);
        params.addBodyParameter("sign", sign);
        Common.postRequest(params, "http://203.0.113.1/Api/Index/chkwx", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject = null;
                try {
                    // The reply is parsed directly with org.json rather than JSONObjectUtils, so
                    // code is compared as the string "8888".
                    jsonObject = new JSONObject(responseInfo.result);
                    String code=jsonObject.optString("code");
                    if("8888".equals(code)) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // optString returns an empty string for a missing status, which is treated
                        // as bound because only "0" is checked.
                        status = data.optString("status");
                        if ("0".equals(status)) {
                            String wx = data.optString("wx");
                            tv_bangding.setText("请绑定微信公众号（微信号：" + wx + "）");
                        } else {
                            tv_bangding.setText("已绑定");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
            }
        });

    }

    @Override
    protected void installListeners() {

    }

    @Override
    protected void uninstallListeners() {

    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {

    }

    @Override
    public void handleMessage_(Message msg) {
    }
}
