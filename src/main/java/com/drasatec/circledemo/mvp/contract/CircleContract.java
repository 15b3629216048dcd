/*
 * Pairs the circle screen's view callbacks with the presenter's operations. circlePosition is the
 * list index of the affected post. loadType is echoed from loadData to update2loadData so the view
 * knows whether to replace the list or append to it.
 */
package com.drasatec.circledemo.mvp.contract;

import android.content.Context;

import com.drasatec.circledemo.bean.CircleItem;
import com.drasatec.circledemo.bean.CommentConfig;
import com.drasatec.circledemo.bean.CommentItem;
import com.drasatec.circledemo.bean.FavortItem;

import java.util.List;

public interface CircleContract {

    interface View extends BaseView {
        void update2DeleteCircle(String circleId);

        void update2AddFavorite(int circlePosition, FavortItem addItem);

        void update2DeleteFavort(int circlePosition, String favortId);

        void update2AddComment(int circlePosition, CommentItem addItem);

        void update2DeleteComment(int circlePosition, String commentId);

        /**
         * Shows or hides the comment panel; the config names the target post and the replied-to
         * user.
         */
        void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig);

        void update2loadData(int loadType, List<CircleItem> datas);
    }

    interface Presenter extends BasePresenter {
        void loadData(Context context, int loadType, int pageNumber);

        void deleteCircle(String circleId);

        void addFavort(int circlePosition);

        void deleteFavort(int circlePosition, String favortId);

        void deleteComment(int circlePosition, String commentId);
    }
}
