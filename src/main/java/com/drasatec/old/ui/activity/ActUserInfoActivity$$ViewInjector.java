/*
 * Binds ActUserInfoActivity's views and click handlers. inject looks up each view by id from the
 * source and casts it into the matching target field. For the next button and the image it also
 * wires a debounced click that calls toLogin or selectedImg. reset sets the same four fields back
 * to null.
 */
package com.drasatec.old.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.drasatec.R;

public class ActUserInfoActivity$$ViewInjector<T extends ActUserInfoActivity> implements ButterKnife.Injector<T> {


    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The next view is optional, so if it is missing tv_next stays null and no click handler
        // is attached.
        view = finder.findOptionalView(source, R.id.next, null);
        target.tv_next = finder.castView(view, R.id.next, "field 'tv_next'");
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.toLogin();
                }
            });
        }
        // A required view fails the lookup when it is absent, which is why this listener needs no
        // null check.
        view = finder.findRequiredView(source, R.id.img, "field 'iv_img'");
        target.iv_img = finder.castView(view, R.id.img, "field 'iv_img'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectedImg();
            }
        });

        view = finder.findRequiredView(source, R.id.nickname, "field 'edt_nickname'");
        target.edt_nickname = finder.castView(view, R.id.nickname, "field 'edt_nickname'");

        view = finder.findRequiredView(source, R.id.ycode, "field 'edt_ycode'");
        target.edt_ycode = finder.castView(view, R.id.ycode, "field 'edt_ycode'");
    }

    @Override
    public void reset(T target) {

        target.tv_next = null;
        target.iv_img = null;
        target.edt_nickname = null;
        target.edt_ycode = null;
    }
}
