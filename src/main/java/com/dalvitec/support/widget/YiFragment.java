/*
 * Support fragment whose main-thread Handler dispatches messages to handleMessage_, with a
 * two-button message dialog shown through a YiDialogProxy on the hosting activity.
 */
package com.dalvitec.support.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalvitec.support.proxy.YiDialogProxy;

/** A support Fragment with a main-thread Handler routed to handleMessage_ and a message dialog. */
public abstract class YiFragment extends Fragment {
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleMessage_(msg);
		}
	};

	public abstract void handleMessage_(Message msg);

	public Handler getHandler() {
		return mHandler;
	}

	public void showMsgDialog(String title, String msg, String btn1, String btn2, View.OnClickListener l1, View.OnClickListener l2) {
		// A new proxy is built on each call from getActivity(), so the fragment must be attached
		// when this runs.
		new YiDialogProxy(getActivity()).showMsgDialog(title, msg, btn1, btn2, l1, l2);
	}
}
