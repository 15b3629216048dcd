/*
 * Loads the user's account from the server and shows its amount. It loads once in initDatas and
 * again on every onRestart, so the balance refreshes after returning from another screen.
 * loadAccount signs the request with Common.genPackageSign over the single openfireaccount pair.
 * On code 8888 it parses data into the account field, which the click handlers pass on to the
 * balance, card-charge and pay screens.
 */
package com.drasatec.old.ui.me;

import android.content.Intent;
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
import com.drasatec.old.ui.activity.ActAccount;
import com.drasatec.old.ui.activity.PayActivity;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.wzg.tools.Common;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyAccount extends CustomTitleActivity {
    private TextView tv_money;
    /**
     * Null until a load succeeds; a later failed or non-8888 load keeps the previous value.
     */
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_account);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setTitle("我的账户");
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        tv_money = (TextView) findViewById(R.id.money);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the amount when this screen comes back into view, such as after a charge
        // screen closes.
        loadAccount();
    }

    @Override
    protected void initDatas() {
        loadAccount();
    }

    public void loadAccount() {


        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("openfireaccount", Common.getValue("xusername"));

//        签名
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("openfireaccount", Common.getValue("xusername")));
        String sign = Common.genPackageSign(params);
        requestParams.addBodyParameter("sign", sign);
        Common.postRequest(requestParams, "http://203.0.113.10/Api/Index/getuser", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(MyAccount.this, responseInfo.result);
                // Only code 8888 counts as success here; any other code leaves both account and
                // the shown amount unchanged.
                if (8888 == jsonObjectUtils.code) {
                    account = JSON.parseObject(jsonObjectUtils.data, Account.class);
                    // The null check keeps the previous amount when parsing the data yields no
                    // object.
                    if (account != null) {
                        tv_money.setText("￥" + account.amount);
                    }

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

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

    public void onToPay(View view) {

    }

    public void onToMoney(View view) {
        // Falls back to "" so MoneyActivity gets a non-null extra even before any account has
        // loaded.
        String money="";
        if (account!=null){
            money=account.amount;
        }
        startActivity(new Intent(MyAccount.this, MoneyActivity.class).putExtra("money",money));
    }

    public void onToMyBankCard(View view) {
    }

    public void onCardCharge(View view) {
        // The account is passed even while still null, so ActAccount receives whatever the last
        // successful load produced.
        startActivity(new Intent(MyAccount.this, ActAccount.class).putExtra("account",account));

    }

    public void onFlasCharge(View view) {
        // A tap before any account has loaded does nothing, because the pay screen needs
        // account.id as "uid".
        if (account != null) {
            startActivity(new Intent(MyAccount.this, PayActivity.class).putExtra("uid", account.id));
        }
    }
}
