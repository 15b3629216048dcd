/*
 * Bound Android service: onBind returns a new private Binder that also implements ICallService, so
 * an in-process caller can use the returned IBinder through that interface; both of its methods
 * have empty bodies.
 */
package com.drasatec.old.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.drasatec.old.ICallService;

public class CallService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	private class MyBinder extends Binder implements ICallService{

		@Override
		public void SoftVertify(String sessionId, Context context) {
			
		}

		@Override
		public void BindNumber(String sessionId, String bindPhoneNumber,
				String sipAcctName, String sipAcctPwd, Handler mHandler) {
			
		}

	}
	
}
