/*
 * Builds the connect and disconnect runnables as anonymous subclasses of InXmppRunnable. Connect
 * delegates to startServer, which blocks the running thread for up to about five seconds while
 * polling. The class holds no state and its private constructor prevents instances.
 */
package com.syrotra.yiim.sdk.runnable.impl;

import android.content.Context;

import com.syrotra.yiim.sdk.api.YiXmppListener;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppCmd;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppError;
import com.syrotra.yiim.sdk.core.YiCore;
import com.syrotra.yiim.sdk.runnable.InXmppRunnable;

public class InServerRunnables {

	private InServerRunnables(){
		
	}
	
	/**
	 * Success needs both a zero from start() and connected() turning true within five one-second
	 * waits. Otherwise error is left as created.
	 */
	private static void startServer(YiXmppResult result){
		int ret = YiCore.start();
		if(ret == 0){
			int i = 0;
			while(!YiCore.connected() && i < 5){
				i++;
				try{
					// An interrupt only cuts the current wait short; it still counts as one of the
					// five.
					Thread.sleep(1000);
				} catch(Exception e){
					
				}
			}
			if(YiCore.connected()){
				result.error = YiXmppError.XMPP_ERR_SUCCESS;
			}
		}
	}
	
	public static InXmppRunnable getStartServerRunnable(Context context, YiXmppListener listener){
		return new InXmppRunnable(context, listener) {
			
			@Override
			protected YiXmppCmd getCmd() {
				return YiXmppCmd.XMPP_CONNECT;
			}
			
			@Override
			public YiXmppResult execute(YiXmppResult result) {
				startServer(result);
				return result;
			}
		};
	}
	
	public static InXmppRunnable getStopServerRunnable(Context context, YiXmppListener listener){
		return new InXmppRunnable(context, listener) {
			
			@Override
			protected YiXmppCmd getCmd() {
				return YiXmppCmd.XMPP_DISCONNECT;
			}
			
			@Override
			public YiXmppResult execute(YiXmppResult result) {
				// Success is set without checking anything from stop(), so disconnect always
				// reports success.
				YiCore.stop();
				result.error = YiXmppError.XMPP_ERR_SUCCESS;
				return result;
			}
		};
	}
}
