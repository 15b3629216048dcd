/*
 * Image record attached to a circle through Circle.imglist, holding ids, two image URL strings and
 * timestamps kept as strings. It declares no defaults, so unset fields stay null or zero.
 */
package com.drasatec.circledemo.bean;

import java.io.Serializable;

public class Friend_circles_img implements Serializable{
	public int id;
	public int cricles_id;
	public int weuser_id;
	public String img_url;
	public String bigimg_url;
	public String create_time;
	public String update_time;
	public Friend_circles_img(int id, int cricles_id, int weuser_id,
			String img_url, String bigimg_url, String create_time,
			String update_time) {
		this.id = id;
		this.cricles_id = cricles_id;
		this.weuser_id = weuser_id;
		this.img_url = img_url;
		this.bigimg_url = bigimg_url;
		this.create_time = create_time;
		this.update_time = update_time;
	}
	public Friend_circles_img() {
	}
	
}
