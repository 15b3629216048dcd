/*
 * Presenter for the friend-circle screen. It turns user actions into requests sent through
 * Common.postRequest and checks each reply with JSONObjectUtils; on code 0 it goes through a
 * CircleModel callback and then calls a CircleContract.View update method. Feed loading replaces
 * the public circles list and converts it to CircleItem rows via DatasUtil. Session id, circle id,
 * reply account and login account are read from Common.getValue at call time rather than passed in
 * by the view. Every view call is null-guarded, so callbacks that arrive after recycle() clears
 * the view only run their toasts and skip the view.
 */
package com.drasatec.circledemo.mvp.presenter;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.drasatec.circledemo.bean.Circle;
import com.drasatec.circledemo.bean.CircleItem;
import com.drasatec.circledemo.bean.CommentConfig;
import com.drasatec.circledemo.bean.CommentItem;
import com.drasatec.circledemo.bean.FavortItem;
import com.drasatec.circledemo.listener.IDataRequestListener;
import com.drasatec.circledemo.mvp.contract.CircleContract;
import com.drasatec.circledemo.mvp.modle.CircleModel;
import com.drasatec.circledemo.utils.DatasUtil;
import com.drasatec.old.entity.JSONObjectUtils;
import com.drasatec.old.ui.MyApp;
import com.drasatec.wzg.tools.Common;

import java.util.ArrayList;
import java.util.List;

public class CirclePresenter implements CircleContract.Presenter {

    /**
     * Attached view, set in the constructor and cleared by recycle(), so it may be null whenever a
     * network callback runs.
     */
    private CircleContract.View view;
    /**
     * Model whose callbacks run after the server accepts a comment or praise request; deleteCircle
     * and deleteComment call it directly without a request here.
     */
    private CircleModel circleModel = new CircleModel();

    /**
     * Last successfully parsed page of circles. Each successful load replaces it rather than
     * appending, so after loading page 2 it holds only page 2's entries.
     */
    public List<Circle> circles = new ArrayList<>();

    public CirclePresenter(CircleContract.View iCircleView) {
        this.view = iCircleView;
    }

    /**
     * Fetches one page of the feed for the stored login account. loadType is not interpreted here;
     * it is only echoed back to update2loadData along with the rows.
     */
    @Override
    public void loadData(final Context context, final int loadType, final int pageNumber) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", Common.getValue("sessionId"));
        params.addBodyParameter("openfireaccount", Common.getValue("xusername"));
        params.addBodyParameter("pageNumber", "" + pageNumber);
        Common.postRequest(params, "http://203.0.113.10:8080/moblie/getFriendCircleByLoginer.do",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(context, responseInfo.result);
                        // Code 0 means success, and data is then parsed as a JSON array of Circle.
                        if (jsonObjectUtils.code == 0) {
                                circles = JSON.parseArray(jsonObjectUtils.data, Circle.class);
                            // Conversion happens here, so the view receives CircleItem rows, never
                            // raw Circle beans.
                            List<CircleItem> datas = DatasUtil.createCircleDatas(circles);

                            if (view != null) {
                                view.update2loadData(loadType, datas);
                            }
                        } else if (pageNumber > 1 && 29 == jsonObjectUtils.code) {
                            // code 29: no more data on later pages
                            List<CircleItem> datas = new ArrayList<>();
                            // Past the first page, code 29 is not treated as an error: the view
                            // still receives an empty list for this loadType, and a toast is shown
                            // instead of showError.
                            Common.showToast(context, "没有更多数据了");
                            if (view != null) {
                                view.update2loadData(loadType, datas);
                            }
                        } else if (view != null) {
                            view.showError(jsonObjectUtils.msg);
                        }
                    }


