/*
 * Binds the four views that ActSetPwd declares, looking each one up by id, and wires the submit
 * button. The lookups are optional, so a field is left null when the layout lacks its id.
 */
package com.drasatec.old.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.drasatec.R;

public class ActSetPwd$$ViewInjector<T extends ActSetPwd> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.tv_title, null);
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findOptionalView(source, R.id.regiset, null);
    target.tv_regiest = finder.castView(view, R.id.regiset, "field 'tv_regiest'");
    // The click listener is attached only when the submit view exists. DebouncingOnClickListener
    // drops rapid repeat clicks before it calls toInfo.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.toInfo();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.password, null);
    target.edt_pwd = finder.castView(view, R.id.password, "field 'edt_pwd'");
    view = finder.findOptionalView(source, R.id.surepassword, null);
    target.edt_surepassword = finder.castView(view, R.id.surepassword, "field 'edt_surepassword'");
  }

  /**
   * Clears every bound field so the activity no longer holds the views.
   */
  @Override public void reset(T target) {
    target.tv_title = null;
    target.tv_regiest = null;
    target.edt_pwd = null;
    target.edt_surepassword = null;
  }
}
