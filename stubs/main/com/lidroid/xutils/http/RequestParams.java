// Stands in for the xUtils library: the parameters of a request, in the order they were added.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<>();

    /** A null value is sent as an empty string. */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(Map.entry(name, value == null ? "" : value));
    }

    /** Any File parameter makes the request multipart/form-data. */
    public void addBodyParameter(String name, File file) {
        bodyParams.add(Map.entry(name, file));
    }

    /** Each value is a String or a File. */
    public List<Map.Entry<String, Object>> getBodyParams() {
        return Collections.unmodifiableList(bodyParams);
    }
}
