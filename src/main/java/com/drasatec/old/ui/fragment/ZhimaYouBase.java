/*
 * Shows contacts grouped under index letters, with a letter bar that jumps the list and a floating
 * letter overlay. Three triggers post MSG_UPDATE after 200 ms: onStart, the fragment being shown
 * again, and the subclass's broadcast. That message calls updateList. MSG_UPDATE_LIST then
 * rebuilds friendList from rawFriendList, sorts it and maps each letter to its first row. In
 * create_group mode, row checkboxes edit groupList. Handler message 0 then redraws the row of
 * picked avatars and writes their jids to Common.slectjid. The adapter and receiver are created in
 * onActivityCreated, after onCreateView has found the views they use.
 */
package com.drasatec.old.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.dalvitec.support.listener.YiImageLoaderListener;
import com.dalvitec.support.util.YiAsyncImageLoader;
import com.dalvitec.support.widget.YiFragment;
import com.drasatec.R;
import com.drasatec.old.entity.Friend;
import com.drasatec.old.ui.activity.ActChat;
import com.drasatec.old.ui.friend.ActGroup;
import com.drasatec.old.ui.friend.ActNewFriend;
import com.drasatec.wzg.AlphaView;
import com.drasatec.wzg.AppUtils;
import com.drasatec.wzg.tools.Common;
import com.drasatec.wzg.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Contact list with a letter index bar. When the "tag" argument is "create_group", each row gets a
 * checkbox for picking members. Subclasses fill rawFriendList and supply updateList, broadcastAction
 * and delete.
 */
public abstract class ZhimaYouBase extends YiFragment implements View.OnClickListener
{
	private ListView listView;
	private View base, fl_group_search, ll_group_search;
	private AlphaView vAlpha;
	private TextView tvAlpha, tv_has_unread;
	protected abstract void updateList();
	private NativeReceiver mNativeReceiver;
	private List<Friend> groupList = new ArrayList<Friend>();
	private List<Friend> friendList = new ArrayList<Friend>();
	protected List<Friend> rawFriendList = new ArrayList<Friend>();
	/**
	 * Letters in sorted order; alphaMap maps each letter to the list position of its first
	 * contact.
	 */
	private ArrayList<String> alphaList = new ArrayList<String>();
	private HashMap<String, Integer> alphaMap = new HashMap<String, Integer>();
	private LinearLayout ll_group;
	ContactAdapter mAdapter;
	private int unreadRequests;
	/**
	 * Comma-joined jids of the picked members, rebuilt from scratch on each avatar redraw.
	 */
	private StringBuffer selected_jid = new StringBuffer();
	protected abstract String broadcastAction();

	private String tag;
	private View mLoadingRootView, mLoadingView, mNodataView;
	public static final int MSG_UPDATE_LIST = 1;
	public static final int MSG_UPDATE = 2;

	
	
