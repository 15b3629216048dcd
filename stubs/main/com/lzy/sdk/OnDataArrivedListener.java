/* Stand-in for the com.lzy.sdk call-back service's answer listener. */
package com.lzy.sdk;

public interface OnDataArrivedListener<T> {
    void onFailure(Throwable error, String content);

    void onDataArrived(T data);
}
