/*
 * Top-up screen for the "uid" extra. The submit button takes the amount from the tag of the
 * checked radio button, shows a progress dialog and calls PayService.pay. The listener closes the
 * dialog, then either shows a toast and finishes or shows the service's message in a dialog.
 */
package com.drasatec.old.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;

import com.drasatec.R;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.pay.PayService;
import com.syrotra.yiim.sdk.api.YiXmppResult;

/**
 * 闪充：选择金额后在线支付（支付服务总是答复未支付）
 */
public class PayActivity extends CustomTitleActivity {
    private RadioGroup rgAmount;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_pay);
        super.onCreate(savedInstanceState);
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitle("闪充");
        uid = getIntent().getStringExtra("uid");
    }

    @Override
    protected void initViews() {
        rgAmount = (RadioGroup) findViewById(R.id.pay_amount);
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void installListeners() {
        findViewById(R.id.pay_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById(-1)
                // returns null, which is handled here.
                View checked = findViewById(rgAmount.getCheckedRadioButtonId());
                if (checked == null) {
                    showToast("请选择充值金额");
                    return;
                }
                showProgressDialog("正在支付...");
                // Each amount button must carry a string tag holding an integer; for example a tag
                // of "50" is passed as 50.
                PayService.pay(uid, Integer.parseInt((String) checked.getTag()), new PayService.PayListener() {
                    @Override
                    public void onResult(boolean paid, String msg) {
                        // Closed on both outcomes, so the dialog never stays up after a result.
                        cancelProgressDialog();
                        if (paid) {
                            showToast("充值成功");
                            finish();
                        } else {
                            showMsgDialog(msg);
                        }
                    }
                });
            }
        });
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
}
