/*
 * Wraps Baidu PCS login and file upload behind static state that every caller shares. auth starts
 * the OAuth flow, setToken stores a token and its client, setPath chooses a folder under the app
 * root, and upload sends a local file into that folder. If no client exists yet, upload builds one
 * from the stored token.
 */
package com.baidu.pcsdemo;

import android.content.Context;

import com.baidu.oauth.BaiduOAuth;
import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.baidu.pcs.BaiduPCSStatusListener;

import java.io.File;

public class BaiduPcs {
	static final String CLIENT_ID = "YOUR_CLIENT_ID";
	static final String API_KEY = "YOUR_API_KEY";

	static final String ROOT_PATH = "/apps/wp2pcs/";	// 百度云路径
	static BaiduPCSClient pcsClient;    // 百度云Client
	public static String mPath = ROOT_PATH;
	
	public static String mToken = "YOUR_ACCESS_TOKEN";
	
    public static void auth(Context context, BaiduOAuth.OAuthListener listener) {
        BaiduOAuth oauthClient = new BaiduOAuth();
        oauthClient.startOAuth(context, API_KEY, listener);
    }
    
	/**
	 * 设置Token
	 * @param token
	 */
	public static void setToken(String token) {
		// Passing the same token again keeps the current client; if none was ever built, upload
		// builds it later from mToken.
		if(mToken == null || !mToken.equals(token)) {
			mToken = token;
			pcsClient = new BaiduPCSClient(token);
		}
	}
	
	/**
	 * 设置文件夹路径
	 * @param path
	 */
	public static void setPath(String path) {
		// Null resets to the root; "pics" becomes "/apps/wp2pcs/pics/" once the slash below is
		// added.
		mPath = (path == null) ? ROOT_PATH : (ROOT_PATH + path);
		if(!mPath.endsWith("/")) {
			mPath += "/";
		}
	}
	
	/**
	 * 百度云文件上传
	 * @param file	'文件'
	 * @param name	文件名
     * @param listener- {@code BaiduPCSStatusListener} 进度、结果回调
	 * @return
	 */
	public static BaiduPCSActionInfo.PCSFileInfoResponse upload(File file, String name, BaiduPCSStatusListener listener) {
		BaiduPCSActionInfo.PCSFileInfoResponse response = null;
		// Missing or unreadable files return null before any network call.
		if(file == null || !file.exists() || !file.canRead()) {
			System.out.println("_________ BaiduPcs.upload(), file(" + file + ") is null or unreadable!");
			return response;			
		}
		if(pcsClient == null) {
			if(mToken == null) {
				System.out.println("_________ BaiduPcs.upload(), please set access_token first!");
				return response;
			}
			pcsClient = new BaiduPCSClient(mToken);
		}
		// A null or empty name falls back to the local file's own name.
		if(name == null || name.isEmpty()) {
			name = file.getName();
		}
		System.out.println("_________ BaiduPcs.upload(), file=" + file + ", name=" + name);
		response = pcsClient.uploadFile(file.getAbsolutePath(), mPath + name, listener);
		return response;
	}
}
