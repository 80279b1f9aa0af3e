/*
 * Holds a state and msg pair plus a list of Data entries with userid, nickname,
 * personalinformation, integralnum, a float balance, sex, service, admin, phone, age, levelname
 * and headurl.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfo implements Serializable{
    public String state;
    public String msg;
    public ArrayList<Data> data;
    @SuppressWarnings("serial") public class Data implements Serializable{
        public long userid;
        public String nickname;
        public String personalinformation;
        public int integralnum;
        public float balance;
        public int sex;
        public int service;
        public int admin;
        public String phone;
        public int age;
        public String levelname;
        public String headurl;
    }
}
