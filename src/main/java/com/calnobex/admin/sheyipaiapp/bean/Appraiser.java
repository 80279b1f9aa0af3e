/*
 * Holds a state and msg pair plus a list of Data records, each giving one appraiser's price, user
 * and order ids, level, category, online status, description, picture, rating and creation time as
 * public fields.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Appraiser {
    public String state;
    public String msg;

    /**
     * Data is an inner, not static, class, so building one in code needs an Appraiser instance, as
     * in outer.new Data().
     */
    public class Data implements Serializable{
        public double appraiserPrice;
        public long userId;
        public String orderId;
        public String orderName;
        public int appraiserLevel;
        public int category;
        public int onlineStatus;
        public String appraiserDes;
        public String appraiserPic;
        public int appraiserSpecies;
        public String appraiserType;
        public String qualificationType;
        public double serviceStar;
        public String appraiserName;
        public String createTime;
    }
    public ArrayList<Data> data;
}
