/*
 * Stand-in for the payment service behind the online top-up ("闪充"): no payment provider can be
 * reached here, so every order is answered unpaid, on the main thread.
 */
package com.drasatec.pay;

import android.os.Handler;
import android.os.Looper;

public class PayService {
    public interface PayListener {
        void onResult(boolean paid, String msg);
    }

    public static void pay(String uid, int amount, final PayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(false, "未支付：支付服务不可用");
            }
        });
    }
}
