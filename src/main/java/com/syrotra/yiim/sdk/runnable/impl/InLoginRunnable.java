/*
 * Logs in with the username and password taken from the params, after checking the connection, and
 * reports success only once YiCore.authed() turns true. If the client is already authed, it
 * reports success without logging in again and without broadcasting.
 */
package com.syrotra.yiim.sdk.runnable.impl;

import android.content.Context;

import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.api.YiXmppListener;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppCmd;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppError;
import com.syrotra.yiim.sdk.core.YiCore;
import com.syrotra.yiim.sdk.runnable.InXmppRunnable;
import com.syrotra.yiim.sdk.util.InUtils;
import com.syrotra.yiim.sdk.xmpp.InXmppException;
import com.syrotra.yiim.sdk.xmpp.InYiIMSDK;

public class InLoginRunnable extends InXmppRunnable {

	/**
	 * Filled by checkParams at the start of each execute() call.
	 */
	protected String mUsername = null;
	protected String mPasswd = null;
	
	/**
	 * Changes only when the params carry the init-after-login key; when true, a successful fresh
	 * login broadcasts NOTIFICATION_ON_AUTHED.
	 */
	protected boolean mInitAfterLogin = false;
	
	public InLoginRunnable(Context context, YiXmppListener listener){
		super(context, listener);
	}
	
	@Override
	public YiXmppResult execute(YiXmppResult result){
		
		try{
			// Params are checked before the connection, so a missing username reports
			// illegal-username even when disconnected.
			checkParams();
			checkXmppServerStarted();
			
			if(YiCore.authed()){
				result.error = YiXmppError.XMPP_ERR_SUCCESS;
			} else {
				// A true return from login() does not mean authed yet. authed() is polled once a
				// second, with at most five waits, and read once more after them.
				if(YiCore.login(mUsername, mPasswd)){
					int i = 0;
					while(!YiCore.authed() && i < 5){
						i++;
						try{
							Thread.sleep(1000);
						} catch(Exception e){
							
						}
					}
					
					// If login() returns false, or authed() is still false after the waits, error
					// keeps the value the result was created with.
					if(YiCore.authed()){
						result.error = YiXmppError.XMPP_ERR_SUCCESS;
						
						// notify others
						if(mInitAfterLogin){
							InUtils.broadcast(mContext, YiXmppConstant.NOTIFICATION_ON_AUTHED, null);
						}
					}
				}
			} 
			
		} catch(InXmppException e){
			result.error = e.getXmppError();
		} catch(Exception e){
			result.obj = e.getMessage();
		}
		
		return result;
	}

	@Override
	protected YiXmppCmd getCmd() {
		return YiXmppCmd.XMPP_LOGIN;
	}
	
	protected void checkParams() throws InXmppException{
		mUsername = mParams.get(YiXmppConstant.KEY_USERNAME);
		if(InUtils.isEmpty(mUsername)){
			throw new InXmppException(YiXmppError.XMPP_ERR_ILLEGAL_USERNAME);
		}
		
		mPasswd = mParams.get(YiXmppConstant.KEY_PASSWORD);
		if(InUtils.isEmpty(mPasswd)){
			throw new InXmppException(YiXmppError.XMPP_ERR_ILLEGAL_PASSWORD);
		}
		
		
		String initAfterLogin = mParams.get(YiXmppConstant.KEY_INITAFTER_LOGIN);
		if(!InUtils.isEmpty(initAfterLogin)){
			// Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" set
			// false. The value is also copied to InYiIMSDK.
			mInitAfterLogin = Boolean.valueOf(initAfterLogin);
			
			InYiIMSDK.getInstance().setInitAfterLogin(mInitAfterLogin);
		}
	}

}
