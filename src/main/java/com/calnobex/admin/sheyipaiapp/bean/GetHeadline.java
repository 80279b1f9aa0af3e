/*
 * Holds a state and msg pair plus a list of Data headline entries with id, picture, text,
 * iscontent, integer color and type, link and a boxed Long creation time.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GetHeadline implements Serializable{
    public String state;
    public String msg;

    public ArrayList<Data> data;
    @SuppressWarnings("serial") public class Data implements Serializable{
        public int headlineid;
        public String headlinepic;
        public String headcontent;
        public String iscontent;
        public int color;
        public int type;
        public String hfiveurl;
        public Long createtime;

    }
}
