/*
 * Holds a state and msg pair plus a list of Data media entries with mediaid, subhead, picture,
 * title, iscontent, link, an integer isbanner and creation time.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GetTv implements Serializable{

    public String state;
    public String msg;

    public ArrayList<Data> data;
    @SuppressWarnings("serial") public class Data implements Serializable{
        public int mediaid;
        public String subhead;
        public String mediapic;
        public String title;
        public String iscontent;
        public String hfiveurl;
        public int isbanner;
        public Long createtime;
    }
}
