/*
 * Stand-in for the com.lzy.sdk telephony call-back service: call() records the request (caller
 * and callee) in CALLS and answers on the main thread that the call was placed (code "2000"), or
 * refuses it when a number is empty.
 */
package com.lzy.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SDKUtils {
    /** Requests placed, each {caller, callee}. */
    public static final List<String[]> CALLS = new CopyOnWriteArrayList<>();

    public static void call(String caller, String callee, final OnDataArrivedListener<CommonResult> listener) {
        final CommonResult result = new CommonResult();
        if (caller == null || caller.isEmpty() || callee == null || callee.isEmpty()) {
            result.code = "4000";
            result.msg = "主叫或被叫号码为空";
        } else {
            CALLS.add(new String[]{caller, callee});
            Log.i("SDKUtils", "call-back placed: " + caller + " -> " + callee);
            result.code = "2000";
            result.msg = "呼叫成功";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDataArrived(result);
            }
        });
    }
}
