/*
 * Shows a full-width drop-down window that holds a list and three share views; a tap on any of
 * them closes the window, and list taps are also passed on by index. setItems binds the string
 * array through a single adapter. showAsDropDown toggles the window, so a call while it is open
 * closes it. With dismissWithAnimation set, closing does not remove the window: the content slides
 * up and the window becomes unfocusable and ignores outside touches, while the touch interceptor
 * consumes touches until the next show slides the content back down.
 */
package com.drasatec.wzg.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drasatec.R;

public class Popup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

    public Popup(Context context) {
        base = LayoutInflater.from(context).inflate(R.layout.popup, null);
        setContentView(base);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));// 设置背景透明
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch; this happens only while the window is hidden
                // by the animated close but still attached.
                return dismissWithAnimation && !isShowing;
            }
        });

        mLV = (ListView) base.findViewById(R.id.popupLV);
        mLV.setOnItemClickListener(this);
        // Each of these three views simply closes the window through onClick.
        for (int id : new int[]{R.id.shareWxCollect, R.id.shareWxFriend, R.id.shareWxTimeline})
            base.findViewById(id).setOnClickListener(this);

        // The slide animations are static and built by the first Popup. transDown moves the
        // content from one own-height above into place and transUp moves it back up, each over 200
        // ms with deceleration. fillAfter keeps the content out of sight after transUp ends.
        if (transDown == null) {
            transDown = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            transUp = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, -1);
            transDown.setDuration(200);
            transUp.setDuration(200);
            transDown.setInterpolator(new DecelerateInterpolator());
            transUp.setInterpolator(new DecelerateInterpolator());
            transUp.setFillAfter(true);
        }
    }

    static Animation transDown, transUp;
    public View base;
    ListView mLV;
    ItemClickListener mListener;
    private String[] mItems;
    private BaseAdapter mAdapter;

    public Popup setItems(String[] items) {
        mItems = items;
        // One adapter per popup, reading the mItems field, so later calls only swap the array and
        // notify.
        if (mAdapter == null) {
            mAdapter = new BaseAdapter() {
                @Override
                public View getView(int position, View view, ViewGroup group) {
                    if (view == null)
                        view = LayoutInflater.from(base.getContext()).inflate(R.layout.popup_item, null);
                    ((TextView) view.findViewById(R.id.popupItemTv)).setText(mItems[position]);
                    // The first row hides its divider so dividers fall only between rows.
                    view.findViewById(R.id.popupItemDivider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                    return view;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public Object getItem(int position) {
                    return mItems[position];
                }

                @Override
                public int getCount() {
                    return mItems.length;
                }
            };
            mLV.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        return this;
    }

    /**
     * default: do nothing
     *
     * @param listener
     *            the impl of ItemClickListener
     */
    public Popup setItemClickListener(ItemClickListener listener) {
        mListener = listener;
        return this;
    }

    public void disable(View view) {
        view.setVisibility(View.GONE);
    }

    public void enable(View view) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The window closes before the listener runs; with no listener a tap only closes it.
        dismiss();
        if (mListener != null)
            mListener.onItemClick(position);
    }

    @Override
    public int getWidth() {
        // Measures the content with unspecified size (spec 0) when it has not been measured yet,
        // so a width is known before the first show.
        if (base.getMeasuredWidth() <= 0)
            base.measure(0, 0);
        return base.getMeasuredWidth();
    }

    public interface ItemClickListener {
        public void onItemClick(int index);
    }

    /**
     * When true, closing animates the content away instead of removing the window, and the
     * isShowing field records whether the popup counts as open.
     */
    boolean dismissWithAnimation;
    boolean isShowing;

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // In animated mode the isShowing field decides, because the window stays attached;
        // otherwise PopupWindow.isShowing() decides.
        if (dismissWithAnimation) {
            if (!isShowing) {
                super.showAsDropDown(anchor, xoff, yoff);
                base.startAnimation(transDown);
                setState(true);
            } else {
                dismiss();
            }
        } else if (!isShowing()) {
            super.showAsDropDown(anchor, xoff, yoff);
            base.startAnimation(transDown);
        } else {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        if (dismissWithAnimation) {
            base.startAnimation(transUp);
            setState(false);
        } else
            super.dismiss();
    }

    /**
     * Focus and outside touch follow the state, and update() applies the changed flags to the
     * window that is still attached.
     */
    private void setState(boolean state) {
        isShowing = state;
        setFocusable(state);
        setOutsideTouchable(state);
        update();
    }
}
