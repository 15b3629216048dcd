/*
 * Builds a confirm dialog titled with the contact's name, or its number when the name is null.
 * Confirming deletes the matching call-log rows on a worker thread before signalling the handler;
 * cancelling only closes the dialog.
 */
package com.drasatec.wzg.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.provider.CallLog;

import com.drasatec.R;
import com.drasatec.wzg.ContactInfo;

/** Long-press menu of a call-log entry: delete its calls, then send 3 (reload) to the handler. */
public class MyDialog2 extends AlertDialog {
    public MyDialog2(final Context context, final ContactInfo info, final Handler handler) {
        super(context);
        setTitle(info.name != null ? info.name : info.phone);
        setButton(BUTTON_POSITIVE, "删除通话记录", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread; it removes every call-log row whose number
                        // equals info.phone exactly.
                        context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=?", new String[]{info.phone});
                        // Sent only after the delete returns, so the receiver reloads data that no
                        // longer holds those calls.
                        handler.sendEmptyMessage(3);
                    }
                }).start();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.str_cancel), (OnClickListener) null);
    }
}
