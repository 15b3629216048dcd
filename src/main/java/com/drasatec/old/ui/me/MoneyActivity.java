/*
 * Shows a balance handed in through the "money" extra and offers one button that opens
 * TixianActivity. The amount is read once in onCreate and prefixed with "￥". The button starts the
 * next screen and finishes this one.
 */
package com.drasatec.old.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.drasatec.R;
import com.drasatec.old.ui.base.CustomTitleActivity;

public class MoneyActivity extends CustomTitleActivity {
    private String money;
    private TextView tv_money;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_money);
        super.onCreate(savedInstanceState);
        // MyAccount passes an empty string when no account has loaded yet, which shows just "￥".
        money= getIntent().getStringExtra("money");
        tv_money= (TextView) findViewById(R.id.money);
        tv_money.setText("￥"+money);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void initViews() {
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitle("零钱");
        findViewById(R.id.tixian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MoneyActivity.this, TixianActivity.class));
                // Finishing here means going back from TixianActivity skips this screen.
                finish();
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

    @Override
    public void handleMessage_(Message msg) {

    }
}
