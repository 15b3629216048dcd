/*
 * Callbacks for connection events: connect, disconnect and conflict.
 */
package com.syrotra.yiim.sdk.api;

public interface YiConntectionDelegate {
	public void onConnect();
	
	public void onDisconnect();
	
	public void onConflict();
}
