package com.syrotra.yiim.sdk.api;

/**
 * Hook run just before the conversation list is updated; ConversationDao stores what it returns
 * as the conversation's latest message (SUB_MSG).
 */
public interface YiConversationDelegate {
	/**
	 * 更新对话列表前触发此方法
	 * @param user		本人UserID
	 * @param msgType	消息类型
	 * @param value		最新的消息内容	
	 * @return			当前对话的类型
	 */
	public String prepareUpdateConversation(String user, int msgType, String value);
}
