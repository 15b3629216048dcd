/*
 * Group-chat list screen. A RunToGetQuan job is given this activity's handler and the shared
 * friendList, and is posted once from initViews and again on each MSG_UPDATE, which onStart
 * schedules 200 ms after the activity starts. On MSG_UPDATE_LIST, handleMessage_ refills the
 * adapter from friendList and attaches it to the list. Rows show each Friend's getMessage text as
 * the group name, and tapping a row opens ActChat with that Friend's jid. The right title-bar icon
 * opens CreateRoomActivity. getGroup posts the session id and account to the server and, on code
 * 0, stores the parsed groups in groupList, then refills the adapter from friendList.
 */
package com.drasatec.old.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.drasatec.R;
import com.drasatec.old.entity.Friend;
import com.drasatec.old.entity.Group;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.runnable.RunToGetQuan;
import com.drasatec.old.ui.activity.ActChat;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.old.ui.room.CreateRoomActivity;
import com.drasatec.wzg.tools.Common;

import java.util.ArrayList;
import java.util.List;

public class ActGroup extends CustomTitleActivity {
    private ListView mLv;
    /**
     * Public message codes for handleMessage_, so code outside this class that holds the handler
     * can send them.
     */
    public static final int MSG_UPDATE_LIST = 0x01;
    public static final int MSG_UPDATE = 0x02;
    /**
     * Shared list: it is handed to RunToGetQuan, copied into the adapter on refresh, and indexed
     * by row position on item click.
     */
    private List<Friend> friendList = new ArrayList<Friend>();
    private List<Group> groupList = new ArrayList<Group>();
    private QuickAdapter<Friend> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_act_group);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void initViews() {
        // Posts a first load before mAdapter and mLv are assigned below.
        getHandler().post(new RunToGetQuan(ActGroup.this, getHandler(), friendList));
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitleBarRightImageBtnSrc(R.drawable.add);
        setTitle("群聊");


        mAdapter = new QuickAdapter<Friend>(ActGroup.this, R.layout.item_group) {
            @Override
            protected void convert(BaseAdapterHelper helper, Friend item) {
                ImageView imgv = helper.getView(R.id.iv_group_icon);
                helper.setText(R.id.groupname, item.getMessage());
            }
        };
        mLv = (ListView) findViewById(R.id.grouplist);


        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes friendList directly, which matches the rows because the
                // adapter is filled by replaceAll(friendList).
                Friend f = friendList.get(position);
                Intent i = new Intent(ActGroup.this, ActChat.class);

                i.putExtra("to", f.getJid());
                startActivity(i);
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Removing any pending MSG_UPDATE first keeps at most one queued, so two starts within 200
        // ms lead to one reload.
        getHandler().removeMessages(MSG_UPDATE);
        getHandler().sendEmptyMessageDelayed(MSG_UPDATE, 200);
    }


    @Override
    public void onTitleBarRightImgClick(View view) {
        startActivity(new Intent(ActGroup.this, CreateRoomActivity.class));
    }

    @Override
    protected void installListeners() {

    }


    @Override
    protected void uninstallListeners() {

    }

    @Override
    protected void onUIXmppResponse(YiXmppResult iq) {

    }

    @Override
    public void handleMessage_(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE:
                updateList();
                break;
            case MSG_UPDATE_LIST:
                // The adapter is refilled and then set on the list again on every update.
                mAdapter.replaceAll(friendList);
                mLv.setAdapter(mAdapter);
                break;
        }
    }

    private void updateList() {
        getHandler().post(new RunToGetQuan(ActGroup.this, getHandler(), friendList));
    }

    public void getGroup() {
        RequestParams params = new RequestParams();
        // The request body takes the session id and the Openfire account name from the values that
        // Common stores under "sessionId" and "xusername".
        params.addBodyParameter("sessionId", Common.getValue("sessionId"));
        params.addBodyParameter("openfireaccount", Common.getValue("xusername"));
        Common.postRequest(params, "http://203.0.113.10:8080/moblie/getGroupByuserId.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(ActGroup.this, result);
                // Only code 0 changes anything; other codes and an HTTP failure (onFailure is
                // empty) leave both lists and the list view as they were.
                if (jsonObjectUtils.code == 0) {
                    // The parsed groups replace groupList, but the rows that follow are still
                    // built from friendList.
                    groupList = JSON.parseArray(jsonObjectUtils.data, Group.class);
                    mAdapter.replaceAll(friendList);
                    mLv.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });

    }
}
