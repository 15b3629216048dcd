/*
 * Binds a list of posts, each a YiParamsExt of string params, into item_quan rows for a list view.
 * The "like" and "comment" params are JSON arrays parsed with Gson, and display names for likers
 * and commenters are resolved on the SDK background service, then posted back through mHandler.
 * The like view's tag holds the post a row is bound to, and posted updates compare against it so a
 * recycled row is not overwritten. Buttons carry position tags for the click listeners from the
 * setters, which getView attaches as they stand at bind time.
 */
package com.drasatec.old.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.syrotra.yiim.sdk.util.YiParamsExt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvitec.support.listener.YiImageLoaderListener;
import com.dalvitec.support.util.YiAsyncImageLoader;
import com.drasatec.R;
import com.drasatec.old.common.LikeTextView;
import com.drasatec.old.entity.CommentEntity;
import com.drasatec.old.util.DateUtils;

import java.util.List;

public class CirclesAdapter extends BaseAdapter {

	private Context mContext;
	
	/**
	 * Kept by reference, not copied, so getCount and getItem always read the caller's current
	 * list.
	 */
	private List<YiParamsExt> mDatas;
	private View.OnClickListener mLikeBtnListener;
	private View.OnClickListener mCommentBtnListener;
	private LikeTextView.OnLikeSpanClickListener mOnLikeSpanClickListener;
	/**
	 * Every background result is posted through this handler before touching views, so it is
	 * expected to run on the thread that owns the list.
	 */
	private Handler mHandler;
	private Gson mGson;
	
	public CirclesAdapter(Context context, List<YiParamsExt> datas, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		this.mDatas = datas;
		mGson = new Gson();
	}
	
	public void setLikeBtnListener(View.OnClickListener l) {
		mLikeBtnListener = l;
	}
	
	public void setCommentBtnListener(View.OnClickListener l) {
		mCommentBtnListener = l;
	}
	
	public void setOnLikeSpanClickListener(LikeTextView.OnLikeSpanClickListener l) {
		mOnLikeSpanClickListener = l;
	}
	
	/**
	 * Caches the row's child views once per inflated row; it is stored as the row view's tag and
	 * reused when the row is recycled.
	 */
	private class ViewHolder {
		
		ImageView mAvatarView;
		TextView mNickView;
		TextView mContentView;
		TextView mDateView;
		LikeTextView mLikeView;
		LikeTextView mCommentView;
		ImageButton mLikeBtn;
		ImageButton mCommentBtn;
		
		public ViewHolder(View itemView) {
			mAvatarView = (ImageView) itemView.findViewById(R.id.quanHead);
			mNickView = (TextView) itemView.findViewById(R.id.quanName);
			mContentView = (TextView) itemView.findViewById(R.id.quanContent);
			mDateView = (TextView) itemView.findViewById(R.id.quanDate);
			mLikeView = (LikeTextView) itemView.findViewById(R.id.quanFans);
			mCommentView = (LikeTextView) itemView.findViewById(R.id.quanComment);
			mLikeBtn = (ImageButton) itemView.findViewById(R.id.quanLikeIt);
			mCommentBtn = (ImageButton) itemView.findViewById(R.id.quanAddComment);
		}
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside 0..size-1 give null; for example with 3 posts, position 3 returns null
		// and getView hands back the row unchanged.
		if(position >= 0 && position <= mDatas.size()-1) {
			return mDatas.get(position);
		} else {
			return null;
		}
		
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		
		// A null view means no recycled row is available, so a new one is inflated with its
		// holder.
		if(view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_quan, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}
		
		YiParamsExt obj = (YiParamsExt) getItem(position);
		if(obj == null) {
			return view;
		}
		
		final ImageView imageView = holder.mAvatarView;
		final String user = obj.getParam("jid");
		final YiXmppVCard vcard;
		
