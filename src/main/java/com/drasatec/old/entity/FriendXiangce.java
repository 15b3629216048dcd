/*
 * Bundles a user's head photo, background image, signature, name and list of XiangCe entries; the
 * constructor keeps the very list reference it is given.
 */
package com.drasatec.old.entity;

import java.util.List;

public class FriendXiangce {

    public FriendXiangce(String headPhoto, String backgroundImg, String signature,String username,
                         List<XiangCe> albumsDate) {
        super();
        this.headPhoto = headPhoto;
        this.backgroundImg = backgroundImg;
        this.signature = signature;
        this.username = username;
        this.albumsDate = albumsDate; 
    }
    public FriendXiangce() {
    }
    
    public String headPhoto;//头像
    public String backgroundImg; //背景大图
    public String signature ; // 签名
    public String username ; // 用户名
    public List<XiangCe> albumsDate;
 
}
