/*
 * Shows three receipt switches and keeps each one in step with the stored user settings and the
 * SDK. initDatas sets the boxes from YiUserInfo. After that, every toggle reaches
 * onCheckedChanged, which writes the matching flag to both YiUserInfo and YiIMSDK and then
 * persists the user info.
 */
package com.drasatec.old.ui.me;

import android.os.Bundle;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.drasatec.R;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;

/**
 * 消息回执
 */
public class MsgReceiptActivity extends CustomTitleActivity implements CompoundButton.OnCheckedChangeListener {
    private CheckBox mReceipt, mRequest, mResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so that findViewById in initViews can
        // find the switch ids.
        setContentView(R.layout.act_msg_receipt);
        super.onCreate(savedInstanceState);
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitle("消息回执");
    }

    @Override
    protected void initViews() {
        mReceipt = (CheckBox) findViewById(R.id.switchReceipt);
        mRequest = (CheckBox) findViewById(R.id.switchReceiptRequest);
        mResponse = (CheckBox) findViewById(R.id.switchReceiptResponse);
    }

    @Override
    protected void initDatas() {
        YiUserInfo userInfo = YiUserInfo.getUserInfo(this);
        if (null != userInfo) {
            // If the listeners were already installed, these setChecked calls would fire
            // onCheckedChanged and write the same values back.
            mReceipt.setChecked(userInfo.isToResponse());
            mRequest.setChecked(userInfo.isToResponseNewsOut());
            mResponse.setChecked(userInfo.isToResponseNewsIn());
        }
    }

    @Override
    protected void installListeners() {
        mReceipt.setOnCheckedChangeListener(this);
        mRequest.setOnCheckedChangeListener(this);
        mResponse.setOnCheckedChangeListener(this);
    }

    @Override
    protected void uninstallListeners() {
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        YiUserInfo userInfo = YiUserInfo.getUserInfo(this);
        // With no stored user info the toggle is ignored, so the box stays changed but nothing is
        // saved or sent to the SDK.
        if (null == userInfo) {
            return;
        }
        if (button == mReceipt) {
            userInfo.setToResponse(isChecked);
            YiIMSDK.getInstance().setMessageReceipt(isChecked);
        } else if (button == mRequest) {
            userInfo.setToResponseNewsOut(isChecked);
            YiIMSDK.getInstance().setMessageReceiptRequest(isChecked);
        } else {
            userInfo.setToResponseNewsIn(isChecked);
            YiIMSDK.getInstance().setMessageReceiptResponse(isChecked);
        }
        // Persisting after every change means each switch is saved on its own, with no separate
        // save step.
        userInfo.persist(this);
    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {
    }

    @Override
    public void handleMessage_(Message msg) {
    }
}
