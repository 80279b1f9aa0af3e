/*
 * Holds a state and msg pair plus a list of Data entries with user id, username, order id, integer
 * max and min price, creation time, a Boolean ordertype, phone, picture, state and courier number.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RecycleNewOrderListInfo implements Serializable{
    public String state;
    public String msg;
    public ArrayList<Data> data;
    @SuppressWarnings("serial") public class Data implements Serializable{
        public int userid;
        public String username;
        public String orderid;
        public int maxprice;
        public int minprice;
        public Long createtime;
        public Boolean ordertype;
        public String phone;
        public String orderpic;
        public int state;
        public String couriernum;
    }
}
