/*
 * Holds a state and msg pair plus a list of Data entries describing a version: hasnew and
 * mustupdate integers, link, title, versionname, versionid, phonetype, versiondes and creation
 * time.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Update implements Serializable{
    public String state;
    public String msg;

    public ArrayList<Data> data;


    @SuppressWarnings("serial") public class Data implements Serializable{
        public int hasnew;
        public String link;
        public Long createtime;
        public String title;
        public int mustupdate;
        public String versionname;
        public int versionid;
        public int phonetype;
        public String versiondes;
    }
}
