/*
 * Serves the circle actions for the presenter. Deleting a post or a comment is posted to the
 * server with the session id, and a success code calls the listener. Liking, unliking and adding a
 * comment report success at once. Errors never reach the listener; the user sees a toast instead.
 */
package com.drasatec.circledemo.mvp.modle;

import com.drasatec.circledemo.listener.IDataRequestListener;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.ui.MyApp;
import com.drasatec.wzg.tools.Common;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * The data side of the circle actions. Likes and comments are already sent by the presenter;
 * deletions go to the server here. Listeners are called on the UI thread.
 */
public class CircleModel {

    public void deleteCircle(String circleId, IDataRequestListener listener) {
        post("deleteFriend_circles.do", "fcId", circleId, listener);
    }

    /**
     * No request is made here, and the same holds for deleteFavort and addComment:
     * loadSuccess(null) runs synchronously on the caller's thread before the method returns.
     */
    public void addFavort(IDataRequestListener listener) {
        listener.loadSuccess(null);
    }

    public void deleteFavort(IDataRequestListener listener) {
        listener.loadSuccess(null);
    }

    public void addComment(IDataRequestListener listener) {
        listener.loadSuccess(null);
    }

    public void deleteComment(String commentId, IDataRequestListener listener) {
        post("deleteFriend_circles_comment.do", "commentId", commentId, listener);
    }

    /**
     * Builds a body with sessionId plus one id under the given key, e.g. key "fcId" for a post or
     * "commentId" for a comment, and posts it to the action under the fixed server path.
     * loadSuccess always receives null as its result.
     */
    private void post(String action, String key, String id, final IDataRequestListener listener) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", Common.getValue("sessionId"));
        params.addBodyParameter(key, id);
        Common.postRequest(params, "http://203.0.113.10:8080/moblie/" + action, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(MyApp.getContext(), responseInfo.result);
                // Code 0 is success; any other code shows the server's msg and leaves the listener
                // uncalled.
                if (jsonObjectUtils.code == 0) {
                    listener.loadSuccess(null);
                } else {
                    Common.showToast(MyApp.getContext(), jsonObjectUtils.msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Common.showToast(MyApp.getContext(), msg);
            }
        });
    }
}
