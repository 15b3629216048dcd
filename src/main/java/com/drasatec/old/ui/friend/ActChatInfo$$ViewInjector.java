/*
 * Binds ActChatInfo's avatar image and name text fields to their views and attaches click handlers
 * for three actions: group chat, finding chat records and clearing chat records. Every lookup is
 * optional, so a layout without one of these ids leaves that field null or that handler unattached
 * instead of failing.
 */
package com.drasatec.old.ui.friend;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.drasatec.R;

public class ActChatInfo$$ViewInjector<T extends ActChatInfo> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.iv_avatar, null);
    target.iv_avater = finder.castView(view, R.id.iv_avatar, "field 'iv_avater'");
    view = finder.findOptionalView(source, R.id.user_name, null);
    target.user_name = finder.castView(view, R.id.user_name, "field 'user_name'");
    view = finder.findOptionalView(source, R.id.togroupchat, null);
    if (view != null) {
      // A debouncing listener drops a repeat click until the current one has been handled, so a
      // rapid double tap calls the target method once.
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

  /**
   * Only the two view fields are nulled here; the click listeners set in inject stay on their
   * views.
   */
  @Override public void reset(T target) {
    target.iv_avater = null;
    target.user_name = null;
  }
}
