/*
 * Shows server search results for the keyword passed in the "key" extra. onCreate builds the row
 * adapter and calls initData, which posts the session id and keyword to the user lookup endpoint.
 * On a zero result code it parses the data array into mDatas and shows it. A tap opens
 * UserInfoActivity with the account turned into a full jid, using the server name read in
 * initViews.
 */
package com.drasatec.old.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.picasso.Picasso;
import com.drasatec.R;
import com.drasatec.old.entity.FriendDetail;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.old.ui.friend.UserInfoActivity;
import com.drasatec.wzg.AppUtils;
import com.drasatec.wzg.tools.Common;

import java.util.ArrayList;
import java.util.List;

public class ActSearchResult extends CustomTitleActivity{
    private String key;
    private ListView listView;
    private List<FriendDetail> mDatas;
    QuickAdapter<FriendDetail> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // listView and mDatas are assigned only in initViews and initDatas, so both must have run
        // before a reply or a tap arrives.
        setContentView(R.layout.activity_act_search_result);
        super.onCreate(savedInstanceState);
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitleBarLeftBtnText(null);
        key = getIntent().getStringExtra("key");
        setTitle("搜索结果");
        mAdapter=new QuickAdapter<FriendDetail>(ActSearchResult.this,R.layout.item_contact) {
            @Override
            protected void convert(BaseAdapterHelper helper, FriendDetail item) {
                helper.setVisible(R.id.contactAlpha, false);
                // The name falls back from username to friend_nick to openfireaccount, skipping
                // null or empty values. An empty username with friend_nick "Bob" shows Bob.
                helper.setText(R.id.contactName, !TextUtils.isEmpty(item.username)?item.username:!TextUtils.isEmpty(item.friend_nick)?item.friend_nick:item.openfireaccount);
                ImageView imageView = helper.getView(R.id.contactPhoto);
                // head_photo is a server path appended to the host. The default head image is
                // shown while loading and also when loading fails.
                Picasso.with(ActSearchResult.this).load("http://203.0.113.10:8080"+item.head_photo).error(R.drawable.moren_contact_head).placeholder(
                        R.drawable.moren_contact_head).into(imageView);
            }
        };
        initData();

    }

    public void initData(){
        RequestParams params = new RequestParams();
        // The stored session id and type "new" are sent with the keyword. A failed request is
        // ignored, and the list shows nothing.
        params.addBodyParameter("sessionId", Common.getValue("sessionId"));
        params.addBodyParameter("value",key);
        params.addBodyParameter("type","new");
        Common.postRequest(params, "http://203.0.113.10:8080/moblie/findUser.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(ActSearchResult.this, responseInfo.result);
                if (jsonObjectUtils.code==0){
                    // mDatas is replaced with the parsed list, and the adapter is filled from that
                    // same list, so click positions line up with it.
                    mDatas = JSON.parseArray(jsonObjectUtils.data,FriendDetail.class);
                    mAdapter.replaceAll(mDatas);
                    listView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    private class NoDataRunnable implements Runnable
    {
        @Override
        public void run()
        {
            AppUtils.log("__________________________ NoDataRunnable.run()");
            // Empties the current results and asks the adapter to redraw.
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViews() {
        // Read once here and reused for every click.
        final String servername = YiIMSDK.getInstance().getServerName();
        listView = (ListView) findViewById(R.id.search_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendDetail model = mDatas.get(position);
                if (model != null){
                    Intent intent = new Intent(ActSearchResult.this, UserInfoActivity.class);
                    // The account is joined to the server name with "@": account "alice" on server
                    // "chat" gives "alice@chat".
                    intent.putExtra("jid", model.openfireaccount + "@" + servername);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void initDatas() {
        // Starts as an empty list, so mDatas exists before any reply arrives.
        mDatas = new ArrayList<>();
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
    public void handleMessage_(Message message) {

    }
}
