/*
 * Holds a state and msg pair plus a list of Data records with price fields, picture, a Boolean
 * ordertype, state, courier and company details, creation time, user id, username and writephone.
 * Four of the fields also have accessor pairs that read and write them directly.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GetRecycleOrderInfo implements Serializable{

    public String state;
    public String msg;
    public ArrayList<Data> data;
    @SuppressWarnings("serial") public class Data implements Serializable{
        public String orderid;
        public int downprice;
        public String orderpic;
        /**
         * Boxed Boolean: besides true and false it can be null, and testing it in an if while null
         * throws NullPointerException.
         */
        public Boolean ordertype;
        public int state;
        public String couriernum;
        public String companyname;
        public String companyphone;
        public String companyaddress;
        public int maxprice;
        public int minprice;

        public Long createtime;

        public int userid;

        public String expressCompany;

        /**
         * Reads and writes expressCompany; the accessor names use a lower-case c, so bean
         * introspection reports a property named expresscompany.
         */
        public String getExpresscompany() {
            return expressCompany;
        }

        public void setExpresscompany(String expresscompany) {
            this.expressCompany = expresscompany;
        }

        public String getCouriernum() {
            return couriernum;
        }

        public void setCouriernum(String couriernum) {
            this.couriernum = couriernum;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getWritephone() {
            return writephone;
        }

        public void setWritephone(String writephone) {
            this.writephone = writephone;
        }

        public String username;
        public String writephone;






    }
}
