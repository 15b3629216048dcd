/*
 * Keeps an expandable list of room groups and their rooms, reloading it when the fragment starts
 * or when the subclass's broadcast action arrives. Both triggers drop any pending MSG_UPDATE and
 * post a new one 200 ms later, so a burst of broadcasts leads to one reload. handleMessage_ calls
 * updateList, then runs load on a new thread. load reads groups and rooms from the SDK into fresh
 * collections and posts them back through the handler, where they replace the adapter's lists and
 * every group is expanded.
 */
package com.drasatec.old.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.syrotra.yiim.sdk.provider.YiGroupColumns;
import com.syrotra.yiim.sdk.provider.YiRoomColumns;
import com.dalvitec.support.util.YiUtils;
import com.dalvitec.support.widget.YiFragment;
import com.drasatec.R;
import com.drasatec.old.adapter.GroupAdapter;
import com.drasatec.old.entity.Friend;
import com.drasatec.old.entity.FriendGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expandable twin of ZhimaYouBase: my rooms under their room groups, through GroupAdapter with a
 * delete button on each room. Subclasses supply updateList, broadcastAction, onChildClick and delete.
 */
public abstract class ZhimaYouBase2 extends YiFragment implements ExpandableListView.OnChildClickListener
{
	public static final int MSG_UPDATE = 2;
	private static final String DEFAULT_GROUP = "我的群组";
	private ExpandableListView mListView;
	/**
	 * This list and the map below are the instances handed to GroupAdapter, so they are cleared
	 * and refilled in place, never replaced.
	 */
	private List<FriendGroup> mGroups = new ArrayList<FriendGroup>();
	/**
	 * group() stores each room list under the group's name but finds groups by toString, and load
	 * looks lists up by toString, so both keys must be the same string.
	 */
	private Map<String, List<Friend>> mEntries = new HashMap<String, List<Friend>>();
	GroupAdapter mAdapter;

	protected abstract void updateList();

	protected abstract String broadcastAction();

	protected abstract void delete(Friend friend);

	private BroadcastReceiver mNativeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Removing the pending message first means a burst of broadcasts leaves a single
			// update 200 ms after the last one.
			getHandler().removeMessages(MSG_UPDATE);
			getHandler().sendEmptyMessageDelayed(MSG_UPDATE, 200);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState)
	{
		mListView = new ExpandableListView(getActivity());
		mAdapter = new GroupAdapter(getActivity(), mGroups, mEntries);
		mAdapter.setChildClickListener(this);
		mAdapter.setOnDeleteClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				delete((Friend) v.getTag());
			}
		});
		mListView.setAdapter(mAdapter);
		// Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
		// as the view.
		getActivity().registerReceiver(mNativeReceiver, new IntentFilter(broadcastAction()));
		return mListView;
	}

	@Override
	public void onDestroyView()
	{
		getActivity().unregisterReceiver(mNativeReceiver);
		super.onDestroyView();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		getHandler().removeMessages(MSG_UPDATE);
		getHandler().sendEmptyMessageDelayed(MSG_UPDATE, 200);
	}

	@Override
	public void handleMessage_(Message msg)
	{
		if (msg.what == MSG_UPDATE)
		{
			updateList();
			// Taken before the thread starts, because the worker needs a Context for room info and
			// the joined and unjoined strings.
			final Context ctx = getActivity();
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					load(ctx);
				}
			}).start();
		}
	}

	/** Reads the room groups and my rooms on a worker thread, then hands them to the adapter. */
	private void load(Context ctx)
	{
		final List<FriendGroup> groups = new ArrayList<FriendGroup>();
		final Map<String, List<Friend>> entries = new HashMap<String, List<Friend>>();
		// Created first, so the default group is always the first row, even when there are no
		// rooms.
		group(groups, entries, DEFAULT_GROUP);
		Cursor c = YiIMSDK.getInstance().getRoomGroups();
		// A null cursor skips both the loop and the close.
		while (c != null && c.moveToNext())
		{
			group(groups, entries, c.getString(c.getColumnIndex(YiGroupColumns.NAME)));
		}
		if (c != null) c.close();
		c = YiIMSDK.getInstance().getRooms();
		while (c != null && c.moveToNext())
		{
			Friend room = new Friend();
			room.setJid(c.getString(c.getColumnIndex(YiRoomColumns.JID)));
			YiXmppRoomInfo info = new YiXmppRoomInfo();
			info.load(ctx, room.getJid(), false, false, null);
			room.setMessage(info.getName());
			room.setHead(info.getIcon());
			room.setOwmRoom(YiIMSDK.getInstance().isRoomOwner(room.getJid()));
			boolean joined = YiIMSDK.getInstance().roomJoinedByJid(room.getJid());
			room.setOnline(joined);
			room.setDetail("[" + ctx.getString(joined ? R.string.str_joined : R.string.str_unjoined) + "]");
			String name = c.getString(c.getColumnIndex(YiRoomColumns.GROUP_NAME));
			// Rooms with an empty group name go to the default group. A group name that
			// getRoomGroups did not return gets a new group appended by group().
			FriendGroup g = group(groups, entries, YiUtils.isEmpty(name) ? DEFAULT_GROUP : name);
			// Every room counts toward its group's total, and only joined rooms count as online.
			g.addTotal();
			if (joined) g.addOnline();
			entries.get(g.toString()).add(room);
		}
		if (c != null) c.close();
		getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				// Done in the posted runnable, so the adapter's lists change only on the handler's
				// thread and never while load is still filling them.
				mGroups.clear();
				mGroups.addAll(groups);
				mEntries.clear();
				mEntries.putAll(entries);
				mAdapter.notifyDataSetChanged();
				// Runs after notifyDataSetChanged so the list already knows the new group count.
				for (int i = 0; i < mGroups.size(); i++)
				{
					mListView.expandGroup(i);
				}
			}
		});
	}

	/**
	 * Returns the existing group with that name, or appends a new group and an empty list. A name
	 * seen twice, such as "Work" from both cursors, therefore maps to one group.
	 */
	private static FriendGroup group(List<FriendGroup> groups, Map<String, List<Friend>> entries, String name)
	{
		for (FriendGroup g : groups)
		{
			if (g.toString().equals(name)) return g;
		}
		FriendGroup g = new FriendGroup();
		g.setName(name);
		groups.add(g);
		entries.put(name, new ArrayList<Friend>());
		return g;
	}
}
