/*
 * Generated ButterKnife injector for ActSetInfo: inject binds the optional memo TextView to
 * tv_beizhu and attaches debounced click listeners that call toGroupChat, findChatrecode and
 * clearChatRecode, and reset clears the bound field.
 */
package com.drasatec.old.ui.friend;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.drasatec.R;

public class ActSetInfo$$ViewInjector<T extends ActSetInfo> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup is optional, so tv_beizhu ends up null when the layout has no such view.
    view = finder.findOptionalView(source, R.id.beizhu, null);
    target.tv_beizhu = finder.castView(view, R.id.beizhu, "field 'tv_beizhu'");
    view = finder.findOptionalView(source, R.id.togroupchat, null);
    // Each listener is attached only when its view exists in the layout.
    if (view != null) {
      view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.toGroupChat();
            }
          });
    }
    view = finder.findOptionalView(source, R.id.find_chatrecode, null);
    if (view != null) {
      view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.findChatrecode();
            }
          });
    }
    view = finder.findOptionalView(source, R.id.clear_chat_recode, null);
    if (view != null) {
      view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.clearChatRecode();
            }
          });
    }
  }

  @Override public void reset(T target) {
    // Only the field is cleared; the click listeners stay on their views.
    target.tv_beizhu = null;
  }
}
