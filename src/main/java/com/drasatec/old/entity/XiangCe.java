/*
 * Holds an id, month, day and year strings, a location string and a list of AlbumsVo as public
 * fields, with no behaviour of its own.
 */
package com.drasatec.old.entity;

import java.util.List;

public class XiangCe {
    public int id;

    /**
     * The date and location strings start empty rather than null when the no-argument constructor
     * is used; imglist has no default and stays null.
     */
    public String month="";

    public String day="";

    public String year="";

    public String current_location="";

    public List<AlbumsVo> imglist;
    
    public XiangCe(){
        
    }
    
    /**
     * Assigns the arguments as given, so passing null replaces the empty-string defaults.
     */
    public XiangCe(int id, String month, String day, String year,
            String current_location, List<AlbumsVo> imglist) {
        super();
        this.id = id;
        this.month = month;
        this.day = day;
        this.year = year;
        this.current_location = current_location;
        this.imglist = imglist;
    }
}