	/**
	 * Runs the two refresh messages. MSG_UPDATE asks the subclass to reload, and MSG_UPDATE_LIST
	 * redraws from whatever rawFriendList now holds.
	 */
	@Override
	public void handleMessage_(Message msg)
	{
		switch (msg.what)
		{
			case MSG_UPDATE_LIST:
			{
				// The badge shows only when the unread total of friend requests is positive.
				unreadRequests = YiIMSDK.getInstance().totalUnReadByType(YiXmppConstant.CONVERSATION_TYPE_REQUEST);
				if (unreadRequests > 0)
				{
					tv_has_unread.setVisibility(View.VISIBLE);
				}
				else
				{
					tv_has_unread.setVisibility(View.GONE);
				}
				friendList.clear();
				List<Friend> newData = new ArrayList<Friend>();
				Friend tempfriend = null;
				for (Friend friend : rawFriendList)
				{
					// skip consecutive duplicates of the same jid
					if (tempfriend != null && friend.jid.equals(tempfriend.jid)) continue;
					tempfriend = friend;
					if (TextUtils.isEmpty(friend.pinyin))
					{
						friend.alpha = "#";
					}
					else
					{
						// The index letter is the first pinyin character in upper case, as the
						// letter bar names it, e.g. "zhang" gives "Z".
						// Empty pinyin and a leading digit both go to "#".
						friend.alpha = friend.pinyin.substring(0, 1).toUpperCase();
					}
					if (friend.alpha.matches("[0-9]"))
					{
						friend.alpha = "#";
					}
					// a picked friend is held as the object of its new row, so its box and avatar act on it
					for (int k = 0; k < groupList.size(); k++)
					{
						if (groupList.get(k).jid.equals(friend.jid)) groupList.set(k, friend);
					}
					newData.add(friend);
				}
				friendList.addAll(newData);
				// Picked friends were just swapped for the new row objects, so the avatar row is
				// redrawn against them.
				if (groupList.size() > 0) mHandler.sendEmptyMessage(0);
				if (friendList.size() > 0)
				{
					// Collections.sort is stable, so friends sharing a letter keep their
					// rawFriendList order. String order puts "#" (code 35) before "A" (code 65).
					Collections.sort(friendList, new Comparator<Friend>()
					{
						@Override
						public int compare(Friend lhs, Friend rhs)
						{
							return lhs.alpha.compareTo(rhs.alpha);
						}
					});
				}
				alphaList.clear();
				alphaMap.clear();
				// Only the first contact of each letter is recorded. For example, sorted letters
				// #, A, A, B give # to 1, A to 2 and B to 4.
				for (int index = 0; index < friendList.size(); index++)
				{
					if (!alphaMap.containsKey(friendList.get(index).alpha))
					{
						alphaList.add(friendList.get(index).alpha);
						// list row 0 is the header
						alphaMap.put(friendList.get(index).alpha, index + 1);
					}
				}
				// Notifying the adapter here makes the list draw the rebuilt friendList with its
				// letter headers.
				mAdapter.enableAlpha(true);
				mAdapter.notifyDataSetChanged();
				if (friendList.size() > 0)
				{
					mLoadingRootView.setVisibility(View.GONE);
				}
				else
				{
					mLoadingRootView.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.GONE);
					mNodataView.setVisibility(View.GONE);
				}
				break;
			}
			case MSG_UPDATE:
			{
				updateList();
				break;
			}
			default:
				break;
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState)
	{
		
		base = inflater.inflate(R.layout.zhima_you, null);
		if (getArguments() != null)
		{
			tag = getArguments().getString("tag");
		}
		listView = (ListView) base.findViewById(R.id.contactList);

		mLoadingRootView = base.findViewById(R.id.friendLoading);
		mLoadingView = base.findViewById(R.id.loadBar);
		mNodataView = base.findViewById(R.id.loadText);
		fl_group_search = base.findViewById(R.id.fl_group_search);
		ll_group_search = base.findViewById(R.id.ll_group_search);
		ll_group = (LinearLayout) base.findViewById(R.id.ll_group);
		vAlpha = (AlphaView) base.findViewById(R.id.contactAlaphaRule);
		tvAlpha = (TextView) inflater.inflate(R.layout.alpha, null);
		tvAlpha.setVisibility(View.GONE);
		// floating letter overlay shown while touching the alphabet bar
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// The overlay lives in the window, not in the fragment's layout, so onDestroy must remove
		// it.
		windowManager.addView(tvAlpha, params);
		vAlpha = (AlphaView) base.findViewById(R.id.contactAlaphaRule);
		
		View head = inflater.inflate(R.layout.item_contact_head, null);
		tv_has_unread = (TextView) head.findViewById(R.id.has_unread);
		unreadRequests = YiIMSDK.getInstance().totalUnReadByType(YiXmppConstant.CONVERSATION_TYPE_REQUEST);
		if (unreadRequests > 0)
		{
			tv_has_unread.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_has_unread.setVisibility(View.GONE);
		}
		
		// Only one header is added: the member-picking header in create_group mode, otherwise the
		// one with new-friend and group buttons. Either way it takes list position 0.
		View selectHead = inflater.inflate(R.layout.item_select_group, null);
		if ("create_group".equals(tag))
		{
			fl_group_search.setVisibility(View.VISIBLE);
			ll_group_search.setVisibility(View.GONE);
			// The header goes in here, before onActivityCreated sets the adapter.
			listView.addHeaderView(selectHead, listView, true);
			// The shared selection is cleared on entering pick mode, so jids from an earlier
			// session do not carry over.
			Common.slectjid = "";
		}
		else
		{
			fl_group_search.setVisibility(View.GONE);
			ll_group_search.setVisibility(View.GONE);
			listView.addHeaderView(head, listView, true);
		}
		
		
		
		
		head.findViewById(R.id.my_group).setOnClickListener(this);
		head.findViewById(R.id.new_friend).setOnClickListener(this);
		initListener();
		return base;
	}

