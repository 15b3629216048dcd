/*
 * Lists notifications for the current user and lets them clear all of them. initViews sets up the
 * title bar, a QuickAdapter that renders each MessageList row, and a click handler that opens
 * CircleDetail for that row's comment_type_Id. initDatas then posts the session id, the account
 * and the platform name to fetch the messages. The parsed list both feeds the adapter and is kept
 * in the list field, so click positions index the same data that is shown. The "清空" title button
 * asks for confirmation in a dialog, posts a batch-clear request, and closes the screen when the
 * server reports code 0.
 */
package com.drasatec.old.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.picasso.Picasso;
import com.drasatec.R;
import com.drasatec.circledemo.activity.CircleDetail;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.entity.MessageList;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.wzg.tools.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class ActMessageList extends CustomTitleActivity {

    private ListView listView;
    /**
     * This starts empty and is replaced wholesale by each successful fetch; the item click handler
     * reads positions from it.
     */
    private List<MessageList> list = new ArrayList<>();
    private QuickAdapter<MessageList> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_act_message_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitleBarRightBtnText("清空");
        listView = (ListView) findViewById(R.id.message_list);
        // convert runs for each displayed row, and row views can be reused. That is why each
        // branch below sets the visibility of both circle views explicitly instead of relying on
        // their previous state.
        mAdapter = new QuickAdapter<MessageList>(this, R.layout.item_message_list) {
            @Override
            protected void convert(BaseAdapterHelper helper, MessageList item) {
                ImageView img_head = helper.getView(R.id.head_photo);
                ImageView circle_img = helper.getView(R.id.circle_img);
                // The image address is the server host prefixed to the relative imgurl. The load
                // is issued before the emptiness check, and that check decides which of the two
                // views stays visible.
                Picasso.with(ActMessageList.this).load("http://203.0.113.10:8080" + item.imgurl).into(circle_img);
                TextView circle_content = helper.getView(R.id.circle_content);
                // An empty or null imgurl shows the circle's text; otherwise the picture replaces
                // it, so exactly one of the two views is visible.
                if (TextUtils.isEmpty(item.imgurl)) {
                    circle_img.setVisibility(View.GONE);
                    circle_content.setVisibility(View.VISIBLE);
                } else {
                    circle_content.setVisibility(View.GONE);
                    circle_img.setVisibility(View.VISIBLE);
                }
                circle_content.setText(item.circle_content);
                // The commenter's avatar shows the default contact head until Picasso has loaded
                // the image.
                Picasso.with(ActMessageList.this).load("http://203.0.113.10:8080" + item.comment_headPhoto)
                        .placeholder(R.drawable.moren_contact_head).into(img_head);
                helper.setText(R.id.name, item.comment_userName);
                // Type 2 rows show the fixed label "赞" in place of their content text, and every
                // other type shows content.
                if (2 == item.type) {
                    helper.setText(R.id.content, "赞");
                } else {
                    helper.setText(R.id.content, item.content);
                }
                helper.setText(R.id.time, item.create_time);
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This reads from list, which holds the same objects passed to replaceAll, so
                // position maps to the tapped row. The numeric id is turned into the string extra
                // "fcid".
                MessageList ml = list.get(position);
                startActivity(new Intent(ActMessageList.this, CircleDetail.class).putExtra("fcid", "" + ml.comment_type_Id));
            }
        });
    }

    @Override
    protected void initDatas() {
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("sessionId", Common.getValue("sessionId"));
        // The account sent as openfireaccount is the stored "xusername" value, the same key the
        // password screen uses to look up its user record.
        rp.addBodyParameter("openfireaccount", Common.getValue("xusername"));
        rp.addBodyParameter("appSystem", "android");
        Common.postRequest(rp, "http://203.0.113.10:8080/moblie/getMessageByUserId.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObjectUtils js = JSONObjectUtils.getData(ActMessageList.this, responseInfo.result);
                if (js.code == 0) {
                    // The field is reassigned rather than appended to, so a repeat fetch replaces
                    // the previous rows both in the adapter and in the click lookup.
                    list = JSON.parseArray(js.data, MessageList.class);
                    mAdapter.replaceAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }

    @Override
    public void onTitleBarRightBtnClick(View view) {
        // The clear request is sent only from the confirm listener; null is passed as the cancel
        // listener.
        showMsgDialog("清空所有消息？", null, getString(R.string.str_ok), getString(R.string.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams rp = new RequestParams();
                rp.addBodyParameter("sessionId", Common.getValue("sessionId"));
                rp.addBodyParameter("openfireaccount", Common.getValue("xusername"));
                rp.addBodyParameter("appSystem", "android");
                Common.postRequest(rp, "http://203.0.113.10:8080/moblie/batchClearMessage.do", new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObjectUtils js = JSONObjectUtils.getData(ActMessageList.this, responseInfo.result);
                        if (js.code == 0) {
                            // On success the screen closes instead of emptying the adapter, so the
                            // cleared list is never redrawn here. A nonzero code leaves the screen
                            // open with its rows unchanged.
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
            }
        }, null);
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
    public void handleMessage_(Message msg) {

    }
}
