/*
 * Holds a state and msg pair plus a list of Data entries with detailid, title, iscontent, link and
 * creation time.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GetDetailInfo implements Serializable{
    public String state;
    public String msg;
    public ArrayList<Data> data;
    @SuppressWarnings("serial") public class Data implements Serializable{
       public int detailid;
       public String title;
       public String iscontent;
       public String hfiveurl;
       /**
        * A boxed Long, so it stays null when unset instead of defaulting to 0.
        */
       public Long createtime;
    }
}