		holder.mContentView.setText(obj.getParam("content"));
		holder.mLikeView.setOnLikeSpanClickListener(mOnLikeSpanClickListener);
		String like = obj.getParam("like");
		// Values shorter than two characters become "[]" so Gson yields an empty list; for example
		// "" parses to an empty list and hides the like view.
		if(like.length() < 2) {
			like = "[]";
		}
		// Clearing only when the bound post changed keeps the old text while the same post is
		// rebound, so it does not blank until the names reload.
		if(!obj.equals(holder.mLikeView.getTag())) {  //判断tag，来区分数据有没有改变
			holder.mLikeView.setText("");
		}
		final List<String> arrLike = mGson.fromJson(like, new TypeToken<List<String>>(){}.getType());
		
		if(arrLike.size() > 0) {
			holder.mLikeView.setVisibility(View.VISIBLE);
			YiIMSDK.getInstance().getBackgroundService().execute(new Runnable() {
				public void run() {
					int i;
					StringBuilder newLike = new StringBuilder();
					// At most 9 likers are named. With 12 likes the loop ends at i == 9 and the
					// tip gets the count 12; with 4 likes it breaks at i == 4 and the plain tip is
					// used.
					for(i=0; i<9; i++) {
						if(i >= arrLike.size()) break;
						YiXmppVCard vc = new YiXmppVCard();
						vc.load(mContext, arrLike.get(i), false, false, null);
						// Each entry is written as "[name,jid]," and the trailing comma is removed
						// after the loop; at least one entry exists because the list is non-empty.
						newLike.append("["+vc.displayName()+","+arrLike.get(i)+"],");
					}
					newLike.deleteCharAt(newLike.length()-1);
					if(i == 9) {
						newLike.append(mContext.getString(R.string.str_like_tip2, arrLike.size()));
					} else {
						newLike.append(mContext.getString(R.string.str_like_tip));
					}
					
					mHandler.post(new Runnable() {
						public void run() {
							// Skipped when the row was rebound to another item meanwhile.
							if(obj.equals(holder.mLikeView.getTag())) {
								holder.mLikeView.setText(newLike.toString());
							}
						}
					});
				}
			});
		} else {
			holder.mLikeView.setVisibility(View.GONE);
			holder.mLikeView.setText("");
		}
		// Set before the posted runnable can run, since posts execute later on the handler's
		// thread, so the equality check sees this post.
		holder.mLikeView.setTag(obj);
		
		holder.mCommentView.setOnLikeSpanClickListener(mOnLikeSpanClickListener);
		String comment = obj.getParam("comment");
		if(comment.length() < 2) {
			comment = "[]";
		}
		if(!obj.equals(holder.mCommentView.getTag())) {//判断tag，来区分数据有没有改变
			holder.mCommentView.setText("");
		}
		
		final List<CommentEntity> arrComment = mGson.fromJson(comment, new TypeToken<List<CommentEntity>>(){}.getType());
		if(arrComment.size() > 0) {
			holder.mCommentView.setVisibility(View.VISIBLE);
			// One newline per comment plus one reserves roughly the final height before the names
			// are resolved.
			StringBuilder builder = new StringBuilder();
			for(int i=0; i<arrComment.size(); i++) {
				builder.append('\n');
			}
			builder.append('\n');
			holder.mCommentView.setText(builder);
			
			YiIMSDK.getInstance().getBackgroundService().execute(new Runnable() {
				public void run() {
					for(int i=0; i<arrComment.size(); i++) {
						YiXmppVCard vc = new YiXmppVCard();
						CommentEntity c = arrComment.get(i);
						vc.load(mContext, c.getFrom(), false, false, null);
						// The entities are filled in place and then passed whole to the
						// LikeTextView's list overload of setText.
						c.setFromNick(vc.displayName());
						if (c.getReply()!=null && c.getReply().length()>0) {
							vc.load(mContext, c.getReply(), false, false, null);
							c.setReplyNick(vc.displayName());
						}
					}
					mHandler.post(new Runnable() {
						public void run() {
							if(obj.equals(holder.mLikeView.getTag())) {
								holder.mCommentView.setText(arrComment);
							}
						}
					});
				}
			});
		} else {
			holder.mCommentView.setVisibility(View.GONE);
			holder.mCommentView.setText("");
		}
		// Unlike the like view, the comment view's tag holds the position.
		holder.mCommentView.setTag(position);
		
