/*
 * Shows one circle post whose fields arrive as JSON in the "ext" intent extra. It lets the current
 * user like, comment on or reply to that post, delete their own comments, and delete the post if
 * they own it. initDatas parses the extra into mExt and binds the views. updateLike and
 * updateComment render the "like" and "comment" JSON lists held in mExt, resolving display names
 * from vCards on the SDK background service and posting the text back through getHandler(). Each
 * action calls the SDK off the main thread, then rewrites the matching JSON param in mExt and
 * calls the render method again. mExt is therefore the local copy of the post that every handler
 * reads and updates.
 */
package com.drasatec.old.ui.discovery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.syrotra.yiim.sdk.util.YiParamsExt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvitec.support.listener.YiImageLoaderListener;
import com.dalvitec.support.util.YiAsyncImageLoader;
import com.dalvitec.support.util.YiLog;
import com.drasatec.R;
import com.drasatec.old.common.LikeTextView;
import com.drasatec.old.common.MyLinearLayout;
import com.drasatec.old.entity.CommentEntity;
import com.drasatec.old.ui.base.CustomTitleActivity;
import com.drasatec.old.util.DateUtils;

import java.util.List;

/**
 * Acts as the click listener for the like and add-comment buttons and for the LikeTextView spans:
 * name spans open a profile or start a reply, and delete spans remove a comment.
 */
