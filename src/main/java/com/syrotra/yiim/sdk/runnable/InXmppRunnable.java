/*
 * Base for XMPP command tasks: run() creates a result tagged with the subclass's command, passes
 * it to execute(), and hands whatever execute() returns to the listener, if one was given.
 * Subclasses call the check methods inside execute() to turn a missing connection or login into an
 * InXmppException that carries the matching error.
 */
package com.syrotra.yiim.sdk.runnable;

import android.content.Context;

import com.syrotra.yiim.sdk.api.YiXmppListener;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppCmd;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppError;
import com.syrotra.yiim.sdk.core.YiCore;
import com.syrotra.yiim.sdk.util.YiParamsExt;
import com.syrotra.yiim.sdk.xmpp.InXmppException;

public abstract class InXmppRunnable extends YiParamsExt implements Runnable{

	protected YiXmppListener mListener;
	
	protected Context mContext;
	
	public InXmppRunnable(Context context, YiXmppListener listener){
		mListener = listener;
		mContext = context;
	}
	
	public abstract YiXmppResult execute(YiXmppResult result);
	
	protected abstract YiXmppCmd getCmd();
	
	protected YiXmppResult createResult(){
		YiXmppResult ret = new YiXmppResult();
		ret.what = getCmd();
		return ret;
	}
	
	public void run(){
		YiXmppResult result = execute(createResult());
		if(mListener != null){
			mListener.onXmppResonpse(result);
		}
	}
	
	protected void checkXmppServer() throws InXmppException{
		// The connection is checked first, so a disconnected client reports not-connected rather
		// than not-authed.
		checkXmppServerStarted();
		checkXmppAuthed();
	}
	
	protected void checkXmppServerStarted() throws InXmppException{
		if(!YiCore.connected()){
			throw new InXmppException(YiXmppError.XMPP_ERR_SERVER_NOT_CONNECTED);
		} 
	}
	
	protected void checkXmppAuthed() throws InXmppException{
		if(!YiCore.authed()){
			throw new InXmppException(YiXmppError.XMPP_ERR_NOT_AUTHED);
		}
	}
}
