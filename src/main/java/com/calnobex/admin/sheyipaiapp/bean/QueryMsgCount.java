/*
 * Holds a state and msg pair plus a list of Data entries, each with two integer counts, checkup
 * and recover.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryMsgCount implements Serializable{
    public String state;
    public String msg;
    public ArrayList<Data> data;

    public class Data implements Serializable {
        public int checkup;
        public int recover;
    }
}
