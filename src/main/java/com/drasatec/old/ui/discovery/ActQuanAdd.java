/*
 * Lets the user type text and publish it as a circle entry. The right title button checks that the
 * field is not empty, then runs the SDK's addCircle on its background service. The result comes
 * back as handler message 0 for success or 1 for failure, and handleMessage_ closes the progress
 * dialog and shows a result dialog; confirming the success dialog finishes the screen.
 */
package com.drasatec.old.ui.discovery;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.drasatec.R;
import com.drasatec.old.ui.base.CustomTitleActivity;

public class ActQuanAdd extends CustomTitleActivity {

    private EditText mEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_quan_add);
        super.onCreate(savedInstanceState);
        setTitleBarLeftImageBtnSrc(R.drawable.back);

    }

    @Override
    public void handleMessage_(Message msg) {
        // Runs for both outcomes, so any progress dialog is gone before the result dialog appears.
        cancelProgressDialog();

        switch (msg.what) {
            case 0:
                showMsgDialog(getString(R.string.str_publish_success),
                        getString(R.string.str_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                break;
            case 1:
                showMsgDialog(R.string.str_publish_failed);
                break;
        }
    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {

    }

    @Override
    protected void initViews() {
        mEt = (EditText) findViewById(R.id.quanAddEt);
    }

    @Override
    protected void initDatas() {
        setTitleBarRightBtnText(getString(R.string.str_publish));
    }

    @Override
    protected void installListeners() {

    }

    @Override
    protected void uninstallListeners() {

    }

    @Override
    public void onTitleBarRightBtnClick(View view) {
        // Length under 1 means empty text; input of only whitespace passes this check.
        if (mEt.getText().toString().length() < 1) {
            showMsgDialog(getString(R.string.err_empty_content));
        } else {
            // addCircle runs off the UI thread, and its boolean becomes message 0 or 1 so the
            // dialog is shown from the handler.
            YiIMSDK.getInstance().getBackgroundService().execute(new Runnable() {
                @Override
                public void run() {
                    if (YiIMSDK.getInstance().addCircle(mEt.getText().toString())) {
                        getHandler().sendEmptyMessage(0);
                    } else {
                        getHandler().sendEmptyMessage(1);
                    }
                }
            });
        }
    }
}
