/*
 * Holds a state and msg pair plus a list of Data news items with id, type, link, title, content
 * and creation time.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Dynamic {
    public String state;
    public String msg;

    public class Data implements Serializable{
        public Long createtime;
        public int newsid;
        public int newstype;
        public String hfiveurl;
        public String title;
        public String content;
        /**
         * Inside Data this boolean hides the outer String state; reach the outer one as
         * Dynamic.this.state.
         */
        public boolean state;
    }


    public ArrayList<Data> data;
}
