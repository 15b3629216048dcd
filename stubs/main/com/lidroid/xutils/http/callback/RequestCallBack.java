// Stands in for the xUtils library: the callback of HttpUtils.send, run on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** msg: the body of a non-2xx answer, or the reason the request failed. */
    public abstract void onFailure(HttpException error, String msg);
}
