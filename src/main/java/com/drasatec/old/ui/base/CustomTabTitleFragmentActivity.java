/*
 * Hosts a subclass's content view under a custom title bar and closes the activity when an exit
 * broadcast arrives. A subclass must call setContentView before super.onCreate. The overridden
 * setContentView only stores the view, and onCreate later attaches it to baseLayout. The title
 * bar's left slot shows either an image button or an unread-message label. setTitle switches the
 * bar between the search/add controls and the contacts/dial controls. A receiver registered in
 * onCreate and removed in onDestroy posts onExitRequest through the activity handler, so
 * subclasses can change how exit is handled.
 */
package com.drasatec.old.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.dalvitec.support.ui.YiFragmentBaseActivity;
import com.drasatec.R;
import com.drasatec.old.common.YiIMConstant;
import com.drasatec.old.ui.activity.ActContactActivity;

public class CustomTabTitleFragmentActivity extends YiFragmentBaseActivity {

    private LinearLayout baseLayout, ll_search_add;
    /** 未读消息 */
    private TextView unread_message;
    /** 通讯录 */
    private Button contacts;
    /** 拨打号码 */
    private TextView tv_dial_number;

    private ImageButton mTitleLeftImgBtn;

    private View mContentView;

    private OnExitBroadcastReceiver mOnExitBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom title feature has to be requested before any content view is installed, so
        // this call comes ahead of the super.setContentView below.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // Calls the superclass version directly because this class overrides setContentView to
        // only store the view. This frame layout provides baseLayout and the title-bar views
        // looked up next.
        super.setContentView(R.layout.activity_custom_title);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar2);

        baseLayout = (LinearLayout) findViewById(R.id.baseLayout);
        ll_search_add = (LinearLayout) findViewById(R.id.ll_search_add);
        unread_message = (TextView) findViewById(R.id.unread_message);
        contacts = (Button) findViewById(R.id.contacts);
        mTitleLeftImgBtn=(ImageButton)findViewById(R.id.title_left_img_btn);
        tv_dial_number = (TextView) findViewById(R.id.dial_number);
        // mContentView is filled only by the overridden setContentView, so a subclass that calls
        // super.onCreate first fails here.
        if(mContentView==null) {
            throw new NullPointerException("Content view must be set before call super.onCreate");
        }
        // The subclass view is attached before the base onCreate runs.
        baseLayout.addView(mContentView);

        super.onCreate(savedInstanceState);

        mOnExitBroadcastReceiver = new OnExitBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(YiIMConstant.NOTIFICATION_EXIT);
        // This receiver stays registered for the activity's whole lifetime and is paired with
        // unregisterReceiver in onDestroy.
        registerReceiver(mOnExitBroadcastReceiver, intentFilter);

        // 屏蔽输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(mOnExitBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // The SDK is asked to refresh its notification each time the activity becomes visible.
        YiIMSDK.getInstance().updateNotification();
        super.onStart();
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflating with a null parent returns the unattached layout root, which the View overload
        // then stores.
        setContentView(LayoutInflater.from(this).inflate(layoutResId, null));
    }

    @Override
    public void setContentView(View view) {
        // The view is stored, not shown. A null view is accepted here but makes onCreate throw.
        // MATCH_PARENT params replace any inflated ones so the content fills baseLayout.
        mContentView=view;

        if(mContentView!=null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mContentView.setLayoutParams(lp);
        }
    }

    public void setTitleBarLeftImageBtnSrc(int resIdSrc) {
        // -1 is the sentinel for "no image". Any other id shows the image button and hides the
        // unread label, and -1 does the reverse, because both share the left slot.
        if (resIdSrc != -1) {
            mTitleLeftImgBtn.setImageDrawable(getResources().getDrawable(resIdSrc));
            mTitleLeftImgBtn.setVisibility(View.VISIBLE);
            unread_message.setVisibility(View.GONE);
        } else {
            unread_message.setVisibility(View.VISIBLE);
            mTitleLeftImgBtn.setVisibility(View.GONE);
        }
    }
    protected void setUnReadMsg(String unReadMsgNum) {
        unread_message.setText("芝麻(" + unReadMsgNum + ")");
    }
    /**
     * Only whether the title is empty matters; the text itself is never shown. An empty or null
     * title gives the contacts and dial layout, and any other title gives the unread and
     * search/add layout.
     */
    protected void setTitle(String title){
        if(TextUtils.isEmpty(title)) {
            unread_message.setVisibility(View.GONE);
            ll_search_add.setVisibility(View.GONE);
            contacts.setVisibility(View.VISIBLE);
            tv_dial_number.setVisibility(View.VISIBLE);
            tv_dial_number.setText("拨打");
        } else {
            unread_message.setVisibility(View.VISIBLE);
            ll_search_add.setVisibility(View.VISIBLE);
            contacts.setVisibility(View.GONE);
            tv_dial_number.setVisibility(View.GONE);
        }
    }

    /**
     * Both left-side handlers close the activity. The right-side, search and add handlers do
     * nothing here so subclasses can override them, as ActMyGroup does for the right image.
     */
    public void onTitleBarLeftImgClick(View v) {
        finish();
    }

    public void onTitleBarLeftBtnClick(View v) {
        finish();
    }

    public void onTitleBarRightImgClick(View v) {

    }

    public void onTitleBarRightBtnClick(View v) {

    }

    public void onTabSearch(View view){

    }

    public void onTabAdd(View view){

    }
    /**
     * 通讯录
     * @param view
     */
    public void onTabContact(View view){
        startActivity(new Intent(this,ActContactActivity.class));
    }

    @Override
    public void handleMessage_(Message msg) {

    }


    /**
     * Protected so a subclass can replace the default finish on an exit broadcast.
     */
    protected void onExitRequest() {
        finish();
    }

    private class OnExitBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(YiIMConstant.NOTIFICATION_EXIT.equals(intent.getAction())) {
                // The action is checked again, then the exit runs as a later message on the
                // activity handler instead of inside onReceive.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onExitRequest();
                    }
                });
            }
        }
    }
}
