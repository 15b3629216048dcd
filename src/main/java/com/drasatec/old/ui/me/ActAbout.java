/*
 * Shows an "about us" screen whose text comes from the server. initViews keeps a reference to the
 * content TextView, and initDatas posts the stored session id and fills that view from the reply's
 * data field, but only when the reply reports code 0.
 */
package com.drasatec.old.ui.me;

import android.os.Bundle;
import android.os.Message;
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

/**
 * 关于我们
 */
public class ActAbout extends CustomTitleActivity {

    private TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_about);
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
        tv_content = (TextView) findViewById(R.id.content);


    }

    @Override
    protected void initDatas() {
        RequestParams rp = new RequestParams();
        // The session id saved through Common is the only parameter, and it identifies the
        // logged-in user to the endpoint.
        rp.addBodyParameter("sessionId", Common.getValue("sessionId"));
        // The request is asynchronous. onSuccess receives the raw body, which
        // JSONObjectUtils.getData parses into the code and data fields read below.
        Common.postRequest(rp, "http://203.0.113.10:8080/moblie/about_us.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObjectUtils js = JSONObjectUtils.getData(ActAbout.this,responseInfo.result);
                // A nonzero code leaves the view with whatever text the layout gave it. The data
                // string is shown as-is, with no further parsing.
                if (js.code == 0){
                    tv_content.setText(js.data);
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
}
