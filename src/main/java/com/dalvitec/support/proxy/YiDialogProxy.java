/*
 * Shows message dialogs, a reusable progress dialog and toasts for one context, funnelling every
 * call through runOnUi so the views are only touched on the main thread. Message dialogs are built
 * fresh on each call, while the progress dialog is created once and reused.
 */
package com.dalvitec.support.proxy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitec.support.R;

/**
 * Message and progress dialogs (layouts yi_dialog and yi_dialog_progress). Every call may come
 * from any thread: the work is done on the UI thread.
 */
public class YiDialogProxy {
	/**
	 * Lets a host expose the one-argument message dialog; YiFragmentBaseActivity implements it by
	 * delegating here.
	 */
	public interface YiDialogExtProxiable {
		void showMsgDialog(String msg);
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created lazily on the first showProgressDialog and kept for reuse; it is read and written
	 * only inside runOnUi tasks.
	 */
	private Dialog mProgressDialog;

	public YiDialogProxy(Context context) {
		mContext = context;
	}

	/** A null or empty title, message or button text hides that view; both buttons dismiss. */
	public void showMsgDialog(final String title, final String msg, final String btn1, final String btn2,
			final View.OnClickListener l1, final View.OnClickListener l2) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// A finishing activity can no longer host a window, so the dialog is skipped; a
				// context that is not an activity is not checked.
				if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) return;
				Dialog dialog = new Dialog(mContext, R.style.Custom_Dialog_Dim);
				dialog.setContentView(R.layout.yi_dialog);
				setText((TextView) dialog.findViewById(R.id.dialogTitle), title);
				setText((TextView) dialog.findViewById(R.id.dialogMsg), msg);
				bind(dialog, R.id.dialogYes, btn1, l1);
				bind(dialog, R.id.dialogNo, btn2, l2);
				dialog.show();
			}
		});
	}

	public void showMsgDialog(String msg, String btn, View.OnClickListener l) {
		showMsgDialog(null, msg, btn, null, l, null);
	}

	/**
	 * Single OK button with no listener, so a tap only dismisses.
	 */
	public void showMsgDialog(String msg) {
		showMsgDialog(msg, mContext.getString(R.string.str_ok), null);
	}

	public void showProgressDialog(final String msg) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) return;
				if (mProgressDialog == null) {
					mProgressDialog = new Dialog(mContext, R.style.Custom_Dialog);
					mProgressDialog.setContentView(R.layout.yi_dialog_progress);
					// The user cannot cancel it; only cancelProgressDialog closes it.
					mProgressDialog.setCancelable(false);
				}
				// A null message falls back to the str_loading text, while an empty one hides the
				// text view.
				setText((TextView) mProgressDialog.findViewById(R.id.progress_dialog_msg),
						msg == null ? mContext.getString(R.string.str_loading) : msg);
				mProgressDialog.show();
			}
		});
	}

	public void cancelProgressDialog() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// The dialog is dismissed but not discarded, so the next showProgressDialog reuses
				// it; if it was never created this does nothing.
				if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
			}
		});
	}

	public void showToast(final String msg) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void bind(final Dialog dialog, int id, String text, final View.OnClickListener l) {
		TextView v = (TextView) dialog.findViewById(id);
		setText(v, text);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissal happens before the caller's listener runs, and that listener receives
				// the clicked button view.
				dialog.dismiss();
				if (l != null) l.onClick(view);
			}
		});
	}

	private static void setText(TextView v, String text) {
		v.setText(text);
		v.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	private void runOnUi(Runnable r) {
		// On the main thread the task runs at once; from any other thread it is posted and runs
		// later, in posting order.
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else mHandler.post(r);
	}
}
