package com.drasatec.old.entity;

/**
 * One comment of a circle post, kept as JSON in the post's "comment" param. The nicks are filled
 * locally from vCards.
 */
public class CommentEntity {
    private String mid;
    private String time;
    private String body;
    private String from;
    private String reply;
    private transient String fromNick;
    private transient String replyNick;

    public String getMid() { return mid; }
    public void setMid(String mid) { this.mid = mid; }
    public void setTime(String time) { this.time = time; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getReply() { return reply; }
    public void setReply(String reply) { this.reply = reply; }
    public String getFromNick() { return fromNick; }
    public void setFromNick(String fromNick) { this.fromNick = fromNick; }
    public String getReplyNick() { return replyNick; }
    public void setReplyNick(String replyNick) { this.replyNick = replyNick; }
}