	/**
	 * Built on the thread that creates the fragment. It handles message 0 (the avatar row) and
	 * runs the delayed overlay hide.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				// rebuild the row of selected members' avatars
				if (groupList.size() > 0)
				{
					// The row and the jid string are rebuilt in full each time rather than
					// patched, so they always match groupList.
					ll_group.removeAllViews();
					selected_jid.setLength(0);
					fl_group_search.setVisibility(View.GONE);
					ll_group_search.setVisibility(View.VISIBLE);
					// Each picked member gets a 30 dp square avatar with a 2 dp gap on its right.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							Utils.dip2px(getActivity(), 30.0F), Utils
									.dip2px(getActivity(), 30.0F));
					params.rightMargin = Utils.dip2px(getActivity(), 2.0F);
					for (int i = 0, j = groupList.size(); i < j; i++)
					{
						final Friend friend = groupList.get(i);
						final ImageView imageView = new ImageView(getActivity());
						imageView.setLayoutParams(params);
						imageView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Tapping an avatar drops that member. Notifying the adapter
								// unticks its checkbox, and message 0 redraws the row without it.
								groupList.remove(friend);
								mAdapter.notifyDataSetChanged();
								mHandler.sendEmptyMessage(0);
							}
						});
						
						// Each jid gets a trailing comma; two members "a" and "b" give "a,b,".
						selected_jid.append(friend.getJid()+",");
						
						YiAsyncImageLoader.loadBitmapFromStore(friend.getJid(),
								new YiImageLoaderListener()
								{
									@Override
									public void onImageLoaded(String url, Bitmap bitmap)
									{
										imageView.setImageBitmap(bitmap);
									}
								});

						ll_group.addView(imageView);
					}
					
					Common.slectjid=selected_jid.toString();
					
				}
				else
				{
					// With nobody picked, the search bar returns in place of the avatar row and
					// the shared selection is emptied.
					fl_group_search.setVisibility(View.VISIBLE);
					ll_group_search.setVisibility(View.GONE);
					Common.slectjid = "";
				}
				break;
			}
		}
	};

	private void initListener()
	{
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView lv, int first, int visible, int total)
			{
				
				
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> lv, View v, int i, long id)
			{
				// position 0 is the header view
				if (i == 0) return;
				// Subtracting one maps the list position past the header to the friendList index.
				Friend friend = friendList.get(i - 1);
				Intent intent = new Intent(getActivity(), ActChat.class);
				intent.putExtra("to", friend.getJid());
				getActivity().startActivity(intent);
			}
		});
		vAlpha.setOnChangeListener(new AlphaView.OnTouchingAlphaChangedListener()
		{
			@Override
			public void onTouchingAlphaChanged(String alpha)
			{
				// Before the first rebuild there is no letter map, so touches on the bar do
				// nothing.
				if (alphaMap.size() == 0) return;
				tvAlpha.setText(alpha);
				AppUtils.show(tvAlpha);
				// Each new touch restarts the 500 ms timer, so the overlay stays up while the
				// finger moves and hides half a second after the last change.
				mHandler.removeCallbacks(runToHideAlpha);
				mHandler.postDelayed(runToHideAlpha, 500);
				Integer index = alphaMap.get(alpha);
				// A letter with no contacts still shows in the overlay but leaves the list where
				// it is.
				if (index != null)
				{
					listView.setSelection(index);
				}
			}
		});
	}

	private Runnable runToHideAlpha = new Runnable()
	{
		@Override
		public void run()
		{
			AppUtils.hide(tvAlpha);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mAdapter = new ContactAdapter(getActivity());
		listView.setAdapter(mAdapter);
		mNativeReceiver = new NativeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The subclass decides which broadcast triggers a reload; the receiver is unregistered in
		// onDestroy.
		intentFilter.addAction(broadcastAction());
		getActivity().registerReceiver(mNativeReceiver, intentFilter);
	}

	@Override
	public void onDestroy()
	{
		// Overlay removal sits in its own try, so a failure there still lets the receiver be
		// unregistered.
		try
		{
			mHandler.removeCallbacks(runToHideAlpha);
			WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeViewImmediate(tvAlpha);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		getActivity().unregisterReceiver(mNativeReceiver);
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			// Removing the pending message first collapses a burst of triggers into one reload.
			// Three triggers within 200 ms lead to a single updateList call.
			getHandler().removeMessages(MSG_UPDATE);
			getHandler().sendEmptyMessageDelayed(MSG_UPDATE, 200);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		getHandler().removeMessages(MSG_UPDATE);
		getHandler().sendEmptyMessageDelayed(MSG_UPDATE, 200);
	}

	private class NativeReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only the subclass's action counts; it goes through the same 200 ms delayed reload as
			// onStart.
			if (intent.getAction().equals(broadcastAction()))
			{
				getHandler().removeMessages(MSG_UPDATE);
				getHandler().sendEmptyMessageDelayed(MSG_UPDATE, 200);
			}
		}
	}

	/**
	 * Rows come straight from friendList, so getItem(i) is the friend at index i. The header is
	 * not counted here.
	 */
	class ContactAdapter extends BaseAdapter
	{

