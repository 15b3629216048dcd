package com.syrotra.yiim.sdk.api;

/**
 * Hooks run just before a message is inserted into or removed from storage.
 */
public interface YiMessageDelegate {
	/**
	 * 当插入一条新的消息之前触发此方法
	 * @param msg 			消息内容
	 * @param srcId			对方的id
	 * @param conversationId 对话的id
	 */
	public String prepareInsertMessage(String msg, String srcId, String conversationId);
	
	/**
	 * 当准备删除一条消息之前触发此方法
	 * @param user
	 * @param srcId
	 * @param msgId
	 * @param conversationId
	 */
	public void prepareRemoveMessage(String user, String srcId, String msgId, String conversationId);
}
