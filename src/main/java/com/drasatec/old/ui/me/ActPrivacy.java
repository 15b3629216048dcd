/*
 * Shows the blacklist. initDatas posts the session id and account with friend_type "3" to the
 * server, parses the JSON reply into FriendDetail items and fills a QuickAdapter-backed list. It
 * also switches the loading, spinner and no-data views to match the result. Tapping a row opens
 * BlackUserInfoActivity for that user's jid, and a RESULT_OK reply reruns initDatas to reload the
 * list.
 */
package com.drasatec.old.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.drasatec.old.ui.friend.BlackUserInfoActivity;
import com.drasatec.wzg.tools.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单
 */
public class ActPrivacy extends CustomTitleActivity {

    /**
     * This container holds both the spinner (mLoadingView) and the no-data text (mNodataView).
     * Hiding it hides both.
     */
    private View mLoadingRootView;

    private View mLoadingView;

    private View mNodataView;

    private ListView mListView;

    private List<FriendDetail> mDatas;

    /**
     * handleMessage_ matches this code but takes no action for it.
     */
    private static final int MSG_COMPLETED = 0x01;
    QuickAdapter<FriendDetail> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact_base);
        super.onCreate(savedInstanceState);

        setTitleBarLeftImageBtnSrc(R.drawable.back);

        // These calls need initViews to have assigned the three views already; otherwise they are
        // null here. The screen starts in the loading state.
        mLoadingRootView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
       mNodataView.setVisibility(View.GONE);
    }

    @Override
    public void handleMessage_(Message msg) {
        switch (msg.what) {
            case MSG_COMPLETED:
                break;
        }
    }


    @Override
    protected void onUIXmppResponse(YiXmppResult result) {

    }

    @Override
    protected void initViews() {
        adapter=new  QuickAdapter<FriendDetail>(ActPrivacy.this, R.layout.item_black) {
            @Override
            protected void convert(BaseAdapterHelper helper, FriendDetail item) {
                // Each row loads the head photo from the server base URL with item.head_photo
                // appended. The default contact head is shown until the image arrives.
                ImageView imageView = helper.getView(R.id.item_friend_head);
                Picasso.with(ActPrivacy.this)
                        .load("http://203.0.113.10:8080" + item.head_photo)
                        .placeholder(R.drawable.moren_contact_head)
                        .into(imageView);
                helper.setText(R.id.item_friend_name, item.username);
            }
        };
        mListView = (ListView)findViewById(R.id.contact_base_list);

        mLoadingRootView = findViewById(R.id.loading);
        mLoadingView = findViewById(R.id.loadBar);
       mNodataView = findViewById(R.id.loadText);

        mListView.setAdapter(adapter);
    }

    @Override
    protected void initDatas() {


        mDatas	=	new ArrayList<FriendDetail>();


        RequestParams params=new RequestParams();
        // The session id and XMPP user name are read from Common by key. friend_type "3" selects
        // the entries this screen lists.
        params.addBodyParameter("sessionId", Common.getValue("sessionId"));
        params.addBodyParameter("openfireaccount", Common.getValue("xusername"));
        params.addBodyParameter("friend_type","3");
        Common.postRequest(params,"http://203.0.113.10:8080/moblie/getfriendByuserId_type.do",new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObjectUtils result = JSONObjectUtils.getData(ActPrivacy.this,responseInfo.result);
                // A code of 0 is treated as success. Any other code shows the no-data text and
                // leaves the adapter's current rows in place.
                if(result.code==0)
                {
                    mDatas = JSON.parseArray(result.data, FriendDetail.class);
                    // Non-empty list: replace the rows and hide the whole overlay. Empty list:
                    // clear the rows and keep the overlay visible with the spinner hidden and the
                    // no-data text shown.
                    if(mDatas.size()>0)
                    {
                         adapter.replaceAll(mDatas);
                        adapter.notifyDataSetChanged();

                        mLoadingRootView.setVisibility(View.GONE);
                    }else {
                        adapter.clear();
                        mLoadingRootView.setVisibility(View.VISIBLE);
                        mLoadingView.setVisibility(View.GONE);
                        mNodataView.setVisibility(View.VISIBLE);
                    }
                }else {
                    mLoadingRootView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                    mNodataView.setVisibility(View.VISIBLE);
                }

            }
            @Override
            public void onFailure(HttpException error, String message) {

            }
        });



        // Each call to initDatas sets this listener again, replacing the previous one.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FriendDetail	model	=	adapter.getItem(position);
                if(null	!=	model){
                    Intent intent	=	new Intent(ActPrivacy.this, BlackUserInfoActivity.class);
                    // The jid is the account name, "@", and the SDK's server name. For example,
                    // account "bob" on server "srv" gives "bob@srv".
                    intent.putExtra("jid", model.openfireaccount+"@"+ YiIMSDK.getInstance().getServerName());
                    // Request code 1 is sent, but onActivityResult reloads on any RESULT_OK
                    // without checking it.
                    startActivityForResult(intent, 1);
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The reload creates a new list and reposts the request. The overlay is not reset to
            // the loading state first, so the current rows stay until the reply arrives.
            initDatas();

        }
    }

    @Override
    protected void installListeners() {

    }

    @Override
    protected void uninstallListeners() {

    }

    /**
     * These lifecycle overrides only pass through to the superclass.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
