/*
 * Final step of registration or password reset: the user enters a password twice, and the screen
 * posts it to the server along with the phone number and verification code passed in the starting
 * intent. The intent extra tag decides the mode; "2" means reset and changes both the texts and
 * the request that is made. MyTextWatcher keeps the submit button unclickable until both fields
 * hold non-blank text, and toInfo validates the pair before sending either request. A successful
 * reply opens the login screen after a reset, or the user info screen after registering.
 */
package com.drasatec.old.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.alibaba.fastjson.JSON;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.drasatec.R;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.entity.User;
import com.drasatec.old.ui.MyApp;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.old.util.CallUtil;
import com.drasatec.wzg.AppUtils;
import com.drasatec.wzg.tools.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class ActSetPwd extends CustomTitleActivity {

    /**
     * Enables the submit button only when both password fields are non-blank.
     */
    public class MyTextWatcher implements TextWatcher {
        public MyTextWatcher() {
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Trimmed lengths are checked here, but checkPwd and the request use the untrimmed text,
         * so a password with surrounding spaces is sent as typed.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean hasPwd = edt_pwd.getText().toString().trim().length() > 0;
            boolean hasSurePwd = edt_surepassword.getText().toString().trim().length() > 0;
            if (hasPwd & hasSurePwd) {
                tv_regiest.setBackgroundResource(R.drawable.shape_regiest_bg);
                tv_regiest.setClickable(true);
            } else {
                tv_regiest.setBackgroundResource(R.drawable.shape_unregiest_bg);
                tv_regiest.setClickable(false);
            }
        }

    }

    @InjectView(R.id.password)
    @Optional
    EditText edt_pwd;
    @InjectView(R.id.surepassword)
    @Optional
    EditText edt_surepassword;
    /**
     * Phone, verification code and mode are all read from the starting intent in onCreate; pwd is
     * set by toInfo just before a request.
     */
    private String code;
    private String phone;
    private String pwd;
    private String tag;
    @InjectView(R.id.regiset)
    @Optional
    TextView tv_regiest;
    @InjectView(R.id.tv_title)
    @Optional
    TextView tv_title;

    @Optional
    @OnClick({R.id.regiset})
    public void toInfo() {
        // Reads the raw text. Nothing is sent unless checkPwd passes, and the tag then picks reset
        // over registration.
        this.pwd = this.edt_pwd.getText().toString();
        String sure_pwd = this.edt_surepassword.getText().toString();
        if (!checkPwd(this.pwd, sure_pwd)) {
            return;
        }
        if ("2".equals(this.tag)) {
            changePwd();
            return;
        }
        regiester();
    }

    private void changePwd() {
        showProgressDialog("正在重置密码");
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", this.phone);
        params.addBodyParameter("phone_code", this.code);
        params.addBodyParameter("password", this.pwd);
        // Posts phone, phone_code and password. A failure only dismisses the progress dialog and
        // shows no message.
        Common.postRequest(params, "http://203.0.113.10:8080/moblie/forget_ResetPasswd.do", new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                cancelProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(ActSetPwd.this, responseInfo.result);
                // Code 0 means the reset succeeded, and the login screen opens. The server's msg
                // is shown as a toast in every case.
                if (jsonObjectUtils.code == 0) {
                    startActivity(new Intent(ActSetPwd.this, ActLogin.class));

                }
                cancelProgressDialog();
                Toast.makeText(ActSetPwd.this, jsonObjectUtils.msg, Toast.LENGTH_SHORT).show();

            }
        });

    }


    /**
     * Checks in order and stops at the first failure with a toast: password empty, confirmation
     * empty, then the two differing. For example, "abc" and "abd" pass the first two checks and
     * fail the last.
     */
    private boolean checkPwd(String pwd, String sure_pwd) {
        if (TextUtils.isEmpty(pwd)) {
            Common.showToast(this, "密码不能为空");
            return false;
        } else if (TextUtils.isEmpty(sure_pwd)) {
            Common.showToast(this, "确认密码不能为空");
            return false;
        } else if (!pwd.equals(sure_pwd)) {
            Common.showToast(this, "两次密码不一致");
            return false;
        }
        return true;
    }

    private void regiester() {
        // The phone number must pass CallUtil.isMobile before anything is sent; otherwise only a
        // toast appears.
        if (CallUtil.isMobile(this.phone)) {
            showProgressDialog("正在注册...");
            RequestParams params = new RequestParams();
            params.addBodyParameter("phone", this.phone);
            params.addBodyParameter("phone_code", this.code);
            params.addBodyParameter("password", this.pwd);
            Common.postRequest(params, "http://203.0.113.10:8080/moblie/add_new_user.do", new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    cancelProgressDialog();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // optString turns a numeric code into text, so a reply with code 0 as
                        // either a number or a string matches. On success, the data object is
                        // parsed into a User whose sessionId is handed to the user info screen.
                        if ("0".equals(jsonObject.optString("code"))) {
                            String data = jsonObject.optString("data");
                            User user = JSON.parseObject(data, User.class);
                            Intent intent = new Intent(ActSetPwd.this, ActUserInfoActivity.class).putExtra("sessionId", user.sessionId);
                            startActivity(intent);
                        } else {
                            showMsgDialog(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showMsgDialog(R.string.err_register_failed);
                    }
                    cancelProgressDialog();
                }
            });
        } else {
            AppUtils.toast("手机号不合法", true);
        }

    }

    public void handleMessage_(Message msg) {
    }

    protected void initDatas() {
    }

    protected void initViews() {
    }

    protected void installListeners() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_set_pwd);
        super.onCreate(savedInstanceState);
        MyApp.putActivity(this);
        Intent intent = getIntent();
        this.phone = intent.getStringExtra("phone");
        this.code = intent.getStringExtra("code");
        this.tag = intent.getStringExtra("tag");
        // Injection must follow setContentView, because the fields below are read right after it.
        ButterKnife.inject(this);
        // Mode "2" shows the new password texts; any other tag, including none, gives the
        // registration texts.
        if ("2".equals(this.tag)) {
            this.tv_title.setText("请设置你的新密码");
            this.tv_regiest.setText("确定");
        } else {
            tv_title.setText("请设置你的账号密码");
            tv_regiest.setText("注册");
        }
        setTitleBarLeftBtnText("取消");
        setTitleBarLeftImageBtnSrc(-1);
        setTitleBarRightBtnText("");
        setTitle("");
        // Both fields start empty, so the button starts unclickable until a watcher enables it.
        this.tv_regiest.setClickable(false);
        // Each field gets its own watcher, and either watcher re-checks both fields.
        this.edt_pwd.addTextChangedListener(new MyTextWatcher());
        this.edt_surepassword.addTextChangedListener(new MyTextWatcher());
    }

    protected void onUIXmppResponse(YiXmppResult result) {
    }

    protected void uninstallListeners() {
    }
}
