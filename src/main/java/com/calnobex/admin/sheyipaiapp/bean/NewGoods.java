/*
 * Holds a state and msg pair plus a list of Data goods entries with id, name, a boxed Double
 * price, state, creation time, type, description, picture and an integer ismoren.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NewGoods implements Serializable{
    public String state;
    public String msg;
    public ArrayList<Data> data;

    public class Data implements Serializable {
        public int goodsid;
        public String goodsname;
        public Double price;
        /**
         * This int state hides the outer String state inside Data.
         */
        public int state;
        public Long createtime;
        public int goodstype;
        public String description;
        public String picurl;
        public int ismoren;

        public int getIsmoren() {
            return ismoren;
        }

        public void setIsmoren(int ismoren) {
            this.ismoren = ismoren;
        }
    }
}
