/*
 * Lets a logged-in user change their password. Pressing the "确定" title-bar button runs
 * onTitleBarRightBtnClick, which reads the three fields and validates them locally. Only then does
 * it post the old, new and confirmation passwords with the session id. When the server answers
 * code 0, the new password is written both to Common and to the YiUserInfo record for the stored
 * "xusername" account, and then the screen closes.
 */
package com.drasatec.old.ui.me;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.drasatec.R;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.wzg.AppUtils;
import com.drasatec.wzg.tools.Common;

/**
 * 修改密码
 */
public class ActFrogetPwd extends CustomTitleActivity {

    /**
     * These hold the old password, the new password and its confirmation; they are bound to the
     * layout in initViews.
     */
    private EditText edt_old_pwd,edt_new_pwd,edt_sure_new_pwd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_act_froget_pwd);
        super.onCreate(savedInstanceState);
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitleBarRightBtnText("确定");
    }

    @Override
    protected void initViews() {
        edt_old_pwd = (EditText) findViewById(R.id.old_pwd);
        edt_new_pwd = (EditText) findViewById(R.id.new_pwd);
        edt_sure_new_pwd = (EditText) findViewById(R.id.sure_new_pwd);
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

    @Override
    public void handleMessage_(Message msg) {

    }

    @Override
    public void onTitleBarRightBtnClick(View view) {
        // Values are trimmed, so a field holding only spaces counts as empty, and surrounding
        // spaces never reach the server or the stored password.
        final String old_pwd = edt_old_pwd.getText().toString().trim();
        final String new_pwd = edt_new_pwd.getText().toString().trim();
        final String sure_new_pwd = edt_sure_new_pwd.getText().toString().trim();
        // Checks run in order and only the first failure is toasted. For example, old "a", new "b"
        // and confirm "c" pass all three emptiness checks but hit the mismatch branch, so no
        // request is sent.
        if (TextUtils.isEmpty(old_pwd)){
            AppUtils.toast("旧密码不能为空", true);
        }else if (TextUtils.isEmpty(new_pwd)){
            AppUtils.toast("新密码不能为空", true);
        }else if (TextUtils.isEmpty(sure_new_pwd)){
            AppUtils.toast("确认密码不能为空", true);
        }else if (!sure_new_pwd.equals(new_pwd)){
            AppUtils.toast("两次密码不一致", true);
        }else {
            // All three values go to the server even though the new and confirmation passwords are
            // already known to be equal here.
            RequestParams rp = new RequestParams();
            rp.addBodyParameter("oldpass",old_pwd);
            rp.addBodyParameter("newpass",new_pwd);
            rp.addBodyParameter("renewpass",sure_new_pwd);
            rp.addBodyParameter("sessionId", Common.getValue("sessionId"));
            Common.postRequest(rp, "http://203.0.113.10:8080/moblie/tochangePasswd.do", new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObjectUtils js = JSONObjectUtils.getData(ActFrogetPwd.this,responseInfo.result);
                    if (js.code == 0){
                        // Both stored copies are updated so that the cached password and the
                        // persisted user record agree. persist writes the record back with this
                        // activity as the context.
                        Common.setPassword(new_pwd);
                        YiUserInfo userInfo = YiUserInfo.getUserInfo(ActFrogetPwd.this, Common.getValue("xusername"));
                        userInfo.setPassword(new_pwd);
                        userInfo.persist(ActFrogetPwd.this);
                        finish();
                    }
                    // This runs for every parsed reply, so the server's msg is toasted on success
                    // too, while the activity is finishing.
                    AppUtils.toast(js.msg, true);
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });

        }
    }
}
