/*
 * Holds one message entry as public fields: text fields default to empty, type defaults to 0, and
 * create_time and the three comment fields start as null.
 */
package com.drasatec.old.entity;

public class MessageList {
    public int id;
    public String content= "";
    public int type= 0;         // 类型
    public String imgurl= "";
    public String create_time;
    public String orderMainNo= "";
    /**
     * Unlike type, comment_type_Id is a boxed Integer, so it can be null when the constructor
     * receives null, and unboxing it would then throw.
     */
    public Integer comment_type_Id= 0;
    public String comment_userName;
    public String comment_headPhoto;
    public String circle_content;
    
    public MessageList() {
    }

    public MessageList(int id, String content,int type, String imgurl, String create_time, String orderMainNo, Integer comment_type_Id,String comment_userName,String comment_headPhoto,String circle_content) {
        super();
        this.id = id;
        this.content = content;
        this.type = type;
        this.imgurl = imgurl;
        this.create_time = create_time;
        this.orderMainNo = orderMainNo;
        this.comment_type_Id = comment_type_Id;
        this.comment_userName = comment_userName;
        this.comment_headPhoto = comment_headPhoto;
        this.circle_content = circle_content;

    }
}
