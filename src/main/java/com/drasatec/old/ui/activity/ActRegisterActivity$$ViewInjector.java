/*
 * Binds the registration screen's phone and code inputs and its two action texts to the activity's
 * fields. Taps on the get-code and submit views go to the activity's getCode and toPwd methods.
 * inject runs when the activity binds its views, and reset clears the same four fields.
 */
package com.drasatec.old.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.drasatec.R;

public class ActRegisterActivity$$ViewInjector<T extends com.drasatec.old.ui.activity.ActRegisterActivity> implements ButterKnife.Injector<T> {

    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Every lookup here is optional, so a view missing from the layout leaves its field null
        // instead of failing the bind.
        view = finder.findOptionalView(source, R.id.edt_phone, null);
        target.edt_phone = finder.castView(view, R.id.edt_phone, "field 'edt_phone'");
        view = finder.findOptionalView(source, R.id.edt_code, null);
        target.edt_code = finder.castView(view, R.id.edt_code, "field 'edt_code'");
        view = finder.findOptionalView(source, R.id.getCode, null);
        target.tv_getcode = finder.castView(view, R.id.getCode, "field 'tv_getcode'");
        // A listener is attached only when the view exists, and the debouncing listener collapses
        // rapid double taps into one call.
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View view) {
                    target.getCode();
                }
            });
        }
        view = finder.findOptionalView(source, R.id.submit, null);
        target.tv_sub = finder.castView(view, R.id.submit, "field 'tv_sub'");
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View view) {
                    target.toPwd();
                }
            });
        }
    }

    /**
     * Nulls the four bound fields; the listeners set in inject stay on their views.
     */
    public void reset(T target) {
        target.edt_phone = null;
        target.edt_code = null;
        target.tv_getcode = null;
        target.tv_sub = null;
    }
}
