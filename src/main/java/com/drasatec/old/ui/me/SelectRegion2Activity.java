/*
 * Second step of region picking: it takes a province id and name from the launching intent,
 * fetches that province's cities from the server and lists them. Tapping a city writes "province
 * city" into the current user's vCard. Only after the vCard store succeeds is the choice uploaded,
 * the province name and id saved as the last selection, and every registered activity closed. The
 * vCard is created and loaded in initDatas, and a tap uses that object; the load callbacks only
 * post a message to the handler.
 */
package com.drasatec.old.ui.me;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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

public class SelectRegion2Activity extends CustomTitleActivity implements
		YiXmppVCard.YiXmppVCardListener {

	private static final int MSG_LOAD_VCARD_COMPELETE = 1;
	private List<Region> regionList = new ArrayList<Region>();
	private TextView tv_location;
	private ListView listView;
	private QuickAdapter<Region> mAdapter;
	/**
	 * Province id from the "privinceid" intent extra; it is sent as provinceid in the city query
	 * and saved as selected_id once a city is stored.
	 */
	private String privinceid;
	private YiXmppVCard mVCard;
	/**
	 * Province name from the intent; it is joined with one space before the city name to form the
	 * stored area text.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_region);
		super.onCreate(savedInstanceState);
		setTitleBarLeftImageBtnSrc(R.drawable.back);
		privinceid = getIntent().getStringExtra("privinceid");
		name = getIntent().getStringExtra("name");
		// Registered with MyApp so that delAllActivity after a successful save also closes this
		// screen and the province screen that opened it.
		MyApp.putActivity(this);
		getCity();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void handleMessage_(Message msg) {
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
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Region region = regionList.get(position);
				// Example: name "A" and city "B" give the province field "A B"; only the local
				// vCard object changes until store reports success.
				mVCard.setProvince(name + " " + region.region_name);
				mVCard.store(new YiXmppVCard.YiXmppVCardListener() {
					@Override
					public void onSuccess(YiXmppVCard vCard) {
						Common.upload("area", name+" "+region.region_name);
						Common.setValue("selected_province", name);
						Common.setValue("selected_id", privinceid);
						MyApp.delAllActivity();
					}
					@Override
					public void onFailed() {
						showMsgDialog(getString(R.string.str_save_region_failed));
					}
				});
			}
		});
	}

	@Override
	protected void initDatas() {
		mVCard = new YiXmppVCard();
		mVCard.load(this, YiIMSDK.getInstance().getCurrentUserJid(), false, true, this);
	}

	private void getCity(){
		RequestParams params=new RequestParams();
		params.addBodyParameter("sessionId",Common.getValue("sessionId"));
		params.addBodyParameter("provinceid",privinceid);
		Common.postRequest(params, "http://203.0.113.1:8080/moblie/getAllCitiesByProvince.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObjectUtils jsonutils=JSONObjectUtils.getData(SelectRegion2Activity.this,responseInfo.result);
				// Only code 0 replaces the list; any other code or a network failure leaves the
				// previous list, which starts empty, on screen.
				if(jsonutils.code==0){
					// regionList is reassigned, not just the adapter, because item clicks index
					// into regionList by position, so both must hold the same items in the same
					// order.
					regionList = JSON.parseArray(jsonutils.data, Region.class);
					mAdapter.replaceAll(regionList);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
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
	public void onSuccess(YiXmppVCard vCard) {
		getHandler().sendEmptyMessage(MSG_LOAD_VCARD_COMPELETE);
	}

	@Override
	public void onFailed() {
		getHandler().sendEmptyMessage(MSG_LOAD_VCARD_COMPELETE);
	}

}
