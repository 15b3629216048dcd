/*
 * Runs the phone sign-up screen, which is also used for password recovery when the launching
 * intent carries tag "2". getCode posts the phone number for an SMS code and, on success, starts a
 * once-per-second countdown in mHandler that locks the get-code text. toPwd then posts the stored
 * phone with the typed code and, if the server accepts it, opens ActSetPwd with phone, code and
 * tag. MyTextWatcher keeps the submit text usable only while both inputs hold text.
 */
package com.drasatec.old.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.drasatec.R;
import com.drasatec.old.MyWebViewActivity;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.ui.MyApp;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.wzg.tools.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class ActRegisterActivity extends CustomTitleActivity{
    @InjectView(R.id.edt_phone)
    @Optional
    EditText edt_phone;
    @InjectView(R.id.edt_code)
    @Optional
    EditText edt_code;
    /**
     * The number is captured when a code is requested, and checkCode sends this value, not the
     * field's current text. It stays null until getCode has run.
     */
    private String phone;
    @InjectView(R.id.getCode)
    @Optional
    TextView tv_getcode;
    @InjectView(R.id.submit)
    @Optional
    TextView tv_sub;
    /**
     * Intent extra that selects the flow: "2" gives the recovery labels and the forget flag, and
     * any other value or null gives registration.
     */
    private String tag;
    private View ll_aggre;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. ll_aggre, used a few lines down, is assigned
        // only in initViews, so initViews must have run by the time super.onCreate returns.
        setContentView(R.layout.act_register2);
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        MyApp.putActivity(this);
        tag= getIntent().getStringExtra("tag");
        // In the recovery flow the agreement row is hidden and the button gets the submit label;
        // otherwise it gets the register label and the agreement row shows.
        if ("2".equals(tag)){
            tv_sub.setText("提交");

            ll_aggre.setVisibility(View.GONE);
        }else {
            tv_sub.setText("注册");

            ll_aggre.setVisibility(View.VISIBLE);

        }
        setTitleBarLeftBtnText("取消");
        setTitleBarRightBtnText("");
        setTitle("");
        // This comes after ButterKnife.inject because attaching a click listener makes a view
        // clickable. Submit stays locked until MyTextWatcher sees both fields filled.
        tv_sub.setClickable(false);
        edt_phone.addTextChangedListener(new MyTextWatcher());
        edt_code.addTextChangedListener(new MyTextWatcher());
        // Countdown driver: each message either ticks num down and reschedules itself one second
        // later, or, once num is 0, unlocks the get-code text and resets num to 60. Starting from
        // 60, the first tick shows 59, the sixtieth shows 0, and the next message restores the
        // label about 61 seconds after the request.
        mHandler= new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (num<=0){
                    tv_getcode.setClickable(true);
                    tv_getcode.setText("获取验证码");
                    tv_getcode.setTextColor(getResources().getColor(R.color.main_color));
                    mHandler.removeMessages(0);
                    num=60;
                }else {
                    num--;
                    tv_getcode.setClickable(false);
                    tv_getcode.setText("倒计时"+num);
                    tv_getcode.setTextColor(0xffaaaaaa);
                    mHandler.sendEmptyMessageDelayed(0,1000);
                }
            }
        };
    }
    @OnClick(R.id.submit)
    @Optional
    public void toPwd(){
        String code =edt_code.getText().toString().trim();
        checkCode(code);
    }

    private void checkCode(final String code) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("phone_code",code);
        Common.postRequest(params, "http://203.0.113.10:8080/moblie/check_verifycode.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // A code of "0" means the code matched. Phone, code and tag go forward so
                    // ActSetPwd knows which flow it completes; any other code shows the server's
                    // msg text.
                    if ("0".equals(jsonObject.optString("code"))){
                        startActivity(new Intent(ActRegisterActivity.this,ActSetPwd.class).putExtra("phone",phone).putExtra("code",code).putExtra("tag",tag));
                    }else {
                        Toast.makeText(ActRegisterActivity.this,jsonObject.optString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, and the user gets no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ActRegisterActivity.this, R.string.err_connecting, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared by the countdown and onDestroy. num holds the seconds left and is reset to 60 only by
     * the handler when it reaches 0.
     */
    public Handler mHandler;
    int num=60;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the countdown cannot touch the views after the screen is
        // destroyed.
        mHandler.removeMessages(0);
    }

    @Override
    protected void initViews() {
        setTitleBarLeftImageBtnSrc(-1);
        setTitleBarLeftBtnText("取消");
        // Kept in a field because onCreate switches its visibility by flow. The agreement link
        // opens the web view with tag "aggrement".
        ll_aggre = findViewById(R.id.ll_aggre);
        findViewById(R.id.toaggre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActRegisterActivity.this, MyWebViewActivity.class).putExtra("tag", "aggrement"));
            }
        });

    }

    @Override
    protected void initDatas() {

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

    @OnClick(R.id.getCode)
    @Optional
    public void getCode(){
        phone =edt_phone.getText().toString().trim();
        // Blank or whitespace-only input stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
        }else {
            getCode(phone);
        }
    }

    private void getCode(String phone) {
        // Locked before the request so repeated taps cannot send a second SMS while one is in
        // flight. Both the error result and the failure callback unlock it again.
        tv_getcode.setClickable(false);
        String flag;
        // Tells the server which flow the code is for: "forget" when tag is "2", "reg" otherwise.
        if ("2".equals(tag)){
            flag="forget";
        }else {
            flag="reg";
        }
        showProgressDialog("正在获取验证码");
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("flag",flag);
        Common.postRequest(params, "http://203.0.113.10:8080/moblie/send_sms_for_register.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(ActRegisterActivity.this, responseInfo.result);
                // Only a zero result starts the countdown, which keeps the text locked; otherwise
                // it is unlocked and the message is shown in a dialog. The server's msg is toasted
                // in both cases.
                if (jsonObjectUtils.code==0) {
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    tv_getcode.setClickable(true);
                    showMsgDialog(jsonObjectUtils.msg);
                }
                cancelProgressDialog();
                Toast.makeText(ActRegisterActivity.this,jsonObjectUtils.msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                cancelProgressDialog();
                tv_getcode.setClickable(true);
            }
        });
    }

    @Override
    public void handleMessage_(Message message) {

    }

    public class MyTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean hasPhone = edt_phone.getText().toString().trim().length() > 0;
            boolean hasCode = edt_code.getText().toString().trim().length() > 0;
            // Both fields are checked on every change to either, so the state does not depend on
            // which field fired. Example: with a phone entered and a code of "  ", the trimmed
            // code is empty, so submit stays grey and unclickable.
            if (hasPhone&hasCode){
                tv_sub.setBackgroundResource(R.drawable.shape_regiest_bg);
                tv_sub.setClickable(true);
            }else {
                tv_sub.setBackgroundResource(R.drawable.shape_unregiest_bg);
                tv_sub.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
