/*
 * Holds a state and msg pair plus a list of Data entries with user id, username, order id, minimum
 * and maximum integer price, creation time, picture, type, state and courier number.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GetRecycleOrderDetailInfo implements Serializable{
    public String state;
    public String msg;
    public ArrayList<Data> data;
    @SuppressWarnings("serial") public class Data implements Serializable{
        public int userid;
        public String username;
        public String orderid;
        public int minprice;
        public int maxprice;
        public Long createtime;
        public String orderpic;
        public int ordertype;
        /**
         * Hides the outer String state within Data.
         */
        public int state;
        public String couriernum;
    }
}
