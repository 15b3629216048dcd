/*
 * Base activity giving subclasses a main-thread Handler whose messages are dispatched to
 * handleMessage_, plus dialog and toast helpers that all forward to one lazily created
 * YiDialogProxy. The resource-id overloads resolve the string first, and onDestroy closes any
 * progress dialog.
 */
package com.dalvitec.support.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.dalvitec.support.proxy.YiDialogProxy;

/**
 * Base of the app's activities: a main-thread Handler that routes to handleMessage_, and the
 * dialog helpers (safe to call from any thread). It sets no content view and no window feature.
 */
public abstract class YiFragmentBaseActivity extends FragmentActivity implements YiDialogProxy.YiDialogExtProxiable {
	/**
	 * Bound to the main looper, so handleMessage_ always runs on the UI thread whichever thread
	 * sent the message.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleMessage_(msg);
		}
	};
	private YiDialogProxy mDialogProxy;

	public abstract void handleMessage_(Message msg);

	public Handler getHandler() {
		return mHandler;
	}

	protected YiDialogProxy getDialogProxy() {
		// Created on first use and then reused, so the progress dialog that is shown and the one
		// that is cancelled are the same instance.
		if (mDialogProxy == null) mDialogProxy = new YiDialogProxy(this);
		return mDialogProxy;
	}

	@Override
	public void showMsgDialog(String msg) {
		getDialogProxy().showMsgDialog(msg);
	}

	public void showMsgDialog(int resId) {
		showMsgDialog(getString(resId));
	}

	public void showMsgDialog(String msg, String btn) {
		// One button and no listener, so a tap just dismisses.
		getDialogProxy().showMsgDialog(msg, btn, null);
	}

	public void showMsgDialog(String msg, String btn, View.OnClickListener l) {
		getDialogProxy().showMsgDialog(msg, btn, l);
	}

	public void showMsgDialog(String title, String msg, String btn1, String btn2, View.OnClickListener l1, View.OnClickListener l2) {
		getDialogProxy().showMsgDialog(title, msg, btn1, btn2, l1, l2);
	}

	public void showProgressDialog(String msg) {
		getDialogProxy().showProgressDialog(msg);
	}

	public void showProgressDialog(int resId) {
		showProgressDialog(getString(resId));
	}

	public void cancelProgressDialog() {
		getDialogProxy().cancelProgressDialog();
	}

	public void showToast(String msg) {
		getDialogProxy().showToast(msg);
	}

	protected boolean isEmpty(CharSequence s) {
		return TextUtils.isEmpty(s);
	}

	@Override
	protected void onDestroy() {
		// onDestroy runs on the main thread, so the proxy dismisses the progress dialog
		// synchronously, before the window goes away.
		cancelProgressDialog();
		super.onDestroy();
	}
}
