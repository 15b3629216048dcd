/*
 * Binds ToDialActivity's views. It stores the phone number TextView in tv_phone and wires the
 * delete and dial views, when present, to deleteDial and dial through debouncing click listeners.
 * reset clears tv_phone again.
 */
package com.drasatec.old.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.drasatec.R;

public class ToDialActivity$$ViewInjector<T extends ToDialActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is optional and may return null when the layout lacks the id, so click listeners
    // are attached only to views that exist.
    view = finder.findOptionalView(source, R.id.phone_numer, null);
    target.tv_phone = finder.castView(view, R.id.phone_numer, "field 'tv_phone'");
    view = finder.findOptionalView(source, R.id.dial_del, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View p0
          ) {
            target.deleteDial();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.todial, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View p0
          ) {
            target.dial();
          }
        });
    }
  }

  @Override public void reset(T target) {
    target.tv_phone = null;
  }
}