public class ActQuanVisit extends CustomTitleActivity implements View.OnClickListener,
        LikeTextView.OnLikeSpanClickListener, LikeTextView.OnDelSpanClickListener {

    private ImageView quanHead;
    private TextView quanName;
    private TextView quanContent;
    private TextView quanDate;
    private LikeTextView quanFans;
    private LikeTextView quanComment;
    private ImageButton quanLikeIt;
    private ImageButton quanAddComment;
    private View mCommentEditRoot;
    private EditText mCommentEdit;

    /**
     * Parsed post params such as "id", "jid", "content", "createtime", "like" and "comment"; stays
     * null when the extra cannot be parsed, and quanVisitSend checks for that.
     */
    private YiParamsExt mExt;
    /**
     * Created in initDatas; updateLike, updateComment and onDelSpanClick use it, so they must run
     * after initDatas has bound a post.
     */
    private Gson mGson;
    /**
     * Jid of the commenter being answered, or empty when the comment targets the post itself; set
     * by comment() and cleared after each send attempt.
     */
    private String mCommentReply;

    /**
     * Post owner as "displayName,jid"; it stays null until the vCard load in initDatas ends, and
     * comment() refuses to open the input box while it is null.
     */
    private String mOwner;
    /**
     * Height of the base layout taken when the comment box opens, before the keyboard appears; the
     * size listener compares new heights against it.
     */
    private int mLastHeight;

    MyLinearLayout base;

    /**
     * 刷新标识符
     */
    static final int UPDATE_SUCCESS = 0;
    /**
     * Message codes handled in handleMessage_.
     */
    static final int UPDATE_FAILED = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Views looked up in initViews come from this layout, so it is set before anything calls
        // findViewById.
        setContentView(R.layout.act_quan_visit);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleMessage_(Message m) {

        switch (m.what) {

            case UPDATE_SUCCESS:
                cancelProgressDialog();

                // Only the dialog's OK button closes the activity on success; a failure leaves the
                // screen open with an error dialog.
                showMsgDialog(getString(R.string.str_publish_success),
                        getString(R.string.str_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                break;

            case UPDATE_FAILED:
                cancelProgressDialog();
                showMsgDialog(R.string.str_publish_failed);

                break;
        }
    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {
    }

    @Override
    protected void initViews() {
        quanHead = (ImageView) findViewById(R.id.quanHead);
        quanName = (TextView) findViewById(R.id.quanName);
        quanContent = (TextView) findViewById(R.id.quanContent);
        quanDate = (TextView) findViewById(R.id.quanDate);
        quanFans = (LikeTextView) findViewById(R.id.quanFans);
        quanComment = (LikeTextView) findViewById(R.id.quanComment);
        quanLikeIt = (ImageButton) findViewById(R.id.quanLikeIt);
        quanAddComment = (ImageButton) findViewById(R.id.quanAddComment);

        mCommentEditRoot = findViewById(R.id.quanCommentWrapper);
        mCommentEdit = (EditText) findViewById(R.id.quanCommentEt);

    }

    @Override
    protected void initDatas() {

        // Any exception while parsing the extra leaves ext null, and then nothing is bound at all.
        YiParamsExt ext = new YiParamsExt();
        try {
            ext.paramsFromJson(this.getIntent().getStringExtra("ext"));

        } catch (Exception e) {
            ext = null;
        }

        if (ext != null) {
            mExt = ext;
            final ImageView imageView = quanHead;
            final String user = ext.getParam("jid");

            mGson = new Gson();

            quanContent.setText(ext.getParam("content"));
            quanFans.setOnLikeSpanClickListener(this);
            quanComment.setOnLikeSpanClickListener(this);
            quanComment.setOnDelSpanClickListener(this);
            quanLikeIt.setOnClickListener(this);
            quanAddComment.setOnClickListener(this);
            quanHead.setOnClickListener(this);
            quanName.setOnClickListener(this);

            // The avatar's tag holds the jid whose picture was last requested, so the same user's
            // image is not fetched again.
            String tag = (String) quanHead.getTag();

            if (!user.equals(tag)) {
                quanHead.setImageResource(R.drawable.head_empty);
                quanHead.setTag(user);
                YiAsyncImageLoader.loadBitmapFromStore(user,
                        new YiImageLoaderListener() {

                            @Override
                            public void onImageLoaded(String imagePath,
                                                      Bitmap bitmap) {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
            }

            // Both callbacks post to the handler so the name view and mOwner are written on the
            // main thread; on failure, everything from the first '@' in the jid onward is stripped
            // and the remainder is shown as the name.
            final YiXmppVCard vcard = new YiXmppVCard();
            vcard.load(this, user, false, true,
                    new YiXmppVCard.YiXmppVCardListener() {
                        @Override
                        public void onSuccess(YiXmppVCard vCard) {
                            getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    quanName.setText(vcard.displayName());
                                    mOwner = vcard.displayName() + "," + user;

                                }
                            });
                        }

                        @Override
                        public void onFailed() {
                            getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    quanName.setText(user.replaceAll("@.+$", ""));
                                    // Built from the text just set, so mOwner keeps the same
                                    // "name,jid" shape as in the success branch.
                                    mOwner = quanName.getText() + "," + user;
                                }
                            });
                        }
                    });

            // Any missing or non-numeric "createtime" value, or a formatting error, leaves the
            // date blank instead of aborting the binding.
            try {
                quanDate.setText(DateUtils.format(ActQuanVisit.this,
                        DateUtils.utcToLocal(Long.parseLong(ext.getParam("createtime")))));
            } catch (Exception e) {
                quanDate.setText("");
            }

            updateLike();
            updateComment();

            // Only the post's author gets the Delete title button, whose click is handled by
            // onTitleBarRightBtnClick.
            if (mExt.getParam("jid").equals(YiIMSDK.getInstance().getCurrentUserJid())) {
                setTitleBarRightBtnText(getString(R.string.str_delete));
            }
        }
    }

    /**
     * Renders the "like" param, a JSON array of jids, and sets the like button's state; a value
     * shorter than two characters cannot hold a JSON array and is replaced by "[]".
     */
    private void updateLike() {
        String like = mExt.getParam("like");

        if (like.length() < 2) {
            like = "[]";
        }

        if (!mExt.equals(quanFans.getTag())) {
            quanFans.setText("");
        }
        // For jids a and b, the background loop below builds "[A,a],[B,b]", drops the trailing
        // comma and appends the like tip; the size check guarantees at least one entry, so
        // deleteCharAt always has a character to remove.
        final List<String> arrLike = mGson.fromJson(like,
                new TypeToken<List<String>>() {
                }.getType());

        if (arrLike.size() > 0) {
            quanFans.setVisibility(View.VISIBLE);
            YiIMSDK.getInstance().getBackgroundService()
                    .execute(new Runnable() {

                        @Override
                        public void run() {
                            StringBuilder newLike = new StringBuilder();
                            for (int i = 0; i < arrLike.size(); i++) {
                                YiXmppVCard vcard = new YiXmppVCard();
                                // No listener is passed and displayName is read immediately after,
                                // so this loop relies on load filling the card before it returns.
                                vcard.load(ActQuanVisit.this, arrLike.get(i),
                                        false, false, null);
                                newLike.append("[" + vcard.displayName() + ","
                                        + arrLike.get(i) + "],");
                            }
                            newLike.deleteCharAt(newLike.length() - 1);
                            newLike.append(getString(R.string.str_like_tip));

                            getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    quanFans.setText(newLike.toString());
                                }
                            });

                        }
                    });
        } else {
            quanFans.setVisibility(View.GONE);
            quanFans.setText("");
        }

        // A plain substring test on the raw JSON decides whether the current user already likes
        // the post.
        if (like.contains(YiIMSDK.getInstance().getCurrentUserJid())) {
            quanLikeIt.setSelected(true);
        } else {
            quanLikeIt.setSelected(false);
        }
    }

    /**
     * Renders the "comment" param, a JSON array of CommentEntity, applying the same rule that
     * values shorter than two characters mean an empty list.
     */
    private void updateComment() {
        String comment = mExt.getParam("comment");

        if (comment.length() < 2) {
            comment = "[]";
        }

        if (!mExt.equals(quanComment.getTag())) {
            quanComment.setText("");
        }
        final List<CommentEntity> arrComment = mGson.fromJson(comment,
                new TypeToken<List<CommentEntity>>() {
                }.getType());

        if (arrComment.size() > 0) {
            quanComment.setVisibility(View.VISIBLE);
            // Placeholder of one newline per comment plus one more, for example four for three
            // comments, so the view takes roughly its final height while names are still loading.
            StringBuilder builder = new StringBuilder();
            for (int n = 0; n < arrComment.size(); n++) {
                builder.append('\n');
            }
            builder.append('\n');
            quanComment.setText(builder);

            YiIMSDK.getInstance().getBackgroundService()
                    .execute(new Runnable() {

                        @Override
                        public void run() {
                            // Fills in the sender's nickname, and the replied-to user's nickname
                            // when a reply jid is present, before the list is handed to the view.
                            for (int i = 0; i < arrComment.size(); i++) {
                                YiXmppVCard vcard = new YiXmppVCard();
                                CommentEntity entity = arrComment.get(i);
                                vcard.load(ActQuanVisit.this, entity.getFrom(),
                                        false, false, null);
                                entity.setFromNick(vcard.displayName());

                                if (entity.getReply() != null
                                        && entity.getReply().length() > 0) {
                                    vcard.load(ActQuanVisit.this,
                                            entity.getReply(), false, false,
                                            null);
                                    entity.setReplyNick(vcard.displayName());
                                }
                            }

                            getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    // The boolean is true only when the current user is the post's
                                    // author.
                                    quanComment.setText(
                                            arrComment,
                                            mExt.getParam("jid").equals(
                                                    YiIMSDK.getInstance()
                                                            .getCurrentUserJid()));
                                }
                            });
                        }
                    });
        } else {
            quanComment.setVisibility(View.GONE);
            quanComment.setText("");
        }
    }

    @Override
    protected void installListeners() {

        // Watches the root layout's size to notice the soft keyboard closing, because the comment
        // box should close along with it.
        base =  (MyLinearLayout)findViewById(R.id.quanVisitBase);

        base.setOnSizeChangedListener(new MyLinearLayout.OnSizeChangedListener() {

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // keyboard hidden: close the comment input
                if(h >= mLastHeight - 3){
                    // With mLastHeight 1200, shrinking to 700 as the keyboard opens does nothing,
                    // while growing back to 1198, which is within 3 of the recorded height, hides
                    // the box and clears its text.
                    if(mCommentEditRoot.getVisibility() == View.VISIBLE){
                        mCommentEditRoot.setVisibility(View.GONE);
                        mCommentEdit.setText("");
                    }

                }
            }
        });

    }

    @Override
    protected void uninstallListeners() {
    }

    /**
     * Sends the typed comment; empty text or an unparsed post returns at once.
     */
    public void quanVisitSend(View view) {

        if (mCommentEdit.getText().length() < 1) {
            return;
        }

        if (mExt == null) {
            return;
        }

        YiIMSDK.getInstance().getBackgroundService().execute(new Runnable() {

            @Override
            public void run() {
                String id = YiIMSDK.getInstance().getID();
                // On server success, the new comment is appended locally with the id used for the
                // request as its mid, so a later delete span can find it by that id.
                if (YiIMSDK.getInstance().comment(mExt.getParam("id"), id,
                        mCommentEdit.getText().toString(), mCommentReply)) {
                    Gson gson = new Gson();
                    String comment = mExt.getParam("comment");
                    if (comment.length() < 2) {
                        comment = "[]";
                    }
                    List<CommentEntity> arrComment = gson.fromJson(comment, new TypeToken<List<CommentEntity>>() {
                    }.getType());

                    CommentEntity entity;
                    entity = new CommentEntity();
                    entity.setMid(id);
                    entity.setTime(String.valueOf(System.currentTimeMillis()));
                    entity.setBody(mCommentEdit.getText().toString());
                    entity.setFrom(YiIMSDK.getInstance().getCurrentUserJid());
                    entity.setReply(mCommentReply);
                    arrComment.add(entity);
                    // Writes the grown list back into mExt so that updateComment, run on the main
                    // thread below, shows the new entry.
                    mExt.addParam("comment", gson.toJson(arrComment, new TypeToken<List<CommentEntity>>() {
                    }.getType()));
                    getHandler().post(new Runnable() {

                        @Override
                        public void run() {

                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    mCommentEdit.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                            updateComment();
                        }
                    });
                }

                // Runs whether or not the send succeeded, so the next comment defaults to the post
                // itself.
                mCommentReply = "";
            }
        });
    }

    /**
     * reply is null for a comment on the post itself, or "name,jid" for a reply to a commenter.
     * Nothing opens until the owner's vCard load has ended and set mOwner.
     */
    private void comment(String reply) {

        if(reply == null){
            if(mOwner == null){
                return;
            }
            // mOwner holds "name,jid", so the hint becomes "@name" of the post's author.
            String parts[] = mOwner.split(",");
            mCommentEdit.setHint("@" + parts[0]);
            mCommentReply = "";
        }else{
            if(mOwner == null){
                return;
            }
            String parts[] = reply.split(",");
            mCommentEdit.setHint("@" + parts[0]);
            // Replying to one's own comment is treated as a plain comment on the post.
            if(!YiIMSDK.getInstance().getCurrentUserJid().equals(parts[1])){
                mCommentReply = parts[1];
            }else{
                mCommentReply = "";
            }
        }


        mCommentEditRoot.setVisibility(View.VISIBLE);
        mCommentEdit.requestFocus();
        // Recorded before the keyboard is shown, so the size listener has the full height to
        // compare against.
        mLastHeight = base.getHeight();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mCommentEdit, 0);
    }

    @Override
    public void onClick(View view) {
        // Toggles the current user's like: the local list and button state change at once, and the
        // SDK like or unlike call runs afterwards in the background without its result being
        // checked.
        if (view == quanLikeIt) {
            try {
                final YiParamsExt ext = mExt;
                String like = ext.getParam("like");
                if (like.length() < 2) {
                    like = "[]";
                }

                Gson gson = new Gson();
                List<String> arr = gson.fromJson(like,
                        new TypeToken<List<String>>() {
                        }.getType());
                if (!arr.contains(YiIMSDK.getInstance().getCurrentUserJid())) {
                    arr.add(YiIMSDK.getInstance().getCurrentUserJid());
                    YiIMSDK.getInstance().getBackgroundService()
                            .execute(new Runnable() {

                                @Override
                                public void run() {
                                    YiIMSDK.getInstance().like(ext.getParam("id"));
                                }
                            });
                } else {
                    arr.remove(YiIMSDK.getInstance().getCurrentUserJid());
                    YiIMSDK.getInstance().getBackgroundService()
                            .execute(new Runnable() {

                                @Override
                                public void run() {
                                    YiIMSDK.getInstance().unlike(ext.getParam("id"));
                                }
                            });
                }
                // Storing the edited list back in mExt makes updateLike render the new state
                // immediately.
                ext.addParam("like", gson.toJson(arr));

                updateLike();
            } catch (Exception e) {
                // Any error, such as unparsable like JSON, is only logged and leaves the view
                // unchanged.
                YiLog.get().e(e, "onlikebtn click error");
            }
        } else if (view == quanAddComment) {
            // A null reply means the comment goes to the post itself.
            comment(null);
        }
    }

    @Override
    public void onClick(View view, String jid, boolean reply) {
        // A reply span passes its "name,jid" string to comment(); a name span opens that user's
        // circle page instead.
        if (reply) {
            comment(jid);
        } else {
            String openedJid = getIntent().getStringExtra("jid");
            // Skips reopening the profile this screen was launched from, so tapping that user's
            // name does not stack a duplicate page.
            if(openedJid == null || !jid.equals(openedJid)){
                Intent intent = new Intent(this, ActQuan.class);
                intent.putExtra("jid",jid);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onTitleBarRightBtnClick(View view) {
        // Asks for confirmation, deletes the whole post through the SDK in the background, and
        // closes the screen only if the server reports success.
        showMsgDialog("",
                getString(R.string.str_delete_circle_confirm),
                getString(R.string.str_cancel),
                getString(R.string.str_ok),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        YiIMSDK.getInstance().getBackgroundService().execute(new Runnable() {

                            @Override
                            public void run() {
                                final boolean deleted = YiIMSDK.getInstance().deleteCircle(mExt.getParam("id"));
                                getHandler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (deleted) {
                                            finish();
                                        } else {
                                            showMsgDialog(R.string.err_delete_failed);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
    }

    @Override
    public void onDelSpanClick(final String mid) {
        // Asks for confirmation, deletes the comment on the server, and on success removes it
        // locally as well.
        showMsgDialog("",
                getString(R.string.str_delete_confirm),
                getString(R.string.str_cancel),
                getString(R.string.str_ok),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        YiIMSDK.getInstance().getBackgroundService().execute(new Runnable() {

                            @Override
                            public void run() {
                                final boolean deleted = YiIMSDK.getInstance().deleteComment(mExt.getParam("id"), mid);
                                getHandler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (deleted) {
                                            String comment = mExt.getParam("comment");

                                            if (comment.length() < 2) {
                                                comment = "[]";

                                            }

                                            List<CommentEntity> arrComment = mGson
                                                    .fromJson(comment,
                                                            new TypeToken<List<CommentEntity>>() {
                                                            }.getType());

                                            // Linear search for the comment whose mid matches the
                                            // one deleted.
                                            int i;
                                            for (i = 0; i < arrComment.size(); i++) {
                                                if (arrComment.get(i).getMid().equals(mid)) {
                                                    break;
                                                }
                                            }

                                            // When no entry matches, i equals the list size and
                                            // nothing is changed or re-rendered.
                                            if (i < arrComment.size()) {
                                                arrComment.remove(i);
                                                mExt.addParam(
                                                        "comment",
                                                        mGson.toJson(
                                                                arrComment,
                                                                new TypeToken<List<CommentEntity>>() {
                                                                }.getType()));
                                                updateComment();
                                            }
                                        } else {
                                            showMsgDialog(R.string.err_delete_failed);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
    }

}
