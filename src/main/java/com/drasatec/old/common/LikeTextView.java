/*
 * Renders comment lists and bracketed "[name,jid]" text as spannable text with clickable name and
 * delete spans, and sends those clicks to two optional listeners. Each constructor installs one
 * shared LocalLinkMovementMethod, which finds the span under a touch, paints a gray background
 * over it on press and lays a color-0 background over it on release or cancel. The movement
 * method's parent, LinkMovementMethod, then fires the span's onClick. MyClickSpan reports a jid to
 * the like listener. DelClickSpan reports a message id to the delete listener. Listeners may be
 * set at any time, because spans read them only when clicked.
 */
package com.drasatec.old.common;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drasatec.R;
import com.drasatec.old.entity.CommentEntity;

import java.util.List;

public class LikeTextView extends TextView {

    /**
     * Read by every MyClickSpan at click time; if null, name clicks do nothing beyond clearing the
     * selection.
     */
    private OnLikeSpanClickListener mOnLikeSpanClickListener;

    /**
     * Read by every DelClickSpan at click time; if null, delete clicks are ignored.
     */
    private OnDelSpanClickListener mOnDelSpanClickListener;

    public LikeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Without a link movement method the ClickableSpans set by setText would never receive
        // touches; all three constructors install the same shared instance.
        setMovementMethod(LocalLinkMovementMethod.getInstance());
    }

    public LikeTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LocalLinkMovementMethod.getInstance());
    }

    public LikeTextView(final Context context) {
        super(context);
        setMovementMethod(LocalLinkMovementMethod.getInstance());
    }

    /**
     * Reports no focusable content, so containers that check hasFocusable do not treat this view
     * as holding focusable children.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }

    // Turns each "[name,jid]" into a clickable name span
    public void setText(final String text) {
        // Both bracket kinds must appear somewhere; otherwise the text is shown unchanged with no
        // spans.
        if (text.indexOf("[") > -1 && text.indexOf("]") > -1) {
            final SpannableStringBuilder style = new SpannableStringBuilder();
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '[') {
                    for (int k = i; k < text.length(); k++) {
                        if (text.charAt(k) == ']') {
                            // Split at the last comma only: a name may hold one, a jid never does.
                            final String[] strResult = text.substring(i + 1, k).split(",(?=[^,]*$)");

                            final int start = style.length();

                            // A bracketed part with no ",jid" in it stays as written, with no link.
                            style.append(strResult.length > 1 ? strResult[0] : text.substring(i, k + 1));

                            final int end = style.length();

                            if (strResult.length > 1) {
                                style.setSpan(new MyClickSpan(strResult[1]), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            // Moves i onto the closing ']', so the outer i++ resumes right after
                            // it and the bracketed text is not appended twice.
                            i = i + (k - i);
                            break;
                        }
                    }
                } else {
                    // Characters outside brackets are copied one at a time, so "hi [Bob,b@x]!"
                    // becomes "hi Bob!" with only "Bob" linked.
                    style.append(text.charAt(i));
                }
            }
            super.setText(style);
        } else {
            super.setText(text);
        }
    }

    public void setText(final List<CommentEntity> list) {
        setText(list, false);
    }

    /**
     * Builds one line per comment, separated by "\n" with no trailing newline; an empty list sets
     * empty text.
     */
    public void setText(final List<CommentEntity> list, final boolean del) {
        if (list.size() >= 0) {
            final SpannableStringBuilder style = new SpannableStringBuilder();
            int start, end;
            CommentEntity item;
            int entryStart, entryEnd;
            for (int i = 0; i < list.size(); i++) {
                item = list.get(i);
                entryStart = style.length();
                if (del) {
                    // With del set, each entry starts with "[", the delete label, then "]", and
                    // only the label carries the DelClickSpan.
                    style.append('[');
                    // delete
                    start = style.length();
                    style.append(getContext().getString(R.string.str_delete));
                    end = style.length();
                    style.setSpan(new DelClickSpan(item.getMid()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.append(']');
                }
                // from
                start = style.length();
                style.append(item.getFromNick());
                end = style.length();
                // The sender nick links to the sender id; a reply adds the reply text and then the
                // reply nick, linked to the reply id.
                style.setSpan(new MyClickSpan(item.getFrom()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // reply
                if (item.getReply() != null && item.getReply().length() > 0) {
                    style.append(getContext().getString(R.string.str_reply));
                    start = style.length();
                    style.append(item.getReplyNick());
                    end = style.length();

                    style.setSpan(new MyClickSpan(item.getReply()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                style.append(":" + item.getBody());
                if (i != list.size() - 1) {
                    style.append("\n");
                }
                // 为了点击TextView空白位置,或者输出前面带[转圈的]]名称触发
                entryEnd = style.length();
                // This span covers the whole entry, including its newline, and overlaps the name
                // spans; it carries "nick,jid" with isOnClick true, so it keeps the default text
                // color and the listener can tell it apart.
                style.setSpan(new MyClickSpan(item.getFromNick() + "," + item.getFrom(), true), entryStart, entryEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            super.setText(style);
        }
    }

    public interface OnLikeSpanClickListener {
        void onClick(View v, String jid, boolean isOnClick);
    }

    public interface OnDelSpanClickListener {
        void onDelSpanClick(String mid);
    }

    public void setOnLikeSpanClickListener(final OnLikeSpanClickListener onLikeSpanClickListener) {
        this.mOnLikeSpanClickListener = onLikeSpanClickListener;
    }

    public void setOnDelSpanClickListener(final OnDelSpanClickListener mOnDelSpanClickListener) {
        this.mOnDelSpanClickListener = mOnDelSpanClickListener;
    }

    /**
     * Inner class, so clicks reach the enclosing view's current like listener.
     */
    public class MyClickSpan extends ClickableSpan {
        private String jid;
        private boolean isOnClick;

        public MyClickSpan(final String jid) {
            this(jid, false);
        }

        public MyClickSpan(final String jid, final boolean isOnClick) {
            this.jid = jid;
            this.isOnClick = isOnClick;
        }

        /**
         * Clears the selection the movement method leaves on the span, then always reports this
         * LikeTextView rather than the view passed in.
         */
        @Override
        public void onClick(final View view) {
            final TextView widget = (TextView) view;
            final Spannable spannable = (Spannable) widget.getText();
            Selection.removeSelection(spannable);
            if (mOnLikeSpanClickListener != null) {
                mOnLikeSpanClickListener.onClick(LikeTextView.this, jid, isOnClick);
            }
        }

        // 在这个样式类中，我们可以自己定义样式如：颜色，下划线等
        @Override
        public void updateDrawState(final TextPaint ds) {
            ds.setUnderlineText(false);// 去掉下划线
            if (!isOnClick) {
                // Entry-wide spans (isOnClick true) skip the color so the body text keeps the
                // view's own color.
                ds.setColor(Color.rgb(42, 90, 152));
            }
        }
    }


    /**
     * A single lazily created instance is shared by every LikeTextView, so mStart and mEnd hold
     * the range of whichever view was touched last.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        static LocalLinkMovementMethod sInstance;

        /**
         * Start and end of the span under the last ACTION_DOWN; -1 means no range is being
         * tracked.
         */
        private int mStart = -1;

        private int mEnd = -1;

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {
            // The parent runs first and fires the span's onClick on release; this method only adds
            // highlighting and may override the returned result.
            boolean result = super.onTouchEvent(widget, buffer, event);
            final int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Turns view coordinates into layout coordinates: padding is removed and scroll added.
            // With left padding 10 and scrollX 0, a touch at x=50 becomes layout x=40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            final Layout layout = widget.getLayout();
            final int line = layout.getLineForVertical(y);
            final int off = layout.getOffsetForHorizontal(line, x);
            final CharSequence text = widget.getText();
            if (!TextUtils.isEmpty(text) && text instanceof Spannable) {
                // A zero-width query returns every ClickableSpan covering the offset; only link[0]
                // is highlighted.
                final ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        // Stores the span range so the matching release or cancel can cover the
                        // same characters.
                        mStart = buffer.getSpanStart(link[0]);
                        mEnd = buffer.getSpanEnd(link[0]);
                        if (mStart >= 0 && mEnd >= mStart) {
                            // set bg of click
                            buffer.setSpan(new BackgroundColorSpan(Color.GRAY), mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            result = true;
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // reset bg of click
                        if (mStart >= 0 && mEnd >= mStart) {
                            // Touches on a span after a press lay a color-0 background over the
                            // remembered range and clear it; the gray span from the press is not
                            // removed.
                            buffer.setSpan(new BackgroundColorSpan(0), mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // reset
                            mStart = mEnd = -1;
                            result = true;
                        }
                    }
                } else {
                    // reset bg of click
                    if (mStart >= 0 && mEnd >= mStart) {
                        buffer.setSpan(new BackgroundColorSpan(0), mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // reset
                        mStart = mEnd = -1;
                    }
                    // A touch outside any span clears the selection and returns false, so the
                    // touch is not consumed here.
                    Selection.removeSelection(buffer);
                    result = false;
                }
            }
            return result;
        }
    }

    /**
     * Carries a comment's mid; clicking passes only that id to the delete listener.
     */
    public class DelClickSpan extends ClickableSpan {
        private String mMid;

        public DelClickSpan(final String mid) {
            mMid = mid;
        }

        @Override
        public void onClick(final View view) {
            final TextView widget = (TextView) view;
            final Spannable spannable = (Spannable) widget.getText();
            Selection.removeSelection(spannable);
            // Clears the selection before the listener runs, matching MyClickSpan's behavior.
            if (mOnDelSpanClickListener != null) {
                mOnDelSpanClickListener.onDelSpanClick(mMid);
            }
        }

        @Override
        public void updateDrawState(final TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(Color.rgb(42, 90, 152));
        }
    }
}
