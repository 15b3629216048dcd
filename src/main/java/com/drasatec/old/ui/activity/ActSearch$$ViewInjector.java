/*
 * Binds the search screen's keyword input and result list, which must exist in the layout, and
 * sends taps on the cancel button to the activity's cancle method. reset clears the two bound
 * fields.
 */
package com.drasatec.old.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.drasatec.R;

public class ActSearch$$ViewInjector<T extends com.drasatec.old.ui.activity.ActSearch> implements ButterKnife.Injector<T> {

    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A required lookup fails at bind time if the view is absent. The cancel button below is
        // optional and gets a listener only when present.
        view = finder.findRequiredView(source, R.id.edt_key, "field 'edt_key'");
        target.edt_key = finder.castView(view, R.id.edt_key, "field 'edt_key'");
        view = finder.findRequiredView(source, R.id.search_list, "field 'listView'");
        target.listView = finder.castView(view, R.id.search_list, "field 'listView'");
        view = finder.findOptionalView(source, R.id.btn_cancel, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View view) {
                    target.cancle(view);
                }
            });
        }
    }

    public void reset(T target) {
        target.edt_key = null;
        target.listView = null;
    }
}
