/*
 * ButterKnife injector for ActLoginRegActivity. For the optional toregiest and tologin views it
 * attaches a DebouncingOnClickListener that calls the matching target method, and it skips any
 * view not found; reset does nothing.
 */
package com.drasatec.old.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.drasatec.R;

public class ActLoginRegActivity$$ViewInjector<T extends com.drasatec.old.ui.activity.ActLoginRegActivity> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findOptionalView returns null instead of failing, which matches the @Optional on the target
    // methods.
    view = finder.findOptionalView(source, R.id.toregiest, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.toregiest();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.tologin, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.tologin();
          }
        });
    }
  }

  @Override
  public void reset(T target) {
  }
}
