/*
 * Shows a single post by reusing CircleActivity's list, row binding and actions, but replaces
 * paging. load posts the session id and the post id from the "fcid" extra, then feeds the returned
 * post through DatasUtil.createCircleDatas into update2loadData. A server code other than 0, or a
 * network failure, goes to showError.
 */
package com.drasatec.circledemo.activity;

import com.alibaba.fastjson.JSON;
import com.drasatec.circledemo.bean.Circle;
import com.drasatec.circledemo.utils.DatasUtil;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.wzg.tools.Common;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Collections;

/** One post of the circle (extra "fcid"), with its likes and comments and the same actions. */
public class CircleDetail extends CircleActivity {

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("详情");
        // Pull-down only: there are no further pages, so load-more is disabled.
        pLV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    protected void load(final int loadType) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", Common.getValue("sessionId"));
        params.addBodyParameter("fcId", getIntent().getStringExtra("fcid"));
        Common.postRequest(params, "http://203.0.113.10:8080/moblie/getFriendCircleById.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(CircleDetail.this, responseInfo.result);
                if (jsonObjectUtils.code == 0) {
                    Circle circle = JSON.parseObject(jsonObjectUtils.data, Circle.class);
                    // The loadType is passed back unchanged, so a refresh replaces the list and
                    // resets mPage.
                    update2loadData(loadType, DatasUtil.createCircleDatas(circle == null ? null : Collections.singletonList(circle)));
                } else {
                    showError(jsonObjectUtils.msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showError(msg);
            }
        });
    }

    @Override
    public void update2DeleteCircle(String circleId) {
        // Deleting the only post ends the screen instead of removing a list row.
        finish();
    }
}
