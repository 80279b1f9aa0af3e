/*
 * Holder for a shipment-tracking response: a state, a message and a list of tracking steps.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Only the nested Data is Serializable; the outer Logistics is not.
 */
public class Logistics {

    public String msg;
    public String state;
    public ArrayList<Data> data;

    /**
     * Static nested, so Data can be built with no enclosing Logistics.
     */
    public static class Data implements Serializable {

        public String context; //接收状态
        public String time;  //接收时间
        public String ftime;//接收时间
        public String message; //物流信息
        public String state; //数据
        public String com;
        public String nu;

        /**
         * isFirst is a public field and is also reached through isFirst() and setFirst(), which
         * read and write the same value.
         */
        public boolean isFirst;  //所在的圆环图是否为中空状态

        public boolean isFirst() {
            return isFirst;
        }

        public void setFirst(boolean first) {
            isFirst = first;
        }
    }

}
