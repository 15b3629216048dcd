// Stands in for the xUtils library: only the method names that HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod { GET, POST }
}
