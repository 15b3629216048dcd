/*
 * Lists circle posts page by page in a pull-to-refresh list and lets the user like, comment, reply
 * and delete. User actions go to a CirclePresenter, which reports back through the
 * CircleContract.View callbacks. Those callbacks patch the adapter's items in place and call
 * notifyDataSetChanged to rebind the rows. Comment input lives in a hidden edit panel, and its
 * target is held in mConfig between opening the panel and onSend. Paging state lives in mPage,
 * which advances only when a load-more returns items.
 */
package com.drasatec.circledemo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatec.R;
import com.drasatec.circledemo.bean.CircleItem;
import com.drasatec.circledemo.bean.CommentConfig;
import com.drasatec.circledemo.bean.CommentItem;
import com.drasatec.circledemo.bean.FavortItem;
import com.drasatec.circledemo.bean.User;
import com.drasatec.circledemo.mvp.contract.CircleContract;
import com.drasatec.circledemo.mvp.presenter.CirclePresenter;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.wzg.tools.Common;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.squareup.picasso.Picasso;
import com.syrotra.yiim.sdk.api.YiXmppResult;

import java.util.List;

/** The friends' circle: pages of posts with their likes and comments. */
public class CircleActivity extends CustomTitleActivity implements CircleContract.View {

    /**
     * Load types handed to the presenter and echoed back to update2loadData: refresh restarts at
     * page 1, while load appends the next page.
     */
    static final int TYPE_REFRESH = 1;
    static final int TYPE_LOAD = 2;

