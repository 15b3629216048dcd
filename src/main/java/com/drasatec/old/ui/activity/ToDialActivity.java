/*
 * Lets the user edit a phone number passed in through the "phone" intent extra on a keypad capped
 * at 12 characters, filter a locally loaded contact and call-log list by it, and start a call-back
 * after an account check. Keypad, paste and delete actions all edit the shared StringBuilder mSB,
 * copy it into phone and the TextView, then call setListAdapter, which filters list into tempList
 * for the list adapter. onStart loads list on a background thread and hands control back to the
 * main thread through mHandler. Dialing from the button or from a list tap posts a signed account
 * request and shows a confirmation dialog only when the account reports call time left.
 */
package com.drasatec.old.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.drasatec.R;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.entity.Account;
import com.drasatec.old.entity.CallRecords;
import com.drasatec.old.entity.CallWay;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.wzg.ContactInfo;
import com.drasatec.wzg.ContactPage;
import com.drasatec.wzg.AppUtils;
import com.drasatec.wzg.tools.Common;
import com.drasatec.wzg.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 这个类的主要作用是接受传递进来的电话号码，在当前页面进行编辑；
 * 编辑完毕之后，拨打电话；
 */
public class ToDialActivity extends Activity{

    static final String COPY_SUCCESS=" 已复制到粘贴板！";
    static final String NO_LONGER_12="号码不能超过12位...";

    /**
     * Labels for the call-way choice; their indexes match the positions handled in
     * ToSelectCallWay, 0 for call back and 1 for direct dial.
     */
    static final
    String[] CALL_WAYS={
            "回拨",
            "直拨",
    };

    static final HashMap<Integer, Drawable> CALL_TYPE=new HashMap<Integer, Drawable>(3);

    static int touchSlop;

    @InjectView(R.id.phone_numer)
    @Optional
    TextView tv_phone;

    /**
     * 用户通过 拨号键盘 按照的 号码 ，存在这里
     */
    private String phone;

    /**
     * Full list loaded in onStart; the background thread replaces it wholesale, and filtering does
     * nothing until it holds at least one entry.
     */
    private List<ContactInfo> list;
    /**
     * Entries of list whose phone contains the current input; the adapter reads this list object
     * directly, so it is cleared and refilled in place rather than reassigned.
     */
    private List<ContactInfo> tempList;
    private List<CallRecords> recordsList = new ArrayList<CallRecords>();

    MyDialog mDialog;
    Context thiz;

    Condition condition;
    Condition condition1;

    ContactPage contactPage;

    ListView mLV;
    View vAds;
    View vCallLog;
    View vDial;
    View vDialKeys;

