/*
 * Registers an account with the username and password from the params and the vCard's fields. An
 * authed session is first stopped through the disconnect runnable, which writes into the same
 * result, and a result that is not a success is returned at once.
 */
package com.syrotra.yiim.sdk.runnable.impl;

import android.content.Context;

import com.syrotra.yiim.sdk.api.YiXmppConstant;
import com.syrotra.yiim.sdk.api.YiXmppListener;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppCmd;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppError;
import com.syrotra.yiim.sdk.api.YiXmppVCard;
import com.syrotra.yiim.sdk.core.YiCore;
import com.syrotra.yiim.sdk.runnable.InXmppRunnable;
import com.syrotra.yiim.sdk.util.InUtils;
import com.syrotra.yiim.sdk.xmpp.InXmppException;

public class InRegisterRunnable extends InXmppRunnable {

	protected String mUsername = null;
	protected String mPasswd = null;
	/**
	 * Must be set through setVCard before running; a null vCard throws in execute() and is
	 * reported only as a message in result.obj.
	 */
	protected YiXmppVCard mVCard;
	
	public InRegisterRunnable(Context context, YiXmppListener listener){
		super(context, listener);
	}

	public YiXmppVCard getVCard() {
		return mVCard;
	}

	public void setVCard(YiXmppVCard mVCard) {
		this.mVCard = mVCard;
	}

	@Override
	public YiXmppResult execute(YiXmppResult result) {
		try {
			checkParams();
			checkXmppServerStarted();
			
			if(YiCore.authed()){
				InServerRunnables.getStopServerRunnable(mContext, mListener).execute(result);
				if(!result.success()){
					return result;
				}
			}
			
			
			int ret = YiCore.register(mUsername, mPasswd, mVCard.converToParamsExt());
			// Only codes 0 and 9 are mapped. Any other code leaves error as it was, which after a
			// stop is the success written by the disconnect runnable.
			switch (ret){
			case 0:
				result.error = YiXmppError.XMPP_ERR_SUCCESS;
				break;
			case 9:
				result.error = YiXmppError.XMPP_ERR_REGISTER_TOO_QUIKLY;
				break;
			}
		} catch (InXmppException e) {
			result.error = e.getXmppError();
		} catch(Exception e){
			result.obj = e.getMessage();
		}
		
		return result;
	}

	@Override
	protected YiXmppCmd getCmd() {
		return YiXmppCmd.XMPP_REGISTER;
	}
	
	/**
	 * Performs the same username and password checks as login, without the init-after-login flag.
	 */
	protected void checkParams() throws InXmppException{
		mUsername = mParams.get(YiXmppConstant.KEY_USERNAME);
		if(InUtils.isEmpty(mUsername)){
			throw new InXmppException(YiXmppError.XMPP_ERR_ILLEGAL_USERNAME);
		}
		
		mPasswd = mParams.get(YiXmppConstant.KEY_PASSWORD);
		if(InUtils.isEmpty(mPasswd)){
			throw new InXmppException(YiXmppError.XMPP_ERR_ILLEGAL_PASSWORD);
		}
	}

}
