/*
 * Describes one chat group together with the current user's per-group settings, kept as int flags.
 * The strings start as empty text and the ints at 0, so a default instance has every setting off.
 */
package com.drasatec.old.entity;

public class Group {
    public int roomid;        // 群房间id openfire
    public String name= "";     // 群名称openfire
    public String img= "";      // 群头像
    public String naturalname= "";  // 群账户
    public String description= "";  // 群描述
    public int userId;        // 创建者id
    public String group_nick= "";   // 群在个人的昵称
    public int set_chat_top;  // 是否上移聊天窗口  0：否 1：是
    public int new_msg_tip;   // 新消息提示  0：否 1：是
    public int show_group_nick;   // 显示群成员昵称  0：否 1：是
    public int save_to_contacts;  // 保存到通讯录  0：否 1：是

    public Group() {}

    /**
     * Arguments follow field order. The last four ints are set_chat_top, new_msg_tip,
     * show_group_nick and save_to_contacts, all of the same type, so the compiler won't catch two
     * of them swapped.
     */
    public Group(int roomid, String name, String img, String naturalname,
                 String description, int userId, String group_nick, int set_chat_top,
                 int new_msg_tip, int show_group_nick, int save_to_contacts) {
        super();
        this.roomid = roomid;
        this.name = name;
        this.img = img;
        this.naturalname = naturalname;
        this.description = description;
        this.userId = userId;
        this.group_nick = group_nick;
        this.set_chat_top = set_chat_top;
        this.new_msg_tip = new_msg_tip;
        this.show_group_nick = show_group_nick;
        this.save_to_contacts = save_to_contacts;
    }
}
