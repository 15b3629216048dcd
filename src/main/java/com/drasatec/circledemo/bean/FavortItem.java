package com.drasatec.circledemo.bean;

/** A like; its id is the liker's account (one like per user and post). */
public class FavortItem extends BaseBean {
    public String id;
    public User user;

    public FavortItem(String id, User user) {
        this.id = id;
        this.user = user;
    }
}
