/*
 * Outcome of an XMPP command as handed to YiXmppListener. It holds the command, the error code,
 * two int arguments and an object payload. Its defaults are unknown, zero and null. The two nested
 * enums pair each constant with a fixed int code and turn a code back into a constant with eval.
 */
package com.syrotra.yiim.sdk.api;

public class YiXmppResult {
	public YiXmppCmd what = YiXmppCmd.XMPP_UNKNOWN;
	public YiXmppError error = YiXmppError.XMPP_ERR_UNKNOWN;
	public int arg0 = 0;
	public int arg1 = 0;
	public Object obj = null;
	
	/**
	 * A fresh result has error XMPP_ERR_UNKNOWN, so it reports false until the error is set to
	 * success.
	 */
	public boolean success(){
		return YiXmppError.XMPP_ERR_SUCCESS.equals(this.error);
	}
	
	public enum YiXmppError{
		XMPP_ERR_UNKNOWN(-1),				// 未知错误
		XMPP_ERR_SUCCESS(0),				// 执行成功
		XMPP_ERR_ILLEGAL_USERNAME(1),		// 用户名不合法 (过短、包含非法字符)
		XMPP_ERR_ILLEGAL_PASSWORD(2),		// 密码不合法(过短、包含非法字符)
		XMPP_ERR_SERVER_NOT_CONNECTED(3),	// 服务器不存在或未连接
		XMPP_ERR_NOT_AUTHED(4),				// 用户未登陆
		XMPP_ERR_REGISTER_TOO_QUIKLY(5),    // 用户注册太频繁
		
		XMPP_ERR_CONFLICT(6),				// 同用户名多点登录
		
		XMPP_ERR_ITEM_NOT_FOUND(7),			// 项目未找到
		XMPP_ERR_ITEM_ALREADY_EXIST(8);		// 项目已存在
		
		int value;
		
		private YiXmppError(int value){
			this.value = value;
		}
		
		public int intValue(){
			return this.value;
		}
		
		/**
		 * Linear scan over the constants; an unmatched code, such as 42, gives XMPP_ERR_UNKNOWN
		 * and never null.
		 */
		public static YiXmppError eval(int value){
			for(YiXmppError e: YiXmppError.values()){
				if(e.intValue() == value){
					return e;
				}
			}
			return XMPP_ERR_UNKNOWN;
		}
		
		@Override
		public String toString(){
			// Prints the code and not the constant name: XMPP_ERR_CONFLICT prints as
			// "YiXmppError#6".
			return YiXmppError.class.getSimpleName()+"#"+value;
		}
	}
	
	public enum YiXmppCmd {
		XMPP_UNKNOWN(-1),			// 未知命令
		XMPP_CONNECT(0),			// 连接服务器
		XMPP_DISCONNECT(1),			// 断开服务器
		XMPP_LOGIN(2),				// 登陆xmpp
		XMPP_REGISTER(3),			// 注册xmpp
		
		XMPP_CREATE_ROOM(4),		// 创建并加入群组
		XMPP_JOIN_ROOM(5),			// 加入群组
		XMPP_DESTROY_ROOM(6);		// 销毁群组
		
		
		int value;
		
		private YiXmppCmd(int value){
			this.value = value;
		}
		
		public int intValue(){
			return this.value;
		}
		
		/**
		 * Same lookup as YiXmppError.eval; the unmatched code 9 gives XMPP_UNKNOWN.
		 */
		public static YiXmppCmd eval(int value){
			for(YiXmppCmd e: YiXmppCmd.values()){
				if(e.intValue() == value){
					return e;
				}
			}
			return XMPP_UNKNOWN;
		}
		
		@Override
		public String toString(){
			return YiXmppCmd.class.getSimpleName()+"#"+value;
		}
	}
}
