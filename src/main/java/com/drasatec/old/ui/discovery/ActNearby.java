/*
 * Lists nearby users fetched over HTTP after each location update. requestLBS restarts location
 * and schedules a 5-second timeout. The LBS_UPDATE broadcast clears data and calls updateList.
 * That method posts the session id and current coordinates; a response with code 0 is parsed into
 * FriendDetail items that replace the adapter rows. Pull-down forces relocation. Pull-up repeats
 * the same request, so it refreshes the rows rather than paging. A tap opens the profile for a JID
 * built from the item's account and the SDK server name.
 */
package com.drasatec.old.ui.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.drasatec.R;
import com.drasatec.old.entity.FriendDetail;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.ui.MyApp;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.old.ui.friend.UserInfoActivity;
import com.drasatec.wzg.tools.Common;

import java.util.ArrayList;
import java.util.List;

public class ActNearby extends CustomTitleActivity {

    private static final int WHAT_CANCEL_LBS = 1;
    private static final int PAGE_SIZE = 10;

    private PullToRefreshListView pLV;
    private View vLoadWrapper;
    private View vLoadBar;
    private View vLoadText;
    private QuickAdapter<FriendDetail> mAdapter;
    private int mLimit;
    private int totalSize;
    private NativeReceiver mNativeReceiver;


    /**
     * Replaced wholesale by each successful response. The click handler and updateLoading read
     * this list rather than the adapter.
     */
    private List<FriendDetail> data = new ArrayList<>();

    @Override
    public void handleMessage_(Message msg) {
        switch (msg.what) {
            case WHAT_CANCEL_LBS:
                updateLoading();
                pLV.onRefreshComplete();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_nearby);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onUIXmppResponse(YiXmppResult result) {
    }

    @Override
    protected void initViews() {

        // Each row's photo URL is a fixed server address followed by item.head_photo. Name and
        // distance are shown as received.
        mAdapter = new QuickAdapter<FriendDetail>(this, R.layout.item_nearby_friend) {
            @Override
            protected void convert(BaseAdapterHelper helper, FriendDetail item) {
                helper.setImageUrl(R.id.head_photo,"http://203.0.113.1:8080"+item.head_photo);
                helper.setText(R.id.name, item.username);
                helper.setText(R.id.distance, item.distance);
            }
        };

        pLV = (PullToRefreshListView) findViewById(R.id.nearbyLV);
        vLoadWrapper = findViewById(R.id.nearbyLoading);
        vLoadBar = findViewById(R.id.loadBar);
        vLoadText = findViewById(R.id.loadText);

        setTitleBarLeftImageBtnSrc(R.drawable.back);

        pLV.setAdapter(mAdapter);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        requestLBS(false);
    }

    @Override
    protected void installListeners() {
        /**
         * 下拉刷新，上啦加载
         */
        pLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestLBS(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sends the same request as a location update, so the rows are replaced, not
                // extended.
                updateList();
            }
        });
        /**
         * 列表中条目点击事件
         */
        pLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from this pull-to-refresh list count its header row, so one is
                // subtracted. For example, the first user at position 1 maps to data index 0.
                FriendDetail friendDetail = data.get(position - 1);
                Intent intent = new Intent(ActNearby.this, UserInfoActivity.class);
                // The JID is formed as openfireaccount + "@" + the SDK's server name.
                intent.putExtra("jid", friendDetail.openfireaccount + "@" + YiIMSDK.getInstance().getServerName());
                startActivity(intent);
            }
        });

        //注册广播 用于接收定位更新
        mNativeReceiver = new NativeReceiver();
        registerReceiver(mNativeReceiver, new IntentFilter("com.syrotra.yiim.LBS_UPDATE"));
    }

    @Override
    protected void uninstallListeners() {
        unregisterReceiver(mNativeReceiver);
    }

    /**
     * 重新定位，force为true时不论是否已有数据
     * @param force
     */
    protected void requestLBS(boolean force) {
        // Relocation happens on a forced request or when no users are listed yet.
        if (force || data.isEmpty()) {
            ((MyApp) getApplication()).baiduLocation.stop();
            //开启定位服务
            ((MyApp) getApplication()).baiduLocation.start();
            // Clears any pending timeout so only one 5000 ms timeout is ever queued.
            getHandler().removeMessages(WHAT_CANCEL_LBS);
            getHandler().sendEmptyMessageDelayed(WHAT_CANCEL_LBS, 5000);
        }
    }

    private void updateLoading() {
        if (data.size() > 0) {
            vLoadWrapper.setVisibility(View.GONE);
        } else {
            vLoadWrapper.setVisibility(View.VISIBLE);
            vLoadBar.setVisibility(View.GONE);
            vLoadText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新界面
     */
    protected void updateList() {

        RequestParams params = new RequestParams();
        // The body carries the stored session id, the current MyApp coordinates as strings, and a
        // fixed "near" flag.
        params.addBodyParameter("sessionId", Common.getValue("sessionId"));
        params.addBodyParameter("lat", MyApp.mLat+"");
        params.addBodyParameter("lng", MyApp.mLng+"");
        params.addBodyParameter("near", "near");
        Common.postRequest(params, "http://203.0.113.1:8080/moblie/updateUserLatAndLng.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(ActNearby.this, responseInfo.result);

                //返回值为0，表示成功
                if (jsonObjectUtils.code == 0) {
                    // parseArray returns a new list, so data now refers to it, and replaceAll
                    // swaps the adapter's rows for the same items.
                    data =  JSON.parseArray(jsonObjectUtils.data,FriendDetail.class);
                    mAdapter.replaceAll(data);
                    mAdapter.notifyDataSetChanged();
                    updateLoading();
                }
                pLV.onRefreshComplete();
            }
            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure only the spinner stops; the current rows stay.
                pLV.onRefreshComplete();
            }
        });

    }

    /**
     * 自定义的Broadcast 接收值
     */
    class NativeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
             // Emptying data means a later onStart's requestLBS(false) relocates again if this
             // request does not refill the list.
             data.clear();
             mLimit = PAGE_SIZE;
             totalSize = 0;
             updateList();
        }
    }
}
