/*
 * Prefills the edit box with the memo from the "jid" friend's vCard. The right title button saves
 * the trimmed text through setMemo and closes the screen.
 */
package com.drasatec.old.ui.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.drasatec.R;
import com.drasatec.old.ui.base.CustomTitleActivity;

/**
 * Edits the remark of the friend in the "jid" extra.
 */
public class SetMemoActivity extends CustomTitleActivity {
    private EditText mEdit;
    private String mJid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_input);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setTitle(getString(R.string.str_set_memo));
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitleBarRightBtnText("保存");
        mEdit = (EditText) findViewById(R.id.inputEdit);
    }

    @Override
    protected void initDatas() {
        mJid = getIntent().getStringExtra("jid");
        YiXmppVCard vCard = new YiXmppVCard();
        // No listener is passed, and getMemo is read as soon as load returns.
        vCard.load(this, mJid, false, true, null);
        mEdit.setText(vCard.getMemo());
    }

    @Override
    public void onTitleBarRightBtnClick(View v) {
        // The trimmed text is saved even when it is empty.
        YiIMSDK.getInstance().setMemo(mJid, mEdit.getText().toString().trim());
        finish();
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
}
