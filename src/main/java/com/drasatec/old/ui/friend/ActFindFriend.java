/*
 * Friend-search screen: a search button turns the typed keyword into a trimmed "key" extra for
 * ActSearchResult, and the saoyisao view opens the MipcaActivityCapture scanner screen. A search
 * with an empty field shows a message dialog instead of starting a search. The Friend list and
 * FriendAdapter are created in initDatas.
 */
package com.drasatec.old.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.drasatec.R;
import com.drasatec.old.adapter.FriendAdapter;
import com.drasatec.old.entity.Friend;
import com.drasatec.old.ui.activity.ActSearchResult;
import com.drasatec.old.ui.activity.MipcaActivityCapture;
import com.drasatec.old.ui.base.CustomTitleActivity;

import java.util.ArrayList;
import java.util.List;

public class ActFindFriend extends CustomTitleActivity {

    private FriendAdapter mAdapter;
    private List<Friend> mDatas;
    private EditText mEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so the base class's onCreate already sees this
        // content view.
        setContentView(R.layout.act_find_friend);
        super.onCreate(savedInstanceState);
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitleBarLeftBtnText(null);
    }

    @Override
    public void handleMessage_(Message msg) {



    }

    @Override
    protected void onUIXmppResponse(YiXmppResult iq) {

    }

    @Override
    protected void initViews() {

        mEditText = (EditText) findViewById(R.id.find_friend_edittext);

        findViewById(R.id.saoyisao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActFindFriend.this, MipcaActivityCapture.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initDatas() {


        mDatas = new ArrayList<Friend>();
        mAdapter = new FriendAdapter(this, mDatas, false);

    }

    @Override
    protected void installListeners() {

    }


    @Override
    protected void uninstallListeners() {

    }


    /**
     * The emptiness check looks at the raw text, while the key that is sent is trimmed; for
     * example, "  tom " is sent as "tom".
     */
    public void onSearchClick(View v) {

        if (isEmpty(mEditText.getText())) {

            showMsgDialog(R.string.empty_search_word);
        } else {
            String key = mEditText.getText().toString().trim();

            startActivity(new Intent(ActFindFriend.this, ActSearchResult.class)
                    .putExtra("key", key));
        }
    }

}
