/*
 * Adapts an expandable list so each group row is whatever view the subclass builds in
 * getGroupHeaderView, given the same position, expansion state, recycled view and parent. Ids are
 * declared unstable and every child row is selectable.
 */
package com.dalvitec.support.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/** Expandable list adapter whose group rows are the header views the subclass builds. */
public abstract class PinnedHeaderExpandableListViewAdapter extends BaseExpandableListAdapter {

	public abstract View getGroupHeaderView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return getGroupHeaderView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
