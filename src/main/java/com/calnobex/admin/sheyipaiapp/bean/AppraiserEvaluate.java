/*
 * Holds a state and msg pair plus a list of Data evaluation records with record number, star
 * rating, tag, text, order id, headUrl, nickName, phone, ids, creation time and an anonymous flag.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AppraiserEvaluate {
    public String state;
    public String msg;

    public class Data implements Serializable{
        public int recordNumber;

        public int serviceStar;
        public String evaluationTag;
        public String evaluation;
        public String orderId;
        public String headUrl;
        public String nickName;
        public String phone;
        public long evaluateId;
        public long userId;
        /**
         * A primitive long, so it reads 0 when never assigned, unlike the String createTime in
         * Appraiser.
         */
        public long createTime;
        public boolean anonymous;
    }

    public ArrayList<Data> data;
}
