/*
 * Shows nearby rooms from YiIMSDK.requestNearBy in pages of PAGE_SIZE, driven by location updates.
 * onStart calls requestLBS, which restarts location and schedules a 5-second timeout message. When
 * the LBS_UPDATE broadcast arrives, the receiver sends the position to the SDK on a worker thread
 * and cancels the timeout. It then resets mOffset and mList and calls updateList, which fetches
 * the first page and builds the adapter. Pull-up appends the next page and pull-down forces a new
 * location request. All mList changes happen inside runnables posted to getHandler().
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

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.util.YiParamsExt;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drasatec.R;
import com.drasatec.old.adapter.NearByAdapter;
import com.drasatec.old.ui.MyApp;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.old.ui.friend.UserInfoActivity;
import com.drasatec.old.ui.room.RoomInfoActivity;
import com.drasatec.old.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ActGroups extends CustomTitleActivity {

    /**
     * Timeout message: if no location broadcast arrives within 5000 ms, the refresh indicator is
     * stopped anyway.
     */
    private static final int MSG_CANCEL_LBS = 1;
    private static final int PAGE_SIZE = 10;

    private PullToRefreshListView pLV;
    private View vLoad;
    private View loadBar;
    private View loadText;
    private NearByAdapter mAdapter;
    /**
     * Offset of the last requested page. It is reset to 0 on each location update and grows by
     * PAGE_SIZE per pull-up.
     */
    private int mOffset;
    private List<YiParamsExt> mList = new ArrayList<YiParamsExt>();
    private NativeReceiver mReceiver;

    @Override
    public void handleMessage_(Message msg) {
        switch (msg.what) {
            // Timeout reached, so the spinner stops and the empty-state view is shown if the list
            // is still empty.
            case MSG_CANCEL_LBS:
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
        pLV = (PullToRefreshListView) findViewById(R.id.nearbyLV);
        vLoad = findViewById(R.id.nearbyLoading);
        loadBar = findViewById(R.id.loadBar);
        loadText = findViewById(R.id.loadText);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Not forced, so returning to the activity with rooms already listed starts no new
        // location request.
        requestLBS(false);
    }

    @Override
    protected void installListeners() {
        pLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestLBS(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset is advanced before the request and copied into a final local for the
                // thread. For example, from 0 the first pull-up asks for offset 10.
                mOffset+=PAGE_SIZE;
                final int offset = mOffset;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        final List<YiParamsExt> temp = YiIMSDK.getInstance().requestNearBy(MyApp.mLng, MyApp.mLat, "room", String.valueOf(PAGE_SIZE), String.valueOf(offset));
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                // An empty page means no more rooms, so the offset rolls back and
                                // the next pull-up retries the same offset (10 goes back to 0).
                                if(temp.isEmpty()) mOffset-=PAGE_SIZE;
                                else mList.addAll(temp);
                                updateLoading();
                                pLV.onRefreshComplete();
                                // The adapter exists only after updateList's first fetch. Before
                                // then, appended items sit in mList only.
                                if(mAdapter!=null) mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            }
        });
        pLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the view's own adapter for this position, and a null item is
                // ignored.
                YiParamsExt p = (YiParamsExt)parent.getAdapter().getItem(position);
                if(p!=null) {
                    String jid = p.getParam("jid");
                    // A room JID opens room info and any other JID opens the user profile. Both
                    // receive the JID as the "jid" extra.
                    if (StringUtils.isRoomJid(jid)) {
                        Intent intent = new Intent(ActGroups.this, RoomInfoActivity.class);
                        intent.putExtra("jid", jid);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(ActGroups.this,UserInfoActivity.class);
                        intent.putExtra("jid",jid);
                        startActivity(intent);
                    }
                }
            }
        });
        mReceiver = new NativeReceiver();
        // Paired with unregisterReceiver in uninstallListeners.
        registerReceiver(mReceiver,new IntentFilter("com.syrotra.yiim.LBS_UPDATE"));
    }

    @Override
    protected void uninstallListeners() {
        unregisterReceiver(mReceiver);
    }

    protected void requestLBS(boolean force){
        // A forced request always relocates. Otherwise relocation happens only when no rooms are
        // listed yet.
        if(force || mList.size()<1) {
            ((MyApp) getApplication()).baiduLocation.stop();
            ((MyApp) getApplication()).baiduLocation.start();
            // Any pending timeout is removed before a new one is scheduled, so repeated requests
            // leave exactly one 5000 ms timeout queued.
            getHandler().removeMessages(MSG_CANCEL_LBS);
            getHandler().sendEmptyMessageDelayed(MSG_CANCEL_LBS, 5000);
        }
    }

    private void updateLoading(){
        if(mList.size()>0)  vLoad.setVisibility(View.GONE);
        else{
            vLoad.setVisibility(View.VISIBLE);
            loadBar.setVisibility(View.GONE);
            loadText.setVisibility(View.VISIBLE);
        }
    }

    protected void updateList(){
        // The empty-list path fetches a page at the current mOffset (0 after a location update)
        // and creates a fresh adapter over mList. A non-empty list is only redrawn.
        if(mList==null || mList.size()<1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //重新生成list
                    final List<YiParamsExt> temp = YiIMSDK.getInstance().requestNearBy(MyApp.mLng, MyApp.mLat, "room", String.valueOf(PAGE_SIZE), String.valueOf(mOffset));
                    getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            mList.addAll(temp);
                            mAdapter = new NearByAdapter(ActGroups.this, mList, getHandler());
                            pLV.setAdapter(mAdapter);
                            updateLoading();
                            pLV.onRefreshComplete();
                        }
                    });
                }
            }).start();
        }else{
            if(mAdapter!=null) mAdapter.notifyDataSetChanged();
            updateLoading();
            pLV.onRefreshComplete();
        }
    }

    private class NativeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    YiIMSDK.getInstance().updateAllLBS(MyApp.mLng, MyApp.mLat);
                    // The timeout is cancelled once the SDK update returns, so it cannot end the
                    // refresh that follows.
                    getHandler().removeMessages(MSG_CANCEL_LBS);

                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Resetting here makes updateList take its empty-list branch and fetch
                            // the first page again.
                            mOffset = 0;
                            mList.clear();
                            if(mAdapter!=null) {
                                mAdapter.notifyDataSetChanged();
                                updateLoading();
                            }
                            updateList();
                        }
                    });
                }
            }).start();
        }
    }
}
