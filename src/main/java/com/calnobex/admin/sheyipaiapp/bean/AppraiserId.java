/*
 * Holds a state and msg pair plus a list of Data records, each pairing an integer appraiseUserId
 * with a picture and a name.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AppraiserId {
    public String state;
    public String msg;

    public class Data implements Serializable{
        public int appraiseUserId;

        public String appraiserPic;
        public String appraiserName;
    }


    public ArrayList<Data> data;
}
