package com.drasatec.circledemo.bean;

/** Where a comment being typed goes: the post at circlePosition, and the user replied to. */
public class CommentConfig {
    public enum Type {PUBLIC, REPLY}

    public int circlePosition;
    public Type commentType;
    public User replyUser;
}
