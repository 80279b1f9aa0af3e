/*
 * Holder for a response listing payment records, each with a creation time, an amount and a pay
 * type.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Only the inner Data implements Serializable; the outer class does not.
 */
public class ResumeRecord {


    /**
     * msg : ok
     * state : 3
     * data : [{"createtime":1507702764000,"money":1,"paytype":1}]
     */

    public String msg;
    public String state;
    public ArrayList<Data> data;

    public class Data implements Serializable{

        public long createtime;
        /**
         * money is a float.
         */
        public float money;
        public int paytype;
    }
}
