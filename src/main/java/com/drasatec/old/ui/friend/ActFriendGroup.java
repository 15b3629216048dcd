/*
 * Lists the roster group names from the SDK and prefills the edit box with the "groupName" extra.
 * Tapping a name copies it into the box. The right title button creates the typed group when it is
 * not empty, moves the "jid" friend into it and closes the screen.
 */
package com.drasatec.old.ui.friend;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.provider.YiGroupColumns;
import com.drasatec.R;
import com.drasatec.old.ui.base.CustomTitleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the friend in the "jid" extra to a roster group picked from the list or typed in.
 */
public class ActFriendGroup extends CustomTitleActivity {
    private EditText mEdit;
    private ListView mListView;
    private String mJid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_friend_group);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setTitle("设置分组");
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitleBarRightBtnText("保存");
        mEdit = (EditText) findViewById(R.id.inputEdit);
        mListView = (ListView) findViewById(R.id.grouplist);
    }

    @Override
    protected void initDatas() {
        mJid = getIntent().getStringExtra("jid");
        // When the extra is missing, setText gets null and the box starts empty.
        mEdit.setText(getIntent().getStringExtra("groupName"));
        List<String> groups = new ArrayList<String>();
        Cursor c = YiIMSDK.getInstance().getRosterGroups();
        // A null cursor leaves the list empty, so only typed names can be used.
        while (c != null && c.moveToNext()) {
            groups.add(c.getString(c.getColumnIndex(YiGroupColumns.NAME)));
        }
        if (c != null) {
            c.close();
        }
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, groups));
    }

    @Override
    protected void installListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only fills the box; nothing changes until the save button is pressed.
                mEdit.setText((String) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    public void onTitleBarRightBtnClick(View v) {
        // Trimmed, so input made only of spaces counts as empty.
        String group = mEdit.getText().toString().trim();
        if (!isEmpty(group)) {
            // addGroup is skipped for an empty name, but moveFriend below still runs and receives
            // the empty string.
            YiIMSDK.getInstance().addGroup(group);
        }
        YiIMSDK.getInstance().moveFriend(mJid, group);
        finish();
    }

    @Override
    protected void uninstallListeners() {
    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {
    }
}
