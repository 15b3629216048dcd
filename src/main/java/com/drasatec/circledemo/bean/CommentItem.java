/*
 * A comment on a post; toReplyUser is null for a plain comment and set for a reply.
 */
package com.drasatec.circledemo.bean;

public class CommentItem extends BaseBean {
    public String id;
    public String content;
    public User user;
    public User toReplyUser;

    public CommentItem(String id, String content, User user, User toReplyUser) {
        this.id = id;
        this.content = content;
        this.user = user;
        this.toReplyUser = toReplyUser;
    }
}
