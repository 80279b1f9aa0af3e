/*
 * Holds only a list of Data entries, each with noPre, comCode, noCount, startTime and id; unlike
 * the other classes here it has no state or msg fields.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WuLiuCompany implements Serializable {

    public ArrayList<Data> data;

    public class Data implements  Serializable{
        public String noPre;
        public String comCode;
        public int noCount;
        public String startTime;
        public String id;

    }
}
