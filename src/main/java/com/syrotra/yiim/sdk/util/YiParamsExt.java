package com.syrotra.yiim.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * String key/value bag passed between the core and Java. A missing key reads as "".
 */
public class YiParamsExt {
	protected Map<String, String> mParams = new HashMap<String, String>();

	/** A null value removes the key, so it reads as "" and stays out of the JSON. */
	public void addParam(String key, String value) {
		if (value == null) {
			mParams.remove(key);
		} else {
			mParams.put(key, value);
		}
	}

	public void addParam(String key, boolean value) {
		mParams.put(key, String.valueOf(value));
	}

	public String getParam(String key) {
		String value = mParams.get(key);
		return value == null ? "" : value;
	}

	public int getIntParam(String key) {
		try {
			return Integer.parseInt(getParam(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean getBooleanParam(String key) {
		String value = getParam(key);
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	public String paramsToJson() {
		return new JSONObject(mParams).toString();
	}

	/** Merges the fields of a JSON object; null does nothing, bad JSON throws. */
	public void paramsFromJson(String json) {
		if (json == null) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				mParams.put(key, obj.optString(key));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String toJsonString() {
		return paramsToJson();
	}

	public void addJsonData(String data) {
		paramsFromJson(data);
	}
}
