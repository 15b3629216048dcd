/*
 * Passes each size change on to at most one listener, after LinearLayout's own handling. A later
 * setOnSizeChangedListener call replaces the listener, and null stops the calls.
 */
package com.drasatec.old.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout that reports size changes (e.g. the soft keyboard opening or closing). */
public class MyLinearLayout extends LinearLayout {
    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * Null until set.
     */
    private OnSizeChangedListener mListener;

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) mListener.onSizeChanged(w, h, oldw, oldh);
    }
}
