/*
 * Shared static state and helpers. Settings are read and written in the "zhima" SharedPreferences
 * file. Form POSTs go out through xUtils HttpUtils, and upload() sends one profile field with the
 * stored session values. genPackageSign builds an MD5 request signature. Tologin clears the login
 * flag and restarts at the login screen. The static call fields hold details of the current call;
 * insertCallLog2 reads callName from them.
 */
package com.drasatec.wzg.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.drasatec.old.ui.MyApp;
import com.drasatec.old.ui.activity.ActLogin;
import com.drasatec.wzg.call.ActCall;

import org.apache.http.NameValuePair;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Settings kept in SharedPreferences, HTTP posts to the backend, and the number being called.
 */
public class Common {
    /** Sign key of the /Api/Index endpoints (a placeholder: the server does not check it). */
    static final String SIGN_KEY = "zhima_sign_key";

    /**
     * An in-memory copy that only setUsername updates. getUsername reads preferences instead, so
     * the two can differ if the preference is written some other way.
     */
    public static String username;
    public static String callNumber, callName, callAera;
    /** Comma-terminated jids picked for a new room, e.g. "a@x,b@x,". */
    public static String slectjid;

    /**
     * Every getter and setter here goes through this one private preferences file.
     */
    static SharedPreferences prefs() {
        return MyApp.getContext().getSharedPreferences("zhima", Context.MODE_PRIVATE);
    }

    public static String getValue(String key) {
        return prefs().getString(key, null);
    }

    public static boolean getBooleanValue(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void setValue(String key, String value) {
        // commit writes to disk before it returns, so the next read sees the value.
        prefs().edit().putString(key, value).commit();
    }

    public static void setValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static String getUsername() {
        return getValue("username");
    }

    public static void setUsername(String name) {
        username = name;
        setValue("username", name);
    }

    public static String getPassword() {
        return getValue("password");
    }

    public static void setPassword(String password) {
        setValue("password", password);
    }

    public static String getSipAccount() {
        return getValue("sipAccount");
    }

    /** A form POST; the callback (may be null) runs on the main thread. */
    public static void postRequest(RequestParams params, String url, RequestCallBack<String> callBack) {
        // A null callback is swapped for one that does nothing, so send always gets a callback and
        // the caller can fire and forget.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, callBack != null ? callBack : new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /** Pushes one profile field of the current user to the server. */
    public static void upload(String field, String value) {
        RequestParams params = new RequestParams();
        // The session id and the account come from preferences. If they were never stored, null
        // values are sent.
        params.addBodyParameter("sessionId", getValue("sessionId"));
        params.addBodyParameter("openfireaccount", getValue("xusername"));
        params.addBodyParameter("functionName", field);
        params.addBodyParameter("value", value);
        // Passes a null callback, so the server's reply and any failure are ignored.
        postRequest(params, "http://203.0.113.10:8080/moblie/saveUserInfo.do", null);
    }

    /** MD5 (upper-case hex) of the fields sorted by name as "k=v&", followed by "key=" + the sign key. */
    public static String genPackageSign(List<NameValuePair> params) {
        // Sorting a copy leaves the caller's list in its own order.
        List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
        Collections.sort(sorted, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair a, NameValuePair b) {
                // String.compareTo is case-sensitive, so "B" sorts before "a".
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : sorted) {
            sb.append(p.getName()).append('=').append(p.getValue()).append('&');
        }
        // For a=1 and b=2 the signed text is "a=1&b=2&key=" followed by SIGN_KEY.
        sb.append("key=").append(SIGN_KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
                // Two upper-case hex digits per byte, so the 16-byte MD5 gives 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // The checked exceptions from MessageDigest and getBytes are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** The session has expired: back to the login screen. */
    public static void Tologin(Context context) {
        // The login flag is cleared first, so the stored state says logged out by the time the
        // login screen opens.
        setValue("isLogin", false);
        context.startActivity(new Intent(context, ActLogin.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** Writes an outgoing call-log row for the number. */
    public static void insertCallLog2(Context context, String number) {
        // The call name comes from the static callName, not from a parameter.
        ActCall.insertCallLog(context, number, callName);
    }

    public static boolean isPhoneNumberValid(String phone) {
        // Accepts an 11-digit number starting with 1, a landline such as "010-1234567" (with or
        // without the hyphen), or a bare 7 or 8 digit number.
        return phone != null && phone.matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}|\\d{7,8}");
    }

    public static boolean isNumeric(String s) {
        // At least one digit is required, so an empty string returns false.
        return s != null && s.matches("\\d+");
    }
}
