/*
 * Holds a state and msg pair plus a list of Data payment options, each with paytype, payname,
 * paypic, payid and an integer isMoren exposed through a plain getter and setter.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PayType implements Serializable{
    public String state;
    public String msg;

    public ArrayList<Data> data;
    @SuppressWarnings("serial") public class Data implements Serializable{
        public int paytype;
        public String payname;
        public String paypic;
        public int payid;
        public int isMoren;

        public int getIsMoren() {
            return isMoren;
        }

        public void setIsMoren(int isMoren) {
            this.isMoren = isMoren;
        }
    }
}
