/*
 * Comment record on a circle, carried in Circle.commentList. It holds the author's nick, photo and
 * account, the text and time, an optional reply target's nick and account, and an int type. Nick,
 * account and reply fields default to "", while photo, comment and time stay null until set. The
 * constructor overwrites every field as given.
 */
package com.drasatec.circledemo.bean;

import java.io.Serializable;

public class Friend_circles_commentVo implements Serializable {

	public int id;
	public String friend_nick = "";
	public String head_photo;
	public String openfireaccount = "";
	public String comment;
	public String create_time;
	public String reply_friend_nick = "";
	public String reply_openfireaccount = "";
	public int type;

	public Friend_circles_commentVo() {
	}

	public Friend_circles_commentVo(int id, String friend_nick,
			String head_photo, String openfireaccount, String comment,
			String create_time, String reply_friend_nick,
			String reply_openfireaccount, int type) {
		this.id = id;
		this.friend_nick = friend_nick;
		this.head_photo = head_photo;
		this.openfireaccount = openfireaccount;
		this.comment = comment;
		this.create_time = create_time;
		this.reply_friend_nick = reply_friend_nick;
		this.reply_openfireaccount = reply_openfireaccount;
		this.type = type;
	}
}
