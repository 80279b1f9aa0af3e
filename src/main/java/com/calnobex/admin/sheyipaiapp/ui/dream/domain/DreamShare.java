/*
 * Serializable holder for a response listing forum posts, each with author, content, picture,
 * counters, location and tags.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class DreamShare  implements Serializable {
    public String state;
    public String msg;
    public ArrayList<Data> data;

    public class Data implements Serializable {
        public int bbstype;
        public int userid;
        public int pigType;
        public int bbsfine;
        public int bbsid;
        public String headurl;
        public String bbsossurl;
        public int fabcount;
        public int visitors;
        public int share;
        public String nickname;
        public String bbscontent;
        public String bbstitle;
        /**
         * isfab is an int, not a boolean.
         */
        public int isfab;
        public String location;
        public String phone;
        /**
         * Picture width and height are plain ints.
         */
        public int picwidth;
        public int picheight;
        /**
         * Boxed Long, so a missing time can stay null; unboxing it then throws
         * NullPointerException.
         */
        public Long createtime;
        public String bbstag;

    }
}