    protected CirclePresenter presenter;
    protected PullToRefreshListView pLV;
    protected QuickAdapter<CircleItem> mAdapter;
    private View mEditBody;
    private EditText mEt;
    private CommentConfig mConfig;
    /**
     * Highest page shown so far; every refresh resets it to 1.
     */
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_circle);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onUIXmppResponse(YiXmppResult response) {
    }

    @Override
    protected void initViews() {
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        setTitle("芝麻圈");
        pLV = (PullToRefreshListView) findViewById(R.id.circleLV);
        mEditBody = findViewById(R.id.editTextBody);
        mEt = (EditText) findViewById(R.id.circleEt);
        mAdapter = new QuickAdapter<CircleItem>(this, R.layout.item_circle) {
            @Override
            protected void convert(BaseAdapterHelper helper, CircleItem item) {
                bind(helper, item);
            }
        };
        pLV.setAdapter(mAdapter);
    }

    @Override
    protected void initDatas() {
        presenter = new CirclePresenter(this);
        String name = getIntent().getStringExtra("name");
        if (name != null) {
            Common.setValue("name", name);
        }
        // The presenter must exist before the first refresh, so it is created first.
        load(TYPE_REFRESH);
    }

    @Override
    protected void installListeners() {
        pLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(TYPE_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(TYPE_LOAD);
            }
        });
    }

    @Override
    protected void uninstallListeners() {
        presenter.recycle();
    }

    protected void load(int loadType) {
        // Example: after two non-empty load-mores mPage is 3, so pulling up requests page 4, while
        // pulling down always requests page 1.
        presenter.loadData(this, loadType, loadType == TYPE_REFRESH ? 1 : mPage + 1);
    }

    private void bind(BaseAdapterHelper helper, final CircleItem item) {
        // The row's adapter index at bind time; presenter calls and the update2 callbacks use it
        // to find the post again, so it must still match when the request returns.
        final int pos = helper.getPosition();
        final String me = Common.getValue("xusername");
        // Null when the current user has not liked the post; it decides both the like button's
        // label and whether a tap adds or removes the like.
        final String favortId = item.getCurUserFavortId(me);
        Picasso.with(this).load(item.user.headUrl).placeholder(R.drawable.head_empty).into((ImageView) helper.getView(R.id.headIv));
        // The delete button only shows on the current user's own posts.
        helper.setText(R.id.nameTv, item.user.name).setText(R.id.contentTv, item.content).setText(R.id.timeTv, item.createTime)
                .setVisible(R.id.deleteBtn, item.user.id.equals(me)).setText(R.id.favortBtn, favortId == null ? "赞" : "取消");
        StringBuilder likes = new StringBuilder();
        for (FavortItem f : item.favorters) {
            // Example: likers A and B give "♥ A, B"; with no likers the text view is hidden.
            likes.append(likes.length() == 0 ? "♥ " : ", ").append(f.user.name);
        }
        helper.setText(R.id.favortTv, likes.toString()).setVisible(R.id.favortTv, likes.length() > 0);
        LinearLayout photos = helper.getView(R.id.photosLl);
        // Rows are recycled, so the photos and comments of the previous post are cleared before
        // this post's are added.
        photos.removeAllViews();
        // 80dp in pixels, for example 160px at density 2.0.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        for (String url : item.photos) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photos.addView(iv, new LinearLayout.LayoutParams(size, size));
            Picasso.with(this).load(url).into(iv);
        }
        LinearLayout comments = helper.getView(R.id.commentLl);
        comments.removeAllViews();
        for (final CommentItem c : item.comments) {
            TextView tv = new TextView(this);
            // Gives "name: text" for a comment; for a reply, the reply word and the target's name
            // come before the colon.
            tv.setText(c.user.name + (c.toReplyUser == null ? "" : getString(R.string.str_reply) + c.toReplyUser.name) + ": " + c.content);
            tv.setOnClickListener(v -> {
                if (c.user.id.equals(me)) {
                    // An own comment is confirmed first, and only the second button, labelled OK,
                    // deletes it; tapping anyone else's comment opens a reply to its author.
                    showMsgDialog("", getString(R.string.str_delete_confirm), getString(R.string.str_cancel), getString(R.string.str_ok),
                            null, v2 -> presenter.deleteComment(pos, c.id));
                } else {
                    comment(pos, item, c.user);
                }
            });
            comments.addView(tv);
        }
        helper.setOnClickListener(R.id.commentBtn, v -> comment(pos, item, null));
        helper.setOnClickListener(R.id.favortBtn, v -> {
            // Records the post id under circleid before the presenter call, as comment() does.
            Common.setValue("circleid", item.id);
            if (favortId == null) {
                presenter.addFavort(pos);
            } else {
                presenter.deleteFavort(pos, favortId);
            }
        });
        helper.setOnClickListener(R.id.deleteBtn, v -> showMsgDialog("", getString(R.string.str_delete_circle_confirm),
                getString(R.string.str_cancel), getString(R.string.str_ok), null, v2 -> presenter.deleteCircle(item.id)));
    }

    /** Opens the input for a comment on the post, or a reply to a commenter. */
    private void comment(int pos, CircleItem item, User replyUser) {
        Common.setValue("circleid", item.id);
        // An empty replyid marks a comment on the post itself rather than a reply.
        Common.setValue("replyid", replyUser == null ? "" : replyUser.id);
        CommentConfig config = new CommentConfig();
        config.circlePosition = pos;
        config.commentType = replyUser == null ? CommentConfig.Type.PUBLIC : CommentConfig.Type.REPLY;
        config.replyUser = replyUser;
        presenter.showEditTextBody(config);
    }

    public void onSend(View view) {
        // Whitespace-only input counts as empty and is refused with a toast.
        String text = mEt.getText().toString().trim();
        if (text.length() == 0) {
            showToast(getString(R.string.err_empty_content));
        } else {
            // mConfig is the target stored when the edit panel was last opened.
            presenter.addComment(text, mConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open comment panel; only a second press leaves the screen.
        if (mEditBody.getVisibility() == View.VISIBLE) {
            updateEditTextBodyVisible(View.GONE, null);
        } else {
            super.onBackPressed();
        }
    }

    private CircleItem findCircle(String id) {
        // Linear search by post id; returns null when no item matches.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i).id.equals(id)) return mAdapter.getItem(i);
        }
        return null;
    }

    @Override
    public void update2DeleteCircle(String circleId) {
        // Deletion is matched by id rather than by position.
        mAdapter.remove(findCircle(circleId));
    }

    @Override
    public void update2AddFavorite(int circlePosition, FavortItem addItem) {
        // Patches the model in place; notifyDataSetChanged rebinds the row so the like text and
        // button label follow.
        mAdapter.getItem(circlePosition).favorters.add(addItem);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void update2DeleteFavort(int circlePosition, String favortId) {
        mAdapter.getItem(circlePosition).favorters.removeIf(f -> favortId.equals(f.id));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void update2AddComment(int circlePosition, CommentItem addItem) {
        mAdapter.getItem(circlePosition).comments.add(addItem);
        mAdapter.notifyDataSetChanged();
        // A successful comment also closes the panel and clears the input.
        updateEditTextBodyVisible(View.GONE, null);
    }

    @Override
    public void update2DeleteComment(int circlePosition, String commentId) {
        mAdapter.getItem(circlePosition).comments.removeIf(c -> commentId.equals(c.id));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig) {
        // Stored on every call, so hiding with null, as onBackPressed and update2AddComment do,
        // clears the target.
        mConfig = commentConfig;
        mEditBody.setVisibility(visibility);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (visibility == View.VISIBLE) {
            // Requires a non-null commentConfig when showing; the hint names the replied-to user,
            // or is the plain comment hint otherwise.
            mEt.setHint(commentConfig.replyUser == null ? "评论" : getString(R.string.str_reply) + commentConfig.replyUser.name);
            mEt.requestFocus();
            imm.showSoftInput(mEt, 0);
        } else {
            mEt.setText("");
            imm.hideSoftInputFromWindow(mEt.getWindowToken(), 0);
        }
    }

    @Override
    public void update2loadData(int loadType, List<CircleItem> datas) {
        if (loadType == TYPE_REFRESH) {
            mPage = 1;
            mAdapter.replaceAll(datas);
        } else if (!datas.isEmpty()) {
            mPage++;
            mAdapter.addAll(datas);
        }
        // Stops the pull-to-refresh indicator in every case.
        pLV.onRefreshComplete();
    }

    @Override
    public void showError(String errorMsg) {
        // Errors also stop the indicator, so the list is not left spinning.
        pLV.onRefreshComplete();
        showToast(errorMsg);
    }

    @Override
    public void showLoading(String msg) {
        showProgressDialog(msg);
    }

    @Override
    public void hideLoading() {
        cancelProgressDialog();
    }
}
