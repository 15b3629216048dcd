/*
 * Parses a server JSON reply into five public fields; getData also acts on two codes before it
 * returns the result.
 */
package com.drasatec.old.entity;

import android.content.Context;

import com.drasatec.wzg.tools.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectUtils {
    public int code;
    public String msg;
    public String data = "";
    public String timestamp = "";
    public String notify_url = "";

    public JSONObjectUtils(String json) {
        // optInt and optString give 0 or "" for a missing key. If the text isn't valid JSON, the
        // exception is only printed, which leaves code at 0, msg null and the other strings empty.
        try {
            JSONObject object = new JSONObject(json);
            this.code = object.optInt("code");
            this.msg = object.optString("msg");
            this.data = object.optString("data");
            this.timestamp = object.optString("timestamp");
            this.notify_url = object.optString("notify_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 返回 code msg data
    public static JSONObjectUtils getData(Context context,String json) {
        JSONObjectUtils utils = new JSONObjectUtils(json);
        // 判断是否重新登录
        if (utils.code == 14) {
        	Common.Tologin(context);
        	Common.showToast(context,utils.msg);
        }else if (utils.code == 64){    // 提示信息msg
            Common.showToast(context,utils.msg);
        }
        return utils;
    }
}
