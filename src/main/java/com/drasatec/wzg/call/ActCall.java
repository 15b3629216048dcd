/*
 * Shows the outgoing-call screen, filling its number and name views from the static call fields in
 * Common, optionally starting MusicService when the user's settings ask for a ring, and asking the
 * SDK to place the call when the "way" extra is "1". The screen closes when the hang-up view is
 * tapped, when a phone-state broadcast reports RINGING, or 50 seconds after it opens. onDestroy
 * stops the music if it was started, unregisters the receiver, stamps the end time and posts both
 * timestamps to the server. It then clears the shared Common call fields so the next call starts
 * from empty values.
 */
package com.drasatec.wzg.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lzy.sdk.CommonResult;
import com.lzy.sdk.OnDataArrivedListener;
import com.lzy.sdk.SDKUtils;
import com.drasatec.R;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.wzg.AppUtils;
import com.drasatec.wzg.tools.Common;
import com.drasatec.wzg.tools.FileUtil;
import com.drasatec.wzg.tools.Log;

/**
 * 拨打电话中
 *
 */

public class ActCall extends Activity {
	final String TAG = ActCall.class.getName();
	private BroadcastReceiver callReceiver;
	private ImageView ivAds;
	private TextView tv_no_voice,tv_voice;
	private ImageView callLoading1,callLoading2;
	/**
	 * Wall-clock milliseconds, set in onCreate and onDestroy and sent as decimal strings by
	 * postTime.
	 */
	private long endttime,starttime;
	/**
	 * Decided once in onCreate; onDestroy tests the same flag, so stopService only runs when
	 * startService did.
	 */
	private boolean playMusic;
	/**
	 * Holds the "way" extra; only the value "1" makes requestCall contact the SDK.
	 */
	private String way,iSubmitRequest;
	private FileUtil fileUtil;
	private static String	crid;
	private View	v_wating_call,v_f_calling;
	boolean isshow = true;
	int mCount = 3;
	final int		WTAT_TIMING = 0;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_call);
		starttime = System.currentTimeMillis();
		v_wating_call = findViewById(R.id.f_wating_call);
		v_f_calling = findViewById(R.id.f_calling);
		tv_no_voice = (TextView)findViewById(R.id.no_voice);
		tv_voice =(TextView) findViewById(R.id.voice);
		fileUtil = new FileUtil();

		YiUserInfo info = YiUserInfo.getUserInfo(this);
		// With no stored user info the ring plays by default.
		playMusic = info == null || info.isRingOnCall();
		if(playMusic){
		startService(new Intent(this, MusicService.class));
		}

		Intent intent = getIntent();
		if (intent != null) {
			way = intent.getStringExtra("way");
			String phone = intent.getStringExtra("phone");
			Log.i(TAG, "phone1 = " + phone);

			// Used when the screen is opened with a tel: URI instead of a "phone" extra, e.g.
			// "tel:10086" becomes "10086"; only this branch writes Common.callNumber, while a
			// "phone" extra is just logged.
			if (phone == null && intent.getData() != null) {
				phone = intent.getData().toString();
				if (phone != null) {
					phone = phone.replace("tel:", "");
					Common.callNumber = phone;
					Log.i(TAG, "phone2 = " + phone);
				}
			}
		}
		// Runs after the URI branch so the views and the SDK call see the number it stored.
		initView();
	}

	@Override
	protected void onDestroy() {
		mCount = -1;
		super.onDestroy();

		if(playMusic){
			stopService(new Intent(this, MusicService.class));
		}

		if (callReceiver != null) {
			unregisterReceiver(callReceiver);
		}
		// Taken before postTime so the report spans from onCreate to destruction.
		endttime = System.currentTimeMillis();
		postTime(this);
		// Cleared only after postTime, which has already read Common.callNumber into its request
		// parameters.
		Common.callName = null;
		Common.callNumber = null;
		Common.callAera = null;
	}

	/**
	 * Fills both number and both name views with the same Common values, then wires the hang-up
	 * click, the phone-state receiver and the 50-second timer before requesting the call.
	 */
	private void initView() {

		TextView tv_phone = (TextView) findViewById(R.id.phone);
		TextView tv_phone2 = (TextView) findViewById(R.id.phone2);
		TextView tv_name = (TextView) findViewById(R.id.name);
		TextView tv_name2 = (TextView) findViewById(R.id.name2);

		tv_phone.setText(Common.callNumber);
		tv_phone2.setText(Common.callNumber);

		tv_name.setText(Common.callName);
		tv_name2.setText(Common.callName);

		findViewById(R.id.hangUp).setOnClickListener(new View.OnClickListener()
		{

			@Override public void onClick(View v)
			{
				finish();
			}
		});

		callReceiver = new BroadcastReceiver()
		{
			@Override public void onReceive(Context context, Intent intent) {
				String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

				// Only RINGING closes the screen; other states leave it open.
				if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
					finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(callReceiver, filter);
		
		// 50秒后自动关闭本页面
		new Handler().postDelayed(new Runnable()
		{
	           public void run() {
	        	   mCount = -1;
	        	   finish();
	           }
	    }, 50000);


		// Called last, so the receiver and timer are already in place when the request goes out.
		requestCall();
	}

	/**
	 * For any "way" other than "1" nothing is requested; for "1", result code "2000" counts as
	 * success, any other code shows the server's msg, and a null result or a failure shows a
	 * generic toast.
	 */
	private void requestCall()
	{
		if ("1".equals(way))
		{
			SDKUtils.call(Common.getUsername(), Common.callNumber,
					new OnDataArrivedListener<CommonResult>() {

						@Override public void onFailure(Throwable error,
								String content) {
							Common.showToast(ActCall.this, "请求失败！");
						}

						@Override public void onDataArrived(CommonResult data) {

							if (data != null) {
								if (!data.code.equals("2000")) {
									Common.showToast(ActCall.this, data.msg);

								}

							} else {
								Common.showToast(ActCall.this, "请求失败！");
							}
						}
					});
		}
	}

	private void startAnimation() {
		Animation operatingAnim1 = AnimationUtils.loadAnimation(this, R.anim.roate_call_load1);
		callLoading1.startAnimation(operatingAnim1);
		Animation operatingAnim2 = AnimationUtils.loadAnimation(this, R.anim.roate_call_load2);
		callLoading2.startAnimation(operatingAnim2);
	}


	/**
	 * 插入电话记录
	 *
	 * @param number 拨打的号码
	 * */
	public static void insertCallLog(Context context, String number, String name) {
		// Adds an outgoing entry stamped with the current time, zero duration and marked new; the
		// cached name is set only when name is non-empty, and any exception, such as a missing
		// call-log permission, is printed and swallowed.
		try {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.NUMBER, number);// 电话号码
			values.put(CallLog.Calls.DATE, System.currentTimeMillis());// 插入拨打时间
			values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);// 拨打类型
			values.put(CallLog.Calls.DURATION, 0);// 通话时长
			values.put(CallLog.Calls.NEW, 1);// 新的:1,已看过：0
			values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
			values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
			if(!AppUtils.isEmpty(name))
				values.put(CallLog.Calls.CACHED_NAME, name);

			context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 /**
	  * 上报通话时间
	  */


    public void postTime(final Context context){
        // Sends the session id, platform, called number, the stored crid and both timestamps; e.g.
        // starttime 1700 is sent as "1700".
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", Common.getValue("sessionId"));
        params.addBodyParameter("appSystem","android");
        params.addBodyParameter("to_phone",Common.callNumber);
        params.addBodyParameter("crid",Common.getValue("crid"));
        params.addBodyParameter("starttime",""+starttime);
        params.addBodyParameter("endttime",""+endttime);
        Common.postRequest(params, "http://203.0.113.10:8080/moblie/markCallRecordTime.do",new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObjectUtils objectUtils = JSONObjectUtils.getData(context,responseInfo.result);
                if(objectUtils.code == 0){

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }
}