                    // Transport failures pass the HTTP library's message straight to showError.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (view != null) {
                            view.showError(msg);
                        }
                    }
                });
    }

    /**
     * Deletion goes straight to the model. The view removes the circle by id only when the model
     * reports success, because the listener has no failure path.
     */
    @Override
    public void deleteCircle(final String circleId) {
        circleModel.deleteCircle(circleId, new IDataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                if (view != null) {
                    view.update2DeleteCircle(circleId);
                }
            }
        });
    }

    /**
     * The circle id sent to the server is whatever is stored under "circleid", not something
     * derived from circlePosition. circlePosition only places the new favort item in the view, so
     * the stored id must match the circle at that position.
     */
    @Override
    public void addFavort(final int circlePosition) {
        Praise(Common.getValue("circleid"), circlePosition);
    }

    /**
     * As with addFavort, the request uses the stored circle id. favortId is never sent; it only
     * tells the view which item to remove.
     */
    @Override
    public void deleteFavort(final int circlePosition, final String favortId) {
        Unpraise(Common.getValue("circleid"), circlePosition, favortId);
    }

    /**
     * A null config drops the comment with no request and no view update. The account sent is the
     * stored "replyid" value, not config.replyUser.
     */
    public void addComment(String content, final CommentConfig config) {
        if (config != null) {
            CommentAndPraise(content, Common.getValue("circleid"), Common.getValue("replyid"), config);
        }
    }

    /**
     * Posts a comment. On code 0, the model callback builds the local CommentItem and copies the
     * server-assigned id onto it.
     */
    public void CommentAndPraise(final String content, String fcId, String openfireaccount, final CommentConfig config) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", Common.getValue("sessionId"));
        params.addBodyParameter("openfireaccount", openfireaccount);
        params.addBodyParameter("comment", content);
        params.addBodyParameter("fcId", fcId);
        Common.postRequest(params,
                "http://203.0.113.10:8080/moblie/addFriend_circles_comment.do", new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (view != null) {
                            view.showError(msg);
                        }
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(MyApp.getContext(), responseInfo.result);
                        // A non-zero code only shows a toast; the view is not told, so no comment
                        // item appears.
                        if (jsonObjectUtils.code == 0) {
                            circleModel.addComment(new IDataRequestListener() {
                                @Override
                                public void loadSuccess(Object object) {
                                    CommentItem newItem = null;
                                    // The comment type picks the factory: PUBLIC builds a plain
                                    // comment, and REPLY builds one addressed to config.replyUser.
                                    // Any other type leaves newItem null.
                                    if (config.commentType == CommentConfig.Type.PUBLIC)
                                        newItem = DatasUtil.createPublicComment(content);
                                    else if (config.commentType == CommentConfig.Type.REPLY)
                                        newItem = DatasUtil.createReplyComment(config.replyUser, content);
                                    // data is parsed as a JSON object, and its "id" field is read
                                    // as a string.
                                    if (newItem != null)
                                        newItem.id = JSON.parseObject(jsonObjectUtils.data).getString("id");

                                    // The view may receive a null item when the comment type
                                    // matched neither branch.
                                    if (view != null) {
                                        view.update2AddComment(config.circlePosition, newItem);
                                    }

                                }
                            });

                        } else {
                            Common.showToast(MyApp.getContext(), jsonObjectUtils.msg);
                        }
                    }
                });
    }

    /**
     * Sends a praise request carrying only the session id, empty account and comment fields, and
     * the circle id.
     */
    public void Praise(String fcId, final int circlePosition) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", Common.getValue("sessionId"));
        params.addBodyParameter("openfireaccount", "");
        params.addBodyParameter("comment", "");
        params.addBodyParameter("fcId", fcId);
        Common.postRequest(params,
                "http://203.0.113.10:8080/moblie/addFriend_circles_comment.do", new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (view != null) {
                            view.showError(msg);
                        }
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(MyApp.getContext(), responseInfo.result);
                        if (jsonObjectUtils.code == 0) {
                            circleModel.addFavort(new IDataRequestListener() {
                                @Override
                                public void loadSuccess(Object object) {
                                    // The favort item for the current user is built locally by
                                    // DatasUtil, not parsed from the reply.
                                    FavortItem item = DatasUtil.createCurUserFavortItem();
                                    if (view != null) {
                                        view.update2AddFavorite(circlePosition, item);
                                    }
                                }
                            });

                        } else {
                            // A rejected request only shows a toast; the view is not notified, so
                            // its favort state is unchanged.
                            Common.showToast(MyApp.getContext(), jsonObjectUtils.msg);
                        }
                    }
                });
    }

    /**
     * On code 0, the model's deleteFavort callback tells the view to remove favortId from the
     * circle at circlePosition; other codes only show a toast.
     */
    public void Unpraise(String fcId, final int circlePosition, final String favortId) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", Common.getValue("sessionId"));
        params.addBodyParameter("openfireaccount", "");
        params.addBodyParameter("comment", "");
        params.addBodyParameter("fcId", fcId);
        Common.postRequest(params,
                "http://203.0.113.10:8080/moblie/addFriend_circles_comment.do", new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (view != null) {
                            view.showError(msg);
                        }
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObjectUtils jsonObjectUtils = JSONObjectUtils.getData(MyApp.getContext(), responseInfo.result);

                        if (jsonObjectUtils.code == 0) {
                            circleModel.deleteFavort(new IDataRequestListener() {
                                @Override
                                public void loadSuccess(Object object) {
                                    if (view != null) {
                                        view.update2DeleteFavort(circlePosition,favortId);
                                    }
                                }
                            });
                        } else {
                            Common.showToast(MyApp.getContext(), jsonObjectUtils.msg);
                        }
                    }
                });
    }

    /**
     * Like deleteCircle, this goes to the model directly. The view removes the comment by id at
     * circlePosition once the model reports success.
     */
    @Override
    public void deleteComment(final int circlePosition, final String commentId) {
        circleModel.deleteComment(commentId, new IDataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                if (view != null) {
                    view.update2DeleteComment(circlePosition,commentId);
                }
            }
        });
    }

    /**
     * Shows the comment input and passes the config along, which carries the circle position and
     * reply target for the next comment.
     */
    public void showEditTextBody(CommentConfig commentConfig) {
        if (view != null) {
            view.updateEditTextBodyVisible(View.VISIBLE, commentConfig);
        }
    }

    /**
     * Detaches the view. Requests already sent still complete and may show toasts, but every view
     * update is skipped.
     */
    public void recycle() {
        view = null;
    }

}
