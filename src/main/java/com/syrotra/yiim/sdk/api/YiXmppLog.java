/*
 * Singleton logging facade over YiLog. Each level has a number from verbose 0 to error 4. A setter
 * stores the switch in YiCore under that number and copies it into the matching static YiLog flag.
 * A getter reads it back from YiCore. The output methods, short (v, d, i, w, e) and long (verbose,
 * debug, info, warn, error), all forward their message and varargs to YiLog.get().
 */
package com.syrotra.yiim.sdk.api;

import com.syrotra.yiim.sdk.core.YiCore;
import com.dalvitec.support.util.YiLog;

public class YiXmppLog {
	
	private static YiXmppLog mInstance = null;
	
	private YiXmppLog(){
		
	}
	
	/**
	 * Synchronized, so threads that call it first at the same time still share one instance.
	 */
	public static final synchronized YiXmppLog getInstance(){
		if(null==mInstance){
			mInstance = new YiXmppLog();
		}
		return mInstance;
	}
	
	/**
	 * Alias of getInstance.
	 */
	public static final YiXmppLog defaultLog(){
		return getInstance();
	}
	/*----------------Log.v---------------*/
	public boolean isEnableLogVerbose(){
		// The level numbers 0 to 4 must match those the setters pass to YiCore.setLogLevel.
		return YiCore.isLogLevelOpened(0);
	}
	
	public boolean isEnableLogDebug(){
		return YiCore.isLogLevelOpened(1);
	}
	
	public boolean isEnableLogInfo(){
		return YiCore.isLogLevelOpened(2);
	}
	
	public boolean isEnableLogWarn(){
		return YiCore.isLogLevelOpened(3);
	}
	
	public boolean isEnableLogError(){
		return YiCore.isLogLevelOpened(4);
	}
	
	public void setEnableLogVerbose(boolean enable){
		YiCore.setLogLevel(0, enable);
		// Both stores are written because the isEnable getters read only YiCore, while YiLog
		// checks its own flag.
		YiLog.ENABLE_VERBOSE = enable;
	}
	
	/**
	 * The message and args are handed to YiLog unchanged for formatting.
	 */
	public void v(String msg, Object ...args){
		YiLog.get().v(msg, args);
	}
	
	/*----------------Log.d---------------*/
	public void setEnableLogDebug(boolean enable){
		YiCore.setLogLevel(1, enable);
		YiLog.ENABLE_DEBUG = enable;
	}
	
	public void d(String msg, Object ...args){
		YiLog.get().d(msg, args);
	}
	
	/*----------------Log.i---------------*/
	public void setEnableLogInfo(boolean enable){
		YiCore.setLogLevel(2, enable);
		YiLog.ENABLE_INFO = enable;
	}
	
	public void i(String msg, Object ...args){
		YiLog.get().i(msg, args);
	}
	
	/*----------------Log.w---------------*/
	public void setEnableLogWarn(boolean enable){
		YiCore.setLogLevel(3, enable);
		YiLog.ENABLE_WARN = enable;
	}
	
	public void w(String msg, Object ...args){
		YiLog.get().w(msg, args);
	}
	
	/*----------------Log.e---------------*/
	public void setEnableLogError(boolean enable){
		YiCore.setLogLevel(4, enable);
		YiLog.ENABLE_ERROR = enable;
	}
	
	public void e(String msg, Object ...args){
		YiLog.get().e(msg, args);
	}
	
	/**
	 * The long-name methods log exactly as the short ones do.
	 */
	public void verbose(String msg, Object ...args){
		YiLog.get().v(msg, args);
	}
	
	public void info(String msg, Object ...args){
		YiLog.get().i(msg, args);
	}
	
	public void debug(String msg, Object ...args){
		YiLog.get().d(msg, args);
	}
	
	public void warn(String msg, Object ...args){
		YiLog.get().w(msg, args);
	}
	
	public void error(String msg, Object ...args){
		YiLog.get().e(msg, args);
	}
}
