// Stands in for the xUtils library: a successful answer, its body as result.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;
    private final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
