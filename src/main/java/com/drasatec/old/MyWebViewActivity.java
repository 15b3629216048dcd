/*
 * Shows one of two web pages in a WebView and sets a matching Chinese title, chosen by the "tag"
 * string extra of the launching intent. Of the base activity's hooks, only initViews does work
 * here, finding the WebView; the others are left empty.
 */
package com.drasatec.old;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.drasatec.R;
import com.drasatec.old.ui.base.CustomTitleActivity;

public class MyWebViewActivity extends CustomTitleActivity{

    private WebView webView;
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate, and webView is assigned only in initViews,
        // so the loads below depend on that having already run.
        setContentView(R.layout.activity_my_web);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String tag = intent.getStringExtra("tag");

        // The "tag" extra picks the page; any other tag loads nothing.
        switch (tag){
            case "aggrement":
                setTitle("用户协议");
                // The millisecond timestamp query makes each URL unique, so a cached copy of the
                // page is not reused.
                webView.loadUrl("http://203.0.113.10:8080/agreement_user.html" + "?"+ System.currentTimeMillis());
                break;
            case "aboutus":
                setTitle("关于我们");
                webView.loadUrl("http://203.0.113.10:8080/company_info.html" + "?"+ System.currentTimeMillis());
                break;
        }

    }

    @Override
    protected void onUIXmppResponse(YiXmppResult xmppResult) {

    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webview);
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
}
