/*
 * Serializable holder for a response listing dream messages, each tied to a user and a goods
 * issue.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class DreamMessage  implements Serializable {
    public String state;
    public String msg;
    public ArrayList<Data> data;

    public class Data  implements Serializable {
       public int userid;
       public int dreamessageid;
        public int goodsissueid;
        public String messagecontent;
        /**
         * createtime and state are boxed, so they may be null; unboxing a null into a long or
         * boolean throws NullPointerException.
         */
        public Long createtime;
        public Boolean state;

    }
}
