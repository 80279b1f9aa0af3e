/*
 * Holds a state and msg pair plus a list of Data order summaries: picture, name, user and order
 * ids, an int state, a Double total, creation, pay and end times, appraisal type, appraiser
 * picture, id and name, and nickName, headUrl and phone.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderShow {
    public String state;
    public String msg;

    public class Data implements Serializable{
        public String orderpic;
        public String ordername;
        public int userid;
        public String orderid;
        public int state;
        public Double totalprice;
        public Long createtime;
        public Long paytime;
        public Long endtime;

        public int appraisaltype;

        public String appraiserPic;
        public String nickName;
        public String headUrl;
        public int appraiserId;
        public String appraiserName;
        public String phone;
    }
    public ArrayList<Data> data;
}
