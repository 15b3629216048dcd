/*
 * First step of region picking: it shows a list of provinces fetched from the server, under a
 * header with the device's located province and city and, if one was saved before, the last
 * selected province. Choosing the located place stores it straight into the user's vCard. Choosing
 * a province or the saved one opens SelectRegion2Activity to pick a city there. The location text
 * comes from values held by Common and is rewritten whenever an LBS_UPDATE broadcast arrives.
 * onStart restarts the location client each time the screen becomes visible.
 */
package com.drasatec.old.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.drasatec.R;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.entity.Region;
import com.drasatec.old.ui.MyApp;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.wzg.tools.Common;

import java.util.ArrayList;
import java.util.List;

public class SelectRegionActivity extends CustomTitleActivity implements
        YiXmppVCard.YiXmppVCardListener {
    private TextView tv_location;
    private ListView listView;
    private QuickAdapter<Region> mAdapter;
    private LinearLayout ll_location,ll_select_city;
    private List<Region> regionList =new ArrayList<>();
    private TextView slected_city;
    private YiXmppVCard mVCard;
    private LinearLayout location_city;
    private NativeReceiver mNativeReceiver;
    private String area,privinceid;
    /**
     * Rewrites the header's location line from the stored province and city, joined by two spaces,
     * each time the location-update broadcast fires.
     */
    class NativeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            tv_location.setText(Common.getValue("province")+"  "+Common.getValue("city"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_region);
        super.onCreate(savedInstanceState);
        setTitleBarLeftImageBtnSrc(R.drawable.back);

        mNativeReceiver = new NativeReceiver();
        registerReceiver(mNativeReceiver, new IntentFilter("com.syrotra.yiim.LBS_UPDATE"));
        area=getIntent().getStringExtra("area");
        MyApp.putActivity(this);
        // The header views are assigned in initViews, so they must exist by this point; the
        // saved-province row is shown only when a non-empty selected_province is stored.
        if(!TextUtils.isEmpty(Common.getValue("selected_province"))){
            ll_select_city.setVisibility(View.VISIBLE);
            slected_city.setText(Common.getValue("selected_province"));
        }else{
            ll_select_city.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        requestLBS(false);
    }

    /**
     * The location client is stopped before it is started, so each call restarts it even if it was
     * already running.
     */
    protected void requestLBS(boolean force) {
        ((MyApp) getApplication()).baiduLocation.stop();
        ((MyApp) getApplication()).baiduLocation.start();
    }

    @Override
    protected void initViews() {
        mAdapter = new QuickAdapter<Region>(
                this, R.layout.item_slect_rea) {
            @Override
            protected void convert(BaseAdapterHelper helper, final Region item) {
                helper.setText(R.id.name,
                        item.region_name);
            }
        };

        listView = (ListView) findViewById(R.id.list);

        // The header is added with addHeaderView, so it takes list position 0 and shifts every
        // province down by one.
        View view_head = getLayoutInflater().inflate(R.layout.select_area_head_location, null);

        tv_location=(TextView)view_head.findViewById(R.id.location);
        slected_city=(TextView)view_head.findViewById(R.id.slected_city);
        location_city=(LinearLayout)view_head.findViewById(R.id.location_city);
        ll_select_city=(LinearLayout)view_head.findViewById(R.id.ll_select_city);
        ll_select_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the city list for the saved province using the stored selected_id and
                // name; selected_id is set either by storing a city or by getPrivince matching the
                // saved name.
                startActivity(new Intent(SelectRegionActivity.this,SelectRegion2Activity.class).putExtra("privinceid", Common.getValue("selected_id")).putExtra("name",Common.getValue("selected_province")));
            }
        });
        location_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored text uses two spaces between province and city, while
                // SelectRegion2Activity uses one.
                mVCard.setProvince(Common.getValue("province")+"  "+Common.getValue("city"));
                mVCard.store(new YiXmppVCard.YiXmppVCardListener() {
                    @Override
                    public void onSuccess(YiXmppVCard vCard) {
                        Common.upload("area", Common.getValue("province")+"  "+Common.getValue("city"));
                        // Only the province name is saved here, not selected_id, which is filled
                        // in later by getPrivince's name match.
                        Common.setValue("selected_province", Common.getValue("province"));
                        MyApp.delAllActivity();
                    }
                    @Override
                    public void onFailed() {
                        showMsgDialog(getString(R.string.str_save_region_failed));
                    }
                });

            }
        });
        ll_location = (LinearLayout) view_head.findViewById(R.id.ll_location);
        // A null province means no location has been stored yet, so a placeholder is shown until
        // the broadcast rewrites it.
        if (Common.getValue("province")==null){
            tv_location.setText("正在定位");
        }else{
            tv_location.setText(Common.getValue("province")+"  "+Common.getValue("city"));
        }
        listView.addHeaderView(view_head);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position < 1) {
                    return;
                }
                // Example: tapping the first province gives position 1, which maps to index 0 of
                // regionList; after a successful fetch, the list and the adapter hold the same
                // items.
                final Region region = regionList.get(position-1);
                // region_id is turned into a string by concatenation because SelectRegion2Activity
                // reads the extra as a String.
                startActivity(new Intent(SelectRegionActivity.this,SelectRegion2Activity.class).putExtra("privinceid",""+region.region_id).putExtra("name",region.region_name));
            }
        });
    }

    @Override
    protected void initDatas() {
        // Provinces are requested before the vCard load starts; both finish asynchronously, and
        // neither waits for the other.
        getPrivince();
        mVCard = new YiXmppVCard();
        mVCard.load(this, YiIMSDK.getInstance().getCurrentUserJid(), false, true, this);
    }
    public void getPrivince(){
        RequestParams params=new RequestParams();
        params.addBodyParameter("sessionId",Common.getValue("sessionId"));
        Common.postRequest(params, "http://203.0.113.1:8080/moblie/getAllProvinces.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObjectUtils jsonObjectUtils=JSONObjectUtils.getData(SelectRegionActivity.this,responseInfo.result);
                if(jsonObjectUtils.code==0){
                    regionList = JSON.parseArray(jsonObjectUtils.data, Region.class);
                    mAdapter.replaceAll(regionList);
                    mAdapter.notifyDataSetChanged();
                }
                // After a fetch, the saved province name is looked up to recover its id into
                // selected_id, stopping at the first match; if nothing matches, selected_id keeps
                // its earlier value.
                for (Region r:regionList){
                    if (Common.getValue("selected_province")!=null&&r.region_name.equals(Common.getValue("selected_province"))){
                        Common.setValue("selected_id",r.region_id+"");
                        break;
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                Common.showToast(SelectRegionActivity.this, getString(R.string.err_connecting));
            }
        });
    }

    @Override
    protected void installListeners() {
    }

    @Override
    protected void uninstallListeners() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mNativeReceiver);
    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {
    }

    @Override
    public void handleMessage_(Message msg) {
    }

    /**
     * The load result is ignored here; the loaded card is used only when the user stores the
     * located place.
     */
    @Override
    public void onSuccess(YiXmppVCard vCard) {

    }

    @Override
    public void onFailed() {

    }

}
