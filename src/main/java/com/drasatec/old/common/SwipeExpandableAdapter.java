/*
 * Abstract expandable-list adapter on a pinned-header base that adds a stored child click listener
 * and a visibility flag.
 */
package com.drasatec.old.common;

import android.widget.ExpandableListView;

import com.dalvitec.support.adapter.PinnedHeaderExpandableListViewAdapter;

public abstract class SwipeExpandableAdapter extends PinnedHeaderExpandableListViewAdapter {

    /**
     * Only stored and returned here; nothing in this class calls it.
     */
    private ExpandableListView.OnChildClickListener childClickListener;
    private boolean mVisible;

    public ExpandableListView.OnChildClickListener getChildClickListener() {
        return childClickListener;
    }

    public void setChildClickListener(ExpandableListView.OnChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean mVisible) {
        this.mVisible = mVisible;
    }
}