    final
    View.OnClickListener ClickToDial=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag=v.getTag(R.integer.tagLongClick);
            // the key was just long-clicked, so this click is skipped once
            if(tag!=null&&(Boolean)tag){
                v.setTag(R.integer.tagLongClick,false);
            }
            else{
                YiUserInfo user=YiUserInfo.getUserInfo(thiz);
                // Vibrates when no user info is stored or when the user has kept vibration on.
                if(user==null ||user.isVibrateOnDial())
                    AppUtils.vibrate(60);

                // The digit is the text of the key's first child, which must be a TextView inside
                // a ViewGroup key.
                String digit=((TextView)((ViewGroup)v).getChildAt(0)).getText().toString();

                mSB.append(digit);
                int length=mSB.length();

                // With 12 characters typed, a 13th press makes length 13; the extra character is
                // deleted again and the display and filter stay unchanged.
                if(length>12){
                    AppUtils.toast(NO_LONGER_12, true);
                    mSB.delete(12,length);
                }else
                {

                    phone = mSB.toString();
                    tv_phone.setText(phone);
                    setListAdapter();
                }
            }
        }
    };

    final
    MyDialog.ItemClickListener ToSelectCallWay=new MyDialog.ItemClickListener() {
        @Override
        public void onClick(int pos, String tag, View dialogRoot) {
            // Positions follow CALL_WAYS, 0 calls back and 1 dials directly; either branch then
            // clears the input and may close the screen through afterCall.
            if(pos==0){
                AppUtils.call(Common.callNumber,CallWay.CALL_BACK);
                afterCall();
            }else if(pos==1){
               AppUtils.call(Common.callNumber,CallWay.CALL_OUT);
                afterCall();
            }


            // The call is logged off the main thread for every position, including one that
            // matched neither branch.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Common.insertCallLog2(ToDialActivity.this, Common.callNumber);
                }
            }).start();
        }
    };

    final
    View.OnLongClickListener LongClickListener=new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch(v.getId()) {
                case R.id.dialPaste:
                    // Marking the key lets ClickToDial skip the click that follows this long
                    // press, because returning false below leaves that click to be delivered too.
                    v.setTag(R.integer.tagLongClick, true);

                    // Pasting is refused once 12 characters are typed; otherwise the clipboard
                    // text is appended and cut back to 12, so 10 typed digits plus an 11-character
                    // paste keep only the first 2 pasted characters.
                    if (mSB.length() >= 12) {
                        AppUtils.toast(NO_LONGER_12, true);
                        break;
                    }

                    String s = AppUtils.getPaste();
                    if (!AppUtils.isEmpty(s)) {
                        mSB.append(s);

                        int length = mSB.length();
                        if (length > 12) {
                            mSB.delete(12, length);
                        }
                        phone = mSB.toString();
                        tv_phone.setText(phone);
                        setListAdapter();
                    }
                    break;

                case R.id.dialSetting:
                    startActivity(new Intent(thiz, ActSetDial.class));
                    break;
            }

            // Every registered long press ends here, so dialCall, which has no case of its own,
            // only vibrates.
            AppUtils.vibrate(40,20,40);
            return false;
        }
    };

    public ContactInfo temp_contactinfo=null;
    @OnClick(R.id.dial_del)
    @Optional
    public void deleteDial(){
        // Deletes the last character while more than one remains; with one or none left the screen
        // closes instead, so "13" becomes "1" but "1" finishes the activity.
        if(mSB.length()>1){
            mSB.deleteCharAt(mSB.length() - 1);
            tv_phone.setText(mSB.toString());
            phone = mSB.toString();
            setListAdapter();
        }else{
            finish();
        }
    }

    @OnClick(R.id.todial)
    @Optional
    public void dial() {
        phone = mSB.toString();
        if (Common.isPhoneNumberValid(phone)) {

            temp_contactinfo=null;
            Common.callName=null;
            // An exact match among the filtered contacts supplies the name used for the call and
            // the entry saved on confirmation; with no match both stay null.
            for(ContactInfo contactinfo:tempList){
                if(contactinfo.phone.equals(phone)){
                    temp_contactinfo=contactinfo;
                    Common.callName= contactinfo.name;
                    break;
                }
            }
            RequestParams params = new RequestParams();
            // The request carries the account name plus a sign computed over the same single
            // name/value pair, so the two must be changed together.
            params.addBodyParameter("openfireaccount", Common.getValue("xusername"));

            /** generate package sign **/
            List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
            packageParams.add(new BasicNameValuePair("openfireaccount", Common.getValue("xusername")));
            String sign = Common.genPackageSign(packageParams);
            params.addBodyParameter("sign", sign);
            Common.postRequest(params, "http://203.0.113.10/Api/Index/getuser", new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(ToDialActivity.this, responseInfo.result);
                    if (8888 == jsonObjectUtils.code) {

                        Account account = JSON.parseObject(jsonObjectUtils.data, Account.class);
                        if (account != null) {
                            // only ask to dial while the account still has call time left
                            if (Integer.parseInt(account.phoneusetime) > 0) {
                                new AlertDialog.Builder(ToDialActivity.this).setTitle("温馨提示").setMessage("确定拨打" + phone + "吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The dialog reads the phone field when confirmed, not
                                        // when shown.
                                        if(temp_contactinfo!=null) {
                                            ContactInfo.save(temp_contactinfo);
                                        }
                                        Common.callNumber=phone;
                                        // This path always uses CALL_BACK, unlike ToSelectCallWay,
                                        // which also offers CALL_OUT.
                                        AppUtils.call(Common.callNumber, CallWay.CALL_BACK);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            } else {
                                Common.showToast(ToDialActivity.this, account.msg);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });

        } else {
            AppUtils.toast("请输入合法的电话号码", true);
        }
    }

    void afterCall() {
        // The input is cleared and the screen closed only while the keypad is showing; otherwise
        // the typed number stays.
        if (hasDial()) {
            mSB.delete(0, mSB.length());
            finish();
        }
    }

    ViewGroup base;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thiz = this;
        setContentView(R.layout.activity_to_dial);
        // Injection must come before tv_phone is used on the next lines.
        ButterKnife.inject(this);

        phone = getIntent().getStringExtra("phone");
        // The extra seeds both the edit buffer and the display, without the 12-character cap the
        // keys apply.
        mSB.append(phone);
        tv_phone.setText(phone);

        // initView and initAnimation must run before showDial, which needs vDial and
        // transFromBottom.
        initView();
        initAnimation(this);
        showDial();
        // Both lists are created here, before onStart can start the load that replaces list.
        tempList = new ArrayList<ContactInfo>();
        list = new ArrayList<ContactInfo>();
        /**
         * 初始化dialog
         */
        mDialog = new MyDialog(this);


        // Each child of the key grid is taken as a row whose children are keys; a child that is
        // not a ViewGroup throws, is logged, and that row gets no listeners.
        ViewGroup dial=(ViewGroup)vDialKeys;
        for(int i=0;i<dial.getChildCount();++i){
            try{
                ViewGroup row=(ViewGroup)dial.getChildAt(i);

                for(int j=0;j<row.getChildCount();++j){
                    View block=row.getChildAt(j);
                    block.setOnClickListener(ClickToDial);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // A tap dials the chosen row: it repeats dial()'s account check but uses the
                // tapped contact's number and name, and always saves that contact on confirmation.
                final ContactInfo info = (ContactInfo) mAdapter.getItem(position);

                RequestParams params = new RequestParams();
                params.addBodyParameter("openfireaccount", Common.getValue("xusername"));

                /** generate package sign **/
                List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
                packageParams.add(new BasicNameValuePair("openfireaccount", Common.getValue("xusername")));
                String sign = Common.genPackageSign(packageParams);
                params.addBodyParameter("sign", sign);
                Common.postRequest(params, "http://203.0.113.10/Api/Index/getuser", new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(ToDialActivity.this, responseInfo.result);
                        if (8888 == jsonObjectUtils.code) {

                            Account account = JSON.parseObject(jsonObjectUtils.data, Account.class);
                            if (account != null) {
                                if (Integer.parseInt(account.phoneusetime) > 0) {
                                    new AlertDialog.Builder(ToDialActivity.this).setTitle("温馨提示").setMessage("确定拨打" + info.phone + "吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ContactInfo.save(info);
                                            Common.callNumber = info.phone;
                                            Common.callName = info.name;
                                            AppUtils.call(Common.callNumber, CallWay.CALL_BACK);
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                } else {
                                    Common.showToast(ToDialActivity.this, account.msg);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });

            }
        });

        int ids[]={
                R.id.dialCall,
                R.id.dialPaste,
                R.id.dialSetting,
        };
        // Each of these ids must exist in the layout, since the listener is set on the lookup
        // result directly.
        for(int i:ids){
            findViewById(i).setOnLongClickListener(LongClickListener);
        }
    }
    private void setListAdapter(){
        // Filters by substring, so input "138" keeps "13812345678" and "0138..." alike; while list
        // is empty nothing changes, and the first real filter runs when mHandler delivers
        // WHAT_CALLLOG_READ.
        if(list.size()>0){
            tempList.clear();
            for(ContactInfo contactinfo:list){
                if(contactinfo.phone.contains(phone)){
                    tempList.add(contactinfo);
                }
            }
            adaptLV();

        }
    }
    @Override
    public void onStart() {

        super.onStart();

        // Reloads the log on every start off the main thread, then posts to mHandler so that
        // filtering and adapter updates run on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                list= ContactInfo.getLogList(true);
                mHandler.sendEmptyMessage(WHAT_CALLLOG_READ);
            }
        }).start();

    }
    BaseAdapter mAdapter;
    /**
     * Builds the adapter once and afterwards only notifies it; because the adapter reads tempList
     * by reference, every change must go through that same list object.
     */
    void adaptLV() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mLV.setAdapter(mAdapter = new BaseAdapter() {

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

                Holder hd;
                ContactInfo info;

                int itemPadding;

                @Override
                public View getView(int i, View v, ViewGroup vg) {
                    // Recycled rows reuse their Holder from the view tag, so the child lookups run
                    // only when a row is first inflated.
                    if (v == null) {
                        v = getLayoutInflater().inflate(R.layout.item_call_log, null);
                        v.setTag(hd = new Holder(v));
                    } else {
                        hd = (Holder) v.getTag();
                    }

                    info=tempList.get(i);

                    hd.name.setText(info.name);
                    hd.phone.setText(info.phone);
                    hd.date.setText(info.date);

                    return v;
                }

                @Override
                public int getCount() {
                    return tempList.size();
                }

                @Override
                public Object getItem(int i) {
                    return tempList.get(i);
                }

                @Override
                public long getItemId(int i) {
                    // Item ids are positions, so they change whenever the filter changes.
                    return i;
                }

                class Holder {
                    TextView name;
                    TextView phone;
                    TextView phone_info;
                    TextView count;
                    TextView date;
                    TextView time;

                    ImageView type;

                    View root;

                    /**
                     * Only name, phone, date and phone_info are looked up; date binds to the view
                     * with id time.
                     */
                    Holder(View root) {
                        this.root = root;
                        name = find(R.id.call_name);
                        phone = find(R.id.call_phone);
                        date = find(R.id.time);
                        phone_info= find(R.id.phone_info);
                    }

                    TextView find(int id) {
                        return (TextView) root.findViewById(id);
                    }
                }
            });
        }
    }

    private void call(CallRecords callRecode) {
    }

    private void initView() {
        mLV = (ListView) findViewById(R.id.lvCallLog);
        vDialKeys = findViewById(R.id.dialKeys);
        vDial = findViewById(R.id.dialWrapper);
    }

    /**
     * Single edit buffer for the typed number; keypad and paste edits keep it at 12 characters or
     * fewer and copy it into phone afterwards.
     */
    final StringBuilder mSB =new StringBuilder();

    static final
    int WHAT_CALLLOG_READ=1,
            WHAT_HIDE_NUMBER=2;
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; WHAT_CALLLOG_READ refilters the freshly loaded list.
            switch(msg.what){
                case WHAT_CALLLOG_READ:
                    setListAdapter();
                    break;
            }
        }
    };

    public void showDial() {
        // Animates in only when the keypad is hidden, so a second call has no effect.
        if (!hasDial()) {
            vDial.startAnimation(transFromBottom);
            vDial.setVisibility(View.VISIBLE);
        }
    }

    public boolean hasDial() {
        return AppUtils.isVisible(vDial);
    }

    /**
     * Static, so the animations are built once per process and shared by every instance of this
     * activity.
     */
    static Interpolator accelerate,decelerate,acceDece;
    static Animation transFromBottom,transToBottom,
            transFromTop,transToTop;

    static final long DURATION_ANIMATION=300l;
    void initAnimation(Context ctx){
        // The null check on transFromBottom stands for all of them, since they are all created
        // together in this block.
        if(transFromBottom==null){
            accelerate=	 new AccelerateInterpolator();
            decelerate=new DecelerateInterpolator();
            acceDece=new AccelerateDecelerateInterpolator();

            // Offsets are fractions of the view's own height: 1f starts the keypad one full height
            // below its final place and slides it up to 0.
            transFromBottom=new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            transFromTop=new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
            transToBottom=new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
            transToTop=new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);

            // slide in slows down, slide out speeds up
            transFromBottom.setInterpolator(decelerate);
            transFromTop.setInterpolator(decelerate);
            transToBottom.setInterpolator(accelerate);
            transToTop.setInterpolator(accelerate);

            for(Animation a:new Animation[]{transFromBottom,
                    transToBottom,
                    transFromTop,
                    transToTop}){
                // Each of the four animations lasts 300 milliseconds.
                a.setDuration(DURATION_ANIMATION);
            }
        }
    }

    void dialClear() {
        mHandler.sendEmptyMessageDelayed(WHAT_HIDE_NUMBER,2000L);
    }
}
