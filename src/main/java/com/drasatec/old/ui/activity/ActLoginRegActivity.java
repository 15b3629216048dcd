/*
 * Start screen that offers registration or login. ButterKnife.inject wires the two optional
 * buttons to toregiest and tologin, each of which opens its activity, and onCreate registers the
 * screen with MyApp as ActLogin does.
 */
package com.drasatec.old.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.drasatec.R;
import com.drasatec.old.ui.MyApp;

public class ActLoginRegActivity extends Activity {

    @OnClick(R.id.toregiest)
    @Optional
    public void toregiest() {
        startActivity(new Intent(ActLoginRegActivity.this, ActRegisterActivity.class));
    }

    @OnClick(R.id.tologin)
    @Optional
    public void tologin() {
        startActivity(new Intent(ActLoginRegActivity.this, ActLogin.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_login_reg);
        // This has to follow setContentView so the buttons exist when the lookup runs.
        ButterKnife.inject(this);
        MyApp.putActivity(this);
    }
}
