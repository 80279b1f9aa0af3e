/*
 * Holds a state and msg pair plus a list of Data order records. Each record carries user, item,
 * price, payment, refund, courier, appraisal, address and company fields as public members, and
 * only couriercount and courierNum also get accessor pairs, which read and write those same fields
 * with no other logic.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GetOrderInfo implements Serializable{

    public String state;
    public String msg;

    public ArrayList<Data> data;
    @SuppressWarnings("serial") public class Data implements Serializable{
        public int userid;
        public String ordername;
        public String orderpic;
        public String orderid;
        /**
         * This int state hides the outer String state inside Data; use GetOrderInfo.this.state to
         * reach the outer one.
         */
        public int state;
        /**
         * Boxed Double and Long fields in this record may be null, so unboxing one into a
         * primitive throws NullPointerException when it is unset.
         */
        public Double totalprice;
        public String useraddress;
        public String username;
        public String phone;
        public Long paytime;
        public Long createtime;
        public int isrefund;
        public Long refundtime;
        public int refundstate;
        public int couriercount;

        public Long endtime;
        public int paytype;
        public int ispay;
        public int answer;
        public String answernote;
        public Long appraiseUserId;
        public int appraisaltype;
        public String fulladdress;
        public String companyname;
        public String companyphone;
        public String companyaddress;
        public int buynum;
        public String revieworderid;
        public String remark;
        public String appraiserPic;
        public String appraiserName;
        public int category;
        public String courierNum;

        public int getCouriercount() {
            return couriercount;
        }

        public void setCouriercount(int couriercount) {
            this.couriercount = couriercount;
        }

        public String getCourierNum() {
            return courierNum;
        }

        public void setCourierNum(String courierNum) {
            this.courierNum = courierNum;
        }
    }
}
