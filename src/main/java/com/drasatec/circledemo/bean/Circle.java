/*
 * Feed-entry bean that CirclePresenter fills with fastjson from the circle-list reply. It holds
 * the author's nick, photo and account, the text, the link, the counters, the location and the
 * time, plus image and comment lists. Six of the seven strings start as "", so keys missing from
 * the JSON leave empty text, but head_photo and both lists stay null until set. The all-argument
 * constructor assigns each value as given, so passing null replaces those defaults. Unlike the
 * other beans it is not Serializable.
 */
package com.drasatec.circledemo.bean;

import java.util.List;

public class Circle {
    public int id;
    public String friend_nick = "";
    public String head_photo;
    public String openfireaccount = "";
    public String content = "";
    public String article_link = "";
    public int content_type = 0;
    public int commentcount = 0;
    public int praisecount = 0;
    public int type = 0;
    public String current_location = "";
    public String create_time = "";
    public List<Friend_circles_img> imglist;
    public List<Friend_circles_commentVo> commentList;

    public Circle() {
    }

    public Circle(int id, String friend_nick, String head_photo, String openfireaccount, String content,
                  String article_link, int content_type, int commentcount, int praisecount, int type, String current_location, String create_time, List<Friend_circles_img> imglist, List<Friend_circles_commentVo> commentList) {
        this.id = id;
        this.friend_nick = friend_nick;
        this.head_photo = head_photo;
        this.openfireaccount = openfireaccount;
        this.content = content;
        this.article_link = article_link;
        this.content_type = content_type;
        this.commentcount = commentcount;
        this.praisecount = praisecount;
        this.type = type;
        this.current_location = current_location;
        this.create_time = create_time;
        this.imglist = imglist;
        this.commentList = commentList;
    }
}
