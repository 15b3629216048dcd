/*
 * A plain holder for one roster friend or room. jid, pinyin and alpha are public fields; the rest
 * are private and reached through accessors.
 */
package com.drasatec.old.entity;

/**
 * A roster friend or a room, as listed by the friend and group screens.
 */
public class Friend {
    public String jid;
    public String pinyin;
    public String alpha;
    private String message;
    private String detail;
    private String head;
    private String role;
    private boolean online;
    private boolean ownRoom;
    private int type;
    private long id;

    public String getJid() { return jid; }
    public void setJid(String jid) { this.jid = jid; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public String getHead() { return head; }
    public void setHead(String head) { this.head = head; }
    public String getRole() { return role; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    /**
     * The ownRoom flag is read by ownRoom() and written by setOwmRoom, not by the usual is/set
     * pair.
     */
    public boolean ownRoom() { return ownRoom; }
    public void setOwmRoom(boolean ownRoom) { this.ownRoom = ownRoom; }
    public void setType(int type) { this.type = type; }
    public void setId(long id) { this.id = id; }
}
