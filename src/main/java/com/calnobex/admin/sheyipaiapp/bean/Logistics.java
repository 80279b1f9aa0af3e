/*
 * Holds msg and state plus a list of Data entries with nu, ftime, com, context, time, message, a
 * per-entry state and an isFirst flag.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Logistics {
    public String msg;
    public String state;
    public ArrayList<Data> data;
    public class Data implements Serializable{
        public String nu;
        public String ftime;
        public String com;
        public String context;
        public String time;
        public String message;

        /**
         * isFirst() with setFirst() forms the JavaBeans boolean property first over the public
         * isFirst field, which code can also set directly.
         */
        public boolean isFirst() {
            return isFirst;
        }

        public void setFirst(boolean first) {
            isFirst = first;
        }

        public boolean isFirst;
        public String state;
    }
}
