package com.drasatec.old.ui.base;

import android.os.Bundle;

import com.syrotra.yiim.sdk.api.YiXmppListener;
import com.syrotra.yiim.sdk.api.YiXmppResult;

/**
 * A title-bar activity whose onCreate runs initViews, initDatas and installListeners once the
 * content view is attached, and whose onDestroy runs uninstallListeners. XMPP results arrive on
 * the UI thread through onUIXmppResponse.
 */
public abstract class CustomTitleActivity extends CustomTitleFragmentActivity implements YiXmppListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initDatas();
        installListeners();
    }

    @Override
    protected void onDestroy() {
        uninstallListeners();
        super.onDestroy();
    }

    @Override
    public void onXmppResonpse(final YiXmppResult result) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                onUIXmppResponse(result);
            }
        });
    }

    protected abstract void onUIXmppResponse(YiXmppResult response);

    protected abstract void initViews();

    protected abstract void initDatas();

    protected abstract void installListeners();

    protected abstract void uninstallListeners();
}
