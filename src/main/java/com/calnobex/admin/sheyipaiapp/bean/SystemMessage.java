/*
 * Holds a state and msg pair plus a list of Data message entries with order picture, order id,
 * user id, order type and state, description, creation time and a Boolean TYPE.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SystemMessage implements Serializable{
    public String state;
    public String msg;
    public ArrayList<Data> data;
    @SuppressWarnings("serial") public class Data implements Serializable{
        public String orderpic;
        public String orderid;
        public int userid;
        public int ordertype;
        public int orderstate;
        public String description;
        public Long createtime;
        public Boolean TYPE;
    }
}