		holder.mLikeBtn.setTag(position);
		holder.mLikeBtn.setOnClickListener(mLikeBtnListener);
		holder.mCommentBtn.setOnClickListener(mCommentBtnListener);
		holder.mCommentBtn.setTag(position);
		// Clears the nickname left by a previous binding; it is filled again only when the vCard
		// load succeeds.
		holder.mCommentBtn.setTag(R.id.key_id1, null); //评论人的昵称
		
		//用户点击头像
		holder.mAvatarView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mOnLikeSpanClickListener!= null) {
					mOnLikeSpanClickListener.onClick(v, user, false);
				}
			}
		});
		holder.mNickView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mOnLikeSpanClickListener!= null) {
					mOnLikeSpanClickListener.onClick(v, user, false);
				}
			}
		});
		
		String fans = obj.getParam("like");
		// A substring test on the raw JSON string marks the like button as selected when the
		// current user's jid appears anywhere in it.
		if(fans.contains(YiIMSDK.getInstance().getCurrentUserJid())) {
			holder.mLikeBtn.setSelected(true);
		} else {
			holder.mLikeBtn.setSelected(false);
		}
		
		//show avatar
		String tag = (String) holder.mAvatarView.getTag();
		// The avatar reloads only when the jid differs from the one shown. The placeholder is set
		// first, and the callback compares its key with the view's tag, so a bitmap for an earlier
		// user is dropped.
		if(!user.equals(tag)) {  //判断tag，来区分数据有没有改变
			holder.mAvatarView.setImageResource(R.drawable.head_empty);
			holder.mAvatarView.setTag(user);
			
			YiAsyncImageLoader.loadBitmapFromStore(user, new YiImageLoaderListener() {
				public void onImageLoaded(String key, Bitmap bitmap) {
					if(key.equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
		
		//show nick
		vcard = new YiXmppVCard();
		// Loads with a listener, and both outcomes post back through mHandler and stop if the row
		// now shows another post.
		vcard.load(mContext, user, false, true, new YiXmppVCard.YiXmppVCardListener() {
			public void onSuccess(final YiXmppVCard vCard) {
				mHandler.post(new Runnable() {
					public void run() {
						if(!obj.equals(holder.mLikeView.getTag())) {
							return;
						}
						holder.mNickView.setText(vcard.displayName());
						holder.mCommentBtn.setTag(R.id.key_id1, vcard.displayName()+","+user);
						holder.mCommentView.setTag(R.id.key_id1, vcard.displayName()+","+user);
					}
				});
			}
			
			public void onFailed() {
				mHandler.post(new Runnable() {
					public void run() {
						if(obj.equals(holder.mLikeView.getTag())) {
							// Removes everything from the first "@" on, so "alice@host/res" shows
							// as "alice".
							holder.mNickView.setText(user.replaceAll("@.+$", ""));
						}
					}
				});
			}
		});
		
		//show date
		try {
			// A missing or non-numeric createtime, or any failure in formatting it, leaves the
			// date empty.
			holder.mDateView.setText(DateUtils.format(mContext, DateUtils.utcToLocal(Long.parseLong(obj.getParam("createtime")))));
		} catch (Exception e) {
			holder.mDateView.setText("");
		}
		
		// Stores the row view on the comment button so its click handler can reach the whole row.
		holder.mCommentBtn.setTag(R.id.key_id3, view);
		
		return view;
	}
	
	
}