		private Context mContext;
		private ArrayList<Friend> mList;
		private boolean showAlpha = true;

		public ContactAdapter(Context context)
		{
			this.mContext = context;
		}

		public void enableAlpha(boolean yes)
		{
			showAlpha = yes;
		}

		@Override
		public int getCount()
		{
			return friendList.size();
		}

		@Override
		public Object getItem(int index)
		{
			return friendList.get(index);
		}

		@Override
		public long getItemId(int id)
		{
			return id;
		}

		@Override
		public View getView(final int i, View v, ViewGroup vg)
		{
			Holder hd;
			if (v == null)
			{
				v = LayoutInflater.from(mContext).inflate(R.layout.item_contact, null);
				hd = new Holder(v);
				v.setTag(hd);
			}
			else
			{
				hd = (Holder) v.getTag();
			}
			final Friend friend = friendList.get(i);
			// show the letter header only for the first item of each letter group
			if (i == 0 || !friendList.get(i - 1).alpha.equals(friend.alpha))
			{
				AppUtils.show(hd.alpha);
				hd.alpha.setText(friend.alpha);
				// The first row gets a letter but no divider above it; later letter groups start
				// with a divider.
				hd.divider.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
			}
			else
			{
				AppUtils.hide(hd.alpha);
				AppUtils.hide(hd.divider);
			}
			

			// The listener is set again on every bind, because a recycled row's checkbox must act
			// on the friend the row now shows; the old one is dropped before the box shows this
			// friend's state.
			hd.group_check.setOnCheckedChangeListener(null);
			// A row is ticked when its friend is in groupList. The null listener set just before
			// keeps this setChecked from adding or removing anything.
			hd.group_check.setChecked(groupList.contains(friend));
			hd.group_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if(isChecked){
						groupList.add(friend);
					}else{						
						groupList.remove(friend);						
					}
					// Every tick or untick redraws the avatar row and the shared jid string.
					mHandler.sendEmptyMessage(0);
				}
				
			});
			
			// Checkboxes are bound in every mode but shown only while picking group members.
			if("create_group".equals(tag)){
				hd.group_check.setVisibility(View.VISIBLE);
			}else{
				hd.group_check.setVisibility(View.GONE);
			}
			
			hd.name.setText(friend.getMessage());
			final Holder holder = hd;
			YiAsyncImageLoader.loadBitmapFromStore(friend.getJid(), new YiImageLoaderListener()
			{
				@Override
				public void onImageLoaded(String url, Bitmap bitmap)
				{
					// The callback writes into the holder captured at bind time.
					holder.head.setImageBitmap(bitmap);
				}
			});
			return v;
		}

		private class Holder
		{

			private TextView alpha, name, sim;
			private View divider;
			private ImageView head;
			private View divider_;
			private CheckBox group_check;

			Holder(View v)
			{
				alpha = (TextView) v.findViewById(R.id.contactAlpha);
				name = (TextView) v.findViewById(R.id.contactName);
				divider = v.findViewById(R.id.contactDivider);
				head = (ImageView) v.findViewById(R.id.contactPhoto);
				group_check = (CheckBox) v.findViewById(R.id.group_check);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Handles the two buttons in the contact header: one opens new-friend requests, the other
		// the group list.
		switch (v.getId())
		{
		case R.id.new_friend:
			startActivity(new Intent(getActivity(), ActNewFriend.class));
			break;
		case R.id.my_group:
			startActivity(new Intent(getActivity(), ActGroup.class));
			break;
		}
	}

	/**
	 * Given the friend to remove; the subclass decides how removal is done.
	 */
	protected abstract void delete(Friend friend);
}
