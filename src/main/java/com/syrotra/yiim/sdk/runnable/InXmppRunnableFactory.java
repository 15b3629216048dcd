/*
 * Maps a command to a new runnable. The connect and disconnect commands get the anonymous tasks
 * from InServerRunnables, and the others get a fresh instance of their own class. Each one
 * receives the same context and listener.
 */
package com.syrotra.yiim.sdk.runnable;

import android.content.Context;

import com.syrotra.yiim.sdk.api.YiXmppListener;
import com.syrotra.yiim.sdk.api.YiXmppResult.YiXmppCmd;
import com.syrotra.yiim.sdk.runnable.impl.InCreateRoomRunnable;
import com.syrotra.yiim.sdk.runnable.impl.InDestroyRoomRunnable;
import com.syrotra.yiim.sdk.runnable.impl.InJoinRoomRunnable;
import com.syrotra.yiim.sdk.runnable.impl.InLoginRunnable;
import com.syrotra.yiim.sdk.runnable.impl.InRegisterRunnable;
import com.syrotra.yiim.sdk.runnable.impl.InServerRunnables;

public class InXmppRunnableFactory {

	public static InXmppRunnable createXmppRunnable(Context context, YiXmppCmd cmd, YiXmppListener listener) throws Exception{
		// A null cmd throws NullPointerException from the enum switch. Any constant not listed
		// falls out of the switch and reaches the exception below, so a new command needs a case
		// here.
		switch(cmd){
			case XMPP_CONNECT:
				return InServerRunnables.getStartServerRunnable(context, listener);
			case XMPP_DISCONNECT:
				return InServerRunnables.getStopServerRunnable(context, listener);
			case XMPP_LOGIN:
				return new InLoginRunnable(context, listener);
			case XMPP_REGISTER:
				return new InRegisterRunnable(context, listener);
			case XMPP_CREATE_ROOM:
				return new InCreateRoomRunnable(context, listener);
			case XMPP_JOIN_ROOM:
				return new InJoinRoomRunnable(context, listener);
			case XMPP_DESTROY_ROOM:
				return new InDestroyRoomRunnable(context, listener);
		}
		
		throw new Exception("unkown xmpp command");
	}
}
