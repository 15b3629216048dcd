/*
 * Offers three entries (nearby people, the circle screen and a code scanner), each starting its
 * activity on tap. The current user's vCard is created in onCreateView and loaded in onStart
 * without a listener, so nothing here waits for the result. The circle entry reads the card's
 * display name only when tapped and passes it as the "name" extra. The user's stored avatar is
 * read into mBimap when the view is created.
 */
package com.drasatec.old.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.dalvitec.support.listener.YiImageLoaderListener;
import com.dalvitec.support.util.YiAsyncImageLoader;
import com.dalvitec.support.widget.YiFragment;
import com.drasatec.R;
import com.drasatec.circledemo.activity.CircleActivity;
import com.drasatec.old.ui.activity.MipcaActivityCapture;
import com.drasatec.old.ui.discovery.ActNearby;

public class ZhimaQuan extends YiFragment {

	@Override
	public void handleMessage_(Message msg) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.zhima_quan, null);
		mRootView.findViewById(R.id.quan2Nearby).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ActNearby.class));
			}
		});
		mRootView.findViewById(R.id.quan2Zhima).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// displayName() is read at click time, so it reflects whatever the card holds
				// after the load started in onStart.
				startActivity(new Intent(getActivity(), CircleActivity.class).putExtra("name", mVCard.displayName()));
			}
		});
		mRootView.findViewById(R.id.saoyisao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MipcaActivityCapture.class));
			}
		});
		// If reading the stored avatar fails, only a stack trace is printed and mBimap stays
		// unset.
		try {
			YiAsyncImageLoader.loadBitmapFromStore(YiIMSDK.getInstance().getCurrentUserJid(),
					new YiImageLoaderListener() {

						@Override
						public void onImageLoaded(String url, Bitmap bitmap) {
							mBimap = bitmap;

						}
					});
		} catch (Exception e) {
			e.printStackTrace();

		}

		// Created here, before onStart, so loadVCard and the circle click find a card.
		mVCard = new YiXmppVCard();
		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		loadVCard(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	protected void loadVCard(boolean force) {
		// With a null listener this fragment gets no completion callback; later reads of the card
		// see whatever the load has filled in.
		mVCard.load(getActivity(), YiIMSDK.getInstance().getCurrentUserJid(), force, true, null);
	}

	private View mRootView;
	private YiXmppVCard mVCard;

	private Bitmap mBimap;
}
