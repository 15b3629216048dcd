/* Stand-in for the Baidu OAuth sign-in service: sign-in can't be had here, so every request is refused. */
package com.baidu.oauth;

import android.content.Context;

public class BaiduOAuth {
    public interface OAuthListener {
        void onComplete(BaiduOAuthResponse response);

        void onException(String msg);

        void onCancel();
    }

    /** The answer of a successful sign-in; this stand-in never gives one. */
    public static class BaiduOAuthResponse {
    }

    public void startOAuth(Context context, String apiKey, OAuthListener listener) {
        if (listener != null) listener.onException("Baidu OAuth sign-in refused");
    }
}
