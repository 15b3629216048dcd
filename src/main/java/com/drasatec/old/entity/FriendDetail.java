/*
 * Holds one friend's profile as Serializable public fields: contact identifiers, display data,
 * three album slots, a distance and three int counters. Most strings start empty, while head_photo
 * and yuan_head_photo start as null. sex starts as 男 and the counters start at 0.
 */
package com.drasatec.old.entity;

import java.io.Serializable;

public class FriendDetail implements Serializable {
    public String openfireaccount = "";
    public String uphone = "";
    public String username = "";
    public String headchar = "";
    public String head_photo;
    public String yuan_head_photo;
    public String sex = "男";
    public String signature = "";
    public String userDefinedId = "";
    public String area = "";
    public String friend_nick = "";
    public int notread_his_cricles;     // 朋友圈未读总数
    public int notread_my_cricles;      // 我的朋友圈未读数
    public int friend_type;      // 朋友类型
    public String album1 = "";
    public String album2 = "";
    public String album3 = "";
    public String distance = "";
    
    public FriendDetail() {}

    /**
     * Takes eighteen values in field order. Most are Strings, so passing two of them in swapped
     * order still compiles and silently puts each value in the other's field; swapping the three
     * ints does the same.
     */
    public FriendDetail(String openfireaccount, String uphone, String username, String headchar,
                        String head_photo, String yuan_head_photo, String sex, String signature,
                        String userDefinedId, String area, String friend_nick,
                        int notread_his_cricles, int notread_my_cricles, int friend_type,
                        String album1, String album2, String album3, String distance) {
        super();
        this.openfireaccount = openfireaccount;
        this.uphone = uphone;
        this.username = username;
        this.headchar = headchar;
        this.head_photo = head_photo;
        this.yuan_head_photo = yuan_head_photo;
        this.sex = sex;
        this.signature = signature;
        this.userDefinedId = userDefinedId;
        this.area = area;
        this.friend_nick = friend_nick;
        this.notread_his_cricles = notread_his_cricles;
        this.notread_my_cricles = notread_my_cricles;
        this.friend_type = friend_type;

        // The album and distance arguments replace the "" defaults even when they are null.
        this.album1 = album1;
        this.album2 = album2;
        this.album3 = album3;
        this.distance = distance;
    }
}
