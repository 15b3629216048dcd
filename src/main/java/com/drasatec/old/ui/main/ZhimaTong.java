/*
 * A fragment that shows a slide-in dial pad over a call-log list and turns taps into calls. On
 * start it posts the session id to fetch server call records and save them, and rereads the call
 * log on a worker thread. That worker then messages mHandler, which binds or refreshes the list
 * adapter. The keys and the list share one touch listener that slides the pad back in on a drag.
 * Key clicks open ToDialActivity with the key's text, and tapping a log entry checks the account's
 * remaining phone time on the server before confirming a call-back.
 */
package com.drasatec.old.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalvitec.support.widget.YiFragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;
import com.raizlabs.android.dbflow.runtime.transaction.process.SaveModelTransaction;
import com.drasatec.R;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.entity.Account;
import com.drasatec.old.entity.CallRecords;
import com.drasatec.old.entity.CallWay;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.ui.activity.ToDialActivity;
import com.drasatec.wzg.ContactInfo;
import com.drasatec.wzg.ContactPage;
import com.drasatec.wzg.AppUtils;
import com.drasatec.wzg.tools.Common;
import com.drasatec.wzg.view.MyDialog;
import com.drasatec.wzg.view.MyDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ZhimaTong extends YiFragment {

	/**
	 * Read in onCreateView; onStart runs after it in the fragment lifecycle, so getCallRecode
	 * always sends the stored value.
	 */
	private String sessionId;
	@Override
	public void onDestroyView() {
		AppUtils.log("_________________________ ZhimaTong.onDestroyView()");
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		AppUtils.log("_________________________ ZhimaTong.onDetach()");
		super.onDetach();
	}
	
	static final String SPLIT = " ";
	static final String COPY_SUCCESS = " 已复制到粘贴板！";
	static final String EMPTY = "";
	static final String DEFAULT_NAME = EMPTY;
	public static boolean SHOW_ADS_TEXT = false;
	static final String NUMBER_IS_INVAILD = "号码无效...";
	static final String NO_LONGER_12 = "号码不能超过12位...";
	/**
	 * Cached on the first ACTION_DOWN; static so every instance shares it, with 0 meaning not yet
	 * loaded.
	 */
	static int touchSlop;
	static final String[] CALL_WAYS = new String[] { "回拨", "直拨" };
	static final HashMap<Integer, Drawable> CALL_TYPE = new HashMap<Integer, Drawable>(3);

	static final long DURATION_ANIMATION = 300;// ms
	static Animation transFromBottom;
	static Animation transFromTop;
	static Animation transToBottom;
	static Animation transToTop;
	static Interpolator decelerate;
	static Interpolator accelerate;
	static Interpolator acceDece;

	/**
	 * Message codes for mHandler: WHAT_CALLLOG_READ rebinds the list, and REQUEST_ONRESUM rereads
	 * the log on a worker thread first.
	 */
	static final int WHAT_CALLLOG_READ = 1;
	static final int WHAT_HIDE_NUMBER = 2;
	static final int REQUEST_ONRESUM = 3;

	ViewGroup base;
	CallBack mCallBack;
	ListView mLV;// call_log
	View vDialKeys;
	View vDial;
	String phoneNumber;
	View vAds;
	ContactPage contactPage;
	ContactInfo searchResult;
	boolean keepDial;
	public interface CallBack {
		
		void onDialVisibilityChange(boolean visible);
		
		void onContactVisibilityChange(boolean visible);
	}

	/**
	 * Splits a reload in two: REQUEST_ONRESUM starts a worker that calls getLogList(true), then
	 * sends WHAT_CALLLOG_READ back so adaptLV touches the ListView from this handler rather than
	 * the worker.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_CALLLOG_READ:
				adaptLV();
				break;
			case REQUEST_ONRESUM:
				new Thread(new Runnable(){

					@Override
					public void run() {
						ContactInfo.getLogList(true);
						mHandler.sendEmptyMessage(WHAT_CALLLOG_READ);
					}
					
				}).start();
				
				break;
			}
		}
	};
	
	/**
	 * Clears the search result only when nothing has been typed into mSB.
	 */
	void onDial() {
		if (mSB.length() == 0) {
			dialClear();
		}
	}

	Context mContext;

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		mContext = act;
		AppUtils.log("_____________________ ZhimaTong.onAttach() activity=" + act);
		AppUtils.setVolumeStreamToDTMF(act);
		initAnimation(act);
		ContactInfo.init(act.getContentResolver());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views found here are used by showDial, hideDial and the listeners attached in
		// onViewCreated.
		base = (ViewGroup) inflater.inflate(R.layout.zhima_tong, null);
		mLV = (ListView) base.findViewById(R.id.lvCallLog);
		vDialKeys = base.findViewById(R.id.dialKeys);
		vDial = base.findViewById(R.id.dialWrapper);
		sessionId = Common.getValue("sessionId");
		return base;
	}

	/**
	 * Clears the typed digits and the search result only while the pad is visible.
	 */
	void afterCall() {
		if (hasDial()) {
			mSB.delete(0, mSB.length());
			searchResult = null;
		}
	}
	private List<CallRecords> recordsList=new ArrayList<CallRecords>();
	/**
	 * Posts the session id; when the reply code is 0 the data field is parsed as a CallRecords
	 * array, replaces recordsList and is saved in one model transaction.
	 */
	public void getCallRecode(){
		RequestParams params=new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		Common.postRequest(params, "http://203.0.113.1:8080/moblie/getCallRecords.do", new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(getActivity(),responseInfo.result);
				if (jsonObjectUtils.code == 0) {
					String data = jsonObjectUtils.data;
					recordsList= JSON.parseArray(data, CallRecords.class);
					new SaveModelTransaction<CallRecords>(ProcessModelInfo.withModels(recordsList)).onExecute();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}

	/**
	 * Checking hasDial first keeps a repeated call from replaying the slide on a pad already
	 * hidden.
	 */
	void hideDial() {
		if (hasDial()) {
			vDial.startAnimation(transToBottom);
			vDial.setVisibility(View.GONE);
		}
	}

	/**
	 * Same guard as hideDial: the slide-in only plays when the pad was not visible.
	 */
	public void showDial() {
		if (!hasDial()) {
			vDial.startAnimation(transFromBottom);
			vDial.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Typed-digit buffer; afterCall empties it and onDial treats length 0 as nothing typed.
	 */
	final StringBuilder mSB = new StringBuilder();
	/**
	 * mY holds the last Y; on each move it briefly becomes the delta, then resets to the current
	 * Y. Example with slop 16: down at 100, move to 120 gives +20 and shows the pad. On the list,
	 * a move from 120 to 90 gives -30 and also shows it, but on a key only downward drags count.
	 * Returning false lets clicks and list scrolling still run.
	 */
	final View.OnTouchListener TouchToHideDial = new View.OnTouchListener() {

		float mY;

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				mY = e.getY();
				if (touchSlop == 0) {
					touchSlop = ViewConfiguration.get(getActivity())
							.getScaledTouchSlop();
				}
			} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
				mY = e.getY() - mY;
				if (mY> touchSlop
						|| (mY < -touchSlop && v == mLV)) {
					showDial();
				}
				
				mY = e.getY();
			}
			return false;
		}

	};
	/**
	 * A true tagLongClick tag marks a key that was just long-pressed, so that click is swallowed
	 * and the flag reset. Otherwise it vibrates unless the user turned that off (a null user also
	 * vibrates). Each key must be a ViewGroup whose child 0 is a TextView, since that text is
	 * passed as "phone".
	 */
	final View.OnClickListener ClickToDial = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag(R.integer.tagLongClick);
			if (tag != null && (boolean) tag) {
				v.setTag(R.integer.tagLongClick, false);
				return;
			}
			YiUserInfo user=YiUserInfo.getUserInfo(mContext);
			if(user==null || user.isVibrateOnDial()){
				AppUtils.vibrate(60);
			}
			
			String n = ((TextView) ((ViewGroup) v).getChildAt(0)).getText()
					.toString();
			startActivity(new Intent(getActivity(), ToDialActivity.class).putExtra("phone", n));
			
		}
	};

	void dialClear() {
		searchResult = null;
	}

	/**
	 * showDial, hideDial and afterCall all branch on this visibility check.
	 */
	public boolean hasDial() {
		return AppUtils.isVisible(vDial);
	}

	/**
	 * Built once, guarded by transFromBottom being null, and shared by all instances. Each slides
	 * by the view's own height: fromBottom moves from 1 to 0, toBottom from 0 to 1, and the top
	 * pair use -1. Entries decelerate, exits accelerate, and all last 300 ms.
	 */
	void initAnimation(Context context) {
		if (transFromBottom == null) {
			accelerate = new AccelerateInterpolator();
			decelerate = new DecelerateInterpolator();
			acceDece = new AccelerateDecelerateInterpolator();
			transFromBottom = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
					0);
			transFromTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1,
					Animation.RELATIVE_TO_SELF, 0);

			transToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					1);
			transToTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, -1);

			transFromBottom.setInterpolator(decelerate);
			transFromTop.setInterpolator(decelerate);
			transToBottom.setInterpolator(accelerate);
			transToTop.setInterpolator(accelerate);

			Animation[] arr = new Animation[] { transFromBottom, transToBottom,
					transFromTop, transToTop };
			for (Animation a : arr) {
				a.setDuration(DURATION_ANIMATION);
			}
		}
	}

	BaseAdapter mAdapter;

	/**
	 * Only notifies when the existing adapter is still on this ListView; a first call or a
	 * recreated view gets a new adapter. The adapter holds no data: its count, items and rows all
	 * read ContactInfo.getLogList(0) at bind time.
	 */
	void adaptLV() {
		if (mAdapter != null && mLV.getAdapter() == mAdapter) {
			mAdapter.notifyDataSetChanged();
		} else {
			mLV.setAdapter(mAdapter = new BaseAdapter() {

				// Stored as the row's tag so recycled rows skip the findViewById lookups.
				class Holder {
					View root;
					TextView name;
					TextView phone;
					TextView date;
					ImageView type;
					TextView count;
					TextView time;
					TextView phone_info;
					

					Holder(View root) {
						this.root = root;
						name = find(R.id.call_name);
						phone = find(R.id.call_phone);
						date = find(R.id.time);
						phone_info=find(R.id.phone_info);
					}

					TextView find(int id) {
						return (TextView) root.findViewById(id);
					}
				}

				Holder hd;
				ContactInfo info;

				@Override
				public void notifyDataSetChanged() {
					AppUtils.log("___________________ ZhimaTong.mAdapter.notifyDataSetChanged()");
					super.notifyDataSetChanged();
				}

				@Override
				public void notifyDataSetInvalidated() {
					AppUtils.log("___________________ ZhimaTong.mAdapter.notifyDataSetInvalidated()");
					super.notifyDataSetInvalidated();
				}

				int itemPadding;

				// Inflates item_call_log only when no recycled row is passed; hd and info are
				// adapter fields overwritten on each call.
				@Override
				public View getView(int i, View v, ViewGroup vg) {

					if (v == null) {
						v = getActivity().getLayoutInflater().inflate(
								R.layout.item_call_log, null);
						v.setTag(hd = new Holder(v));
					} else {
						hd = (Holder) v.getTag();
					}

					info = ContactInfo.getLogList(0).get(i);
					hd.name.setText(info.name);
					hd.phone.setText(info.phone);
					hd.date.setText(info.date);
					return v;
				}

				@Override
				public int getCount() {
					return ContactInfo.getLogList(0).size();
				}

				@Override
				public Object getItem(int i) {
					return ContactInfo.getLogList(0).get(i);
				}

				@Override
				public long getItemId(int i) {
					// The position doubles as the id.
					return i;
				}
			});
		}
	}
	
	MyDialog mDialog;
	/**
	 * Position 0 calls back and 1 uses CallWay.CALL_OUT, each followed by afterCall. For any
	 * position, Common.callNumber is then logged on a worker thread.
	 */
	final MyDialog.ItemClickListener ToSelectCallWay=new MyDialog.ItemClickListener() {

		@Override
		public void onClick(int position, String v, View root) {
			if (position == 0) {
				AppUtils.call(Common.callNumber, CallWay.CALL_BACK);
				afterCall();
			} else if (position == 1) {
				AppUtils.call(Common.callNumber, CallWay.CALL_OUT);
				afterCall();
			}
			new Thread(new Runnable(){

				@Override
				public void run() {
					Common.insertCallLog2(ZhimaTong.this.getActivity(), Common.callNumber);
				}
				
			}).start();
			
		}
	};

	@Override
	public void handleMessage_(Message msg) {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		showDial();
		{// 给拨号键盘的每个按键设置触摸和点击监听
			ViewGroup dialKeys = (ViewGroup) vDialKeys;
			ViewGroup row = null;
			View key = null;
			for (int i = 0; i < dialKeys.getChildCount(); i++) {
				try {
					row = (ViewGroup) dialKeys.getChildAt(i);
					for (int j = 0; j < row.getChildCount(); j++) {
						key = row.getChildAt(j);
						key.setOnTouchListener(TouchToHideDial);
						key.setOnClickListener(ClickToDial);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


		}// 监听完毕

		mLV.setOnTouchListener(TouchToHideDial);
		// Hands the entry and mHandler to MyDialog2; returning true stops a click from following
		// the long press.
		mLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactInfo info = (ContactInfo) mAdapter.getItem(position);
				MyDialog2 myDialog2=new MyDialog2(getActivity(),info,mHandler);
				myDialog2.show();
				return true;
			}
		});
		
		// Signs the openfire account with genPackageSign and posts it. Reply code 8888 carries the
		// account. If phoneusetime parses above 0, a confirmation dialog shows; its OK saves the
		// contact, stores the number and name in Common, and calls back. Otherwise the server's
		// msg is toasted. A non-numeric phoneusetime makes parseInt throw inside this callback.
		mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int i, long l) {
				final ContactInfo info = (ContactInfo) mAdapter.getItem(i);
				RequestParams params=new RequestParams();
				params.addBodyParameter("openfireaccount", Common.getValue("xusername"));
				List<NameValuePair> packageParams=new LinkedList<NameValuePair>();
				packageParams.add(new BasicNameValuePair("openfireaccount",Common.getValue("xusername")));
				String sign = Common.genPackageSign(packageParams);
				params.addBodyParameter("sign", sign);
				Common.postRequest(params, "http://203.0.113.1/Api/Index/getuser", new RequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(getActivity(),responseInfo.result);
						if(8888==jsonObjectUtils.code){
							Account account=JSON.parseObject(jsonObjectUtils.data, Account.class);
							if(account!=null){
								if(Integer.parseInt(account.phoneusetime)>0){
									showMsgDialog("确定拨打"+info.phone+"吗？",null, getString(R.string.str_ok), getString(R.string.str_cancel),new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ContactInfo.save(info);
											Common.callNumber = info.phone;
											Common.callName = info.name;
											AppUtils.call(Common.callNumber, CallWay.CALL_BACK);
										}
									}, null);
								}else{
									Common.showToast(getActivity(),account.msg);
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});
				
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		getCallRecode();
		new Thread(new Runnable(){
			@Override
			public void run() {
				ContactInfo.getLogList(true);
				mHandler.sendEmptyMessage(WHAT_CALLLOG_READ);
			}
		}).start();
	}
}
