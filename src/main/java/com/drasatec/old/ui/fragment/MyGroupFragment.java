/*
 * Group-room list that refreshes on the room-updated broadcast, opens the chat screen for a tapped
 * room and, on delete, asks for confirmation first. Once confirmed, a room the user owns is
 * destroyed and any other room is only removed through the SDK.
 */
package com.drasatec.old.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.drasatec.R;
import com.drasatec.old.entity.Friend;
import com.drasatec.old.ui.activity.ActChat;

public class MyGroupFragment extends ZhimaYouBase2
{
	@Override
	protected void updateList()
	{
	}
	
	@Override
	protected String broadcastAction()
	{
		return YiXmppConstant.NOTIFICATION_ON_ROOM_UPDATED;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		boolean ret = true;
		// A null child leaves the click unhandled, so false goes back to the list instead of
		// opening a chat.
		Friend quan = (Friend) mAdapter.getChild(groupPosition, childPosition);
		if (quan == null)
		{
			ret = false;
		}
		else
		{
			Intent intent = new Intent(getActivity(), ActChat.class);
			intent.putExtra("to", quan.getJid());
			getActivity().startActivity(intent);
		}
		return ret;
	}
	
	@Override
	protected void delete(final Friend friend)
	{
		String msg = null;
		// Owners are told the room will be destroyed; other members get the removal text, both
		// naming the room.
		if (friend.ownRoom())
		{
			msg = getString(R.string.str_destroy_room_tip, friend.getMessage());
		}
		else
		{
			msg = getString(R.string.str_delete_room_tip, friend.getMessage());
		}
		showMsgDialog(null, msg, getString(R.string.str_ok), getString(R.string.str_cancel), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The owner check runs again when the user confirms and picks the same SDK call
				// that the message promised.
				if (friend.ownRoom())
				{
					YiIMSDK.getInstance().destroyRoom(friend.getJid(), null);
				}
				else
				{
					YiIMSDK.getInstance().removeRoom(friend.getJid());
				}
			}
		}, null);
	}
}
