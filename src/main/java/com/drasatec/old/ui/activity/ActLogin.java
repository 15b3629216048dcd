/*
 * Logs a user in with phone and password in two stages. onLoginClick checks the inputs, and
 * sipLogin posts them to an HTTP login. A code-0 reply supplies the openfire account kept in
 * xusername, plus sessionId and invite_code saved in Common, and then starts an XMPP connect with
 * this activity as the callback. onUIXmppResponse chains a successful connect into an XMPP login
 * with xusername and mPassword, and onLoginOk persists the credentials and opens ActMain. Any
 * failure goes through onLoginFail, which closes the progress dialog and shows the message.
 */
package com.drasatec.old.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.dalvitec.support.common.YiCrashHandler;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.util.YiPrefsKeeper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.drasatec.R;
import com.drasatec.old.common.YiIMConfig;
import com.drasatec.old.common.YiIMConstant;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.entity.User;
import com.drasatec.old.proxy.XmppErrorTipProxy;
import com.drasatec.old.ui.MyApp;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.wzg.tools.Common;
import com.drasatec.wzg.tools.Utils;

public class ActLogin extends CustomTitleActivity {
    /**
     * Public and static; it is shown for HTTP failures and for a failed XMPP connect or login.
     */
    public static String error_msg = "连接服务器失败";
    private EditText etUsername;
    private EditText etPassword;
    private TextView tv_login;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_login);
        super.onCreate(savedInstanceState);
        setTitleBarRightBtnText("忘记密码");
        setTitleBarLeftBtnText("取消");
        setTitle("");
        // tv_login is found in installListeners, and setOnClickListener makes a view clickable, so
        // this reset has to come after the listener is attached; MyTextWatcher turns it back on.
        tv_login.setClickable(false);
        etUsername.addTextChangedListener(new MyTextWatcher());
        etPassword.addTextChangedListener(new MyTextWatcher());
        MyApp.putActivity(this);
    }

    @Override
    protected void onUIXmppResponse(YiXmppResult response) {
        // A null response returns before cancelProgressDialog, so an open progress dialog stays
        // up.
        if (response == null) {
            showToast("请稍后再试...");
            return;
        }
        cancelProgressDialog();
        switch (response.what) {
            case XMPP_CONNECT: {
                if (response.success()) {
                    // xusername comes from the HTTP reply in sipLogin, so this login depends on
                    // that reply having had code 0; the password is the trimmed field text.
                    YiIMSDK.getInstance().login(xusername, mPassword, true, this);
                    showProgressDialog("正在登录...");
                } else {
                    onLoginFail(error_msg);
                }
            }
            break;
            case XMPP_LOGIN: {
                if (response.success()) {
                    onLoginOk();
                } else if (!XmppErrorTipProxy.handle(this, this, response.error)) {
                    YiLog.get().e("Login failed: %s", response.obj);
                    YiIMSDK.getInstance().disconect(null);
                    onLoginFail(error_msg);
                }
            }
            break;
            default:
                break;
        }
    }

    private void onLoginFail(String message) {
        cancelProgressDialog();
        showMsgDialog(
                message,
                getString(R.string.str_ok));
    }

    @Override
    protected void initViews() {
        etUsername = (EditText) findViewById(R.id.loginUsername);
        etPassword = (EditText) findViewById(R.id.loginPassword);
        setTitleBarLeftImageBtnSrc(-1);
        setTitleBarLeftBtnText("取消");
    }

    @Override
    protected void initDatas() {
        YiUserInfo userInfo = YiUserInfo.getUserInfo(this);
        // Prefills the last phone number when stored user info has one; the password field is left
        // empty.
        if (userInfo != null && !isEmpty(userInfo.getUphone())) {
            etUsername.setText(userInfo.getUphone());
        }
    }

    @Override
    protected void installListeners() {
        View.OnClickListener onclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only R.id.login gets this listener, so the toast branch is reached only if the
                // listener is attached to other views.
                if (v.getId() == R.id.login) {
                    onLoginClick();
                } else {
                    showToast("开发中...");
                }
            }
        };
        tv_login = (TextView) findViewById(R.id.login);
        tv_login.setOnClickListener(onclickListener);
    }

    @Override
    protected void uninstallListeners() {
    }

    @Override
    public void onTitleBarLeftBtnClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back closes the activities registered with MyApp, which include this one from onCreate,
        // and then finishes.
        MyApp.delAllActivity();
        finish();
    }

    @Override
    public void onTitleBarRightBtnClick(View v) {
        // The right title button opens ActRegisterActivity with the extra tag "2".
        startActivity(new Intent(this,
                ActRegisterActivity.class).putExtra("tag", "2"));
    }

    String mUsername;
    String mPassword;
    int mState;

    /**
     * The checks run in order: empty name, then a name not matching USER_NAME_REGEXP, then an
     * empty password. The first failure shows a dialog and stops. The trimmed values stay in
     * mUsername and mPassword for the later stages.
     */
    public void onLoginClick() {
        mUsername = etUsername.getText().toString().trim();
        mPassword = etPassword.getText().toString().trim();
        if (isEmpty(mUsername)) {
            showMsgDialog(
                    getString(R.string.err_empty_username),
                    getString(R.string.str_ok));
            return;
        }
        if (!mUsername.matches(YiIMConstant.USER_NAME_REGEXP)) {
            showMsgDialog(getString(R.string.err_illegal_username));
            return;
        }
        if (isEmpty(mPassword)) {
            showMsgDialog(
                    getString(R.string.err_empty_password),
                    getString(R.string.str_ok));
            return;
        }
        sipLogin();
    }

    String sipAcctName;
    private User user;
    private String xusername;

    void onLoginOk() {
        // Stores the XMPP account name with the trimmed password and phone, turns on auto-login
        // and makes this user active before persisting.
        YiUserInfo userInfo = YiUserInfo.getUserInfo(this, xusername);
        userInfo.setUsername(xusername);
        userInfo.setPassword(mPassword);
        userInfo.setUphone(mUsername);
        userInfo.setAutoLogin(true);
        userInfo.active(this);
        userInfo.persist(this);

        YiIMConfig imConfig = YiIMConfig.getInstance(this);
        imConfig.setExited(false);
        YiPrefsKeeper.write(this, imConfig);

        // The credentials also go into Common and the crash handler, and isLogin is set to true,
        // before the activity stack is cleared and ActMain is started.
        YiCrashHandler.setUsername(xusername);
        Common.setUsername(mUsername);
        Common.setPassword(mPassword);
        Common.setValue("xusername", xusername);
        Common.setValue("isLogin", true);
        MyApp.delAllActivity();
        startActivity(new Intent(this,
                ActMain.class));
    }

    void sipLogin() {
        showProgressDialog(R.string.str_connecting_server);
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", mUsername);
        params.addBodyParameter("password", mPassword);
        // The version is sent as the numeric version code turned into a string.
        params.addBodyParameter("version", "" + Utils.getVersionCode(this));
        params.addBodyParameter("appSystem", "android");
        Common.postRequest(params, "http://203.0.113.10:8080/moblie/user_login.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(ActLogin.this, responseInfo.result);
                // Only code 0 counts as success; any other code shows the server's msg in the
                // failure dialog.
                if (jsonObjectUtils.code == 0) {
                    user = JSON.parseObject(jsonObjectUtils.data, User.class);
                    xusername = user.openfireaccount;
                    Common.setValue("sessionId", user.sessionId);
                    Common.setValue("invite_code", user.invite_code);
                    YiIMSDK.getInstance().connect(ActLogin.this);
                } else {
                    onLoginFail(jsonObjectUtils.msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                onLoginFail(error_msg);
            }
        });
    }

    @Override
    public void handleMessage_(Message msg) {
    }

    public class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean hasUsername;
            boolean hasPassword;
            // Both fields are trimmed, so whitespace-only input counts as empty. For example,
            // "abc" with a password of "  " gives hasPassword false and keeps the button disabled.
            if (etUsername.getText().toString().trim().length() > 0) {
                hasUsername = true;
            } else {
                hasUsername = false;
            }
            if (etPassword.getText().toString().trim().length() > 0) {
                hasPassword = true;
            } else {
                hasPassword = false;
            }
            // The background and clickability change together, so the button's look always matches
            // whether a tap does anything.
            if (hasUsername & hasPassword) {
                tv_login.setBackgroundResource(R.drawable.shape_regiest_bg);
                tv_login.setClickable(true);
            } else {
                tv_login.setBackgroundResource(R.drawable.shape_unregiest_bg);
                tv_login.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
