/*
 * Holds one news-detail entry as plain public fields; the strings start as empty text and both
 * type codes start at 0, so a default-built instance holds no null text.
 */
package com.drasatec.old.entity;

public class AlbumsVo {
    /**
     * 资讯详情数据
     */
    public int id;       // 主键ID
    public String content= "";        // 内容正文
    public String article_link= "";   // 内容文章链接
    public int content_type= 0; // 类型
    public int type= 0;
    public String img_s= "";

    public AlbumsVo() {}

    public AlbumsVo(int id, String content, String article_link, int content_type, int type, String img_s) {
        super();
        this.id = id;
        this.content = content;
        this.article_link = article_link;
        this.content_type = content_type;
        this.type = type;
        this.img_s = img_s;
    }
}
