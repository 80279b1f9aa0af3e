/*
 * Holds a state and msg pair plus a list of Data entries, each an integer service value with a
 * phone string.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GetRecycleManagerInfo implements Serializable{
    public String state;
    public String msg;

    public ArrayList<Data> data;
    @SuppressWarnings("serial") public class Data implements Serializable{
        public int service;
        public String phone;
    }
}
