/*
 * Collects free-text feedback and submits it together with the session id. The submit click
 * handler trims the text and rejects empty input with a toast. Otherwise it shows a progress
 * dialog and posts the text. A response code of 0 closes the screen; for any parsed response the
 * dialog is cancelled and the server's message is toasted. The remaining lifecycle hooks required
 * by the base activity are left empty.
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
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.wzg.AppUtils;
import com.drasatec.wzg.tools.Common;

public class FeedBackActivity extends CustomTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feed_back);
        super.onCreate(savedInstanceState);
        setTitleBarLeftImageBtnSrc(R.drawable.back);
    }

    private EditText edt_content;
    @Override
    protected void initViews() {
        edt_content= (EditText) findViewById(R.id.content);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and
                // is rejected by the check below.
                String content=edt_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)){
                    AppUtils.toast("内容不能为空",true);
                }else {
                    // The dialog stays up until one of the two callbacks cancels it.
                    showProgressDialog("正在提交");
                    RequestParams requestParams=new RequestParams();
                    requestParams.addBodyParameter("sessionId", Common.getValue("sessionId"));
                    requestParams.addBodyParameter("content",content);
                    Common.postRequest(requestParams, "http://203.0.113.10:8080/moblie/addsuggestion.do",
                            new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // JSONObjectUtils parses the response body into the code and msg
                            // fields read below.
                            JSONObjectUtils jsonObjectUtils=JSONObjectUtils.getData(FeedBackActivity.this,responseInfo.result);
                            // finish runs before the dialog is cancelled and the toast shown, so
                            // the server message still appears as the screen closes.
                            if (jsonObjectUtils.code==0){
                               finish();
                            }
                            cancelProgressDialog();
                            AppUtils.toast(jsonObjectUtils.msg,true);
                        }
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // On a network failure only the dialog is closed, with no message, and
                            // the typed text stays in place for another attempt.
                            cancelProgressDialog();
                        }
                    });
                }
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
    public void handleMessage_(Message msg) {

    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {

    }
}
