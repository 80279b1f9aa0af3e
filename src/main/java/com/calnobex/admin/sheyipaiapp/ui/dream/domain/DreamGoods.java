/*
 * Serializable holder for a response listing goods, each with name, picture, float prices,
 * participation counts, a completion percentage and an issue id.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class DreamGoods implements Serializable {

    public String state;
    public String msg;
    public ArrayList<Data> data;

    public class Data implements Serializable{

        public long createTime;
        public String goodsName;
        public String picUrl; //商品图片;
        public float price;
        public float origPrice;
        public int joinCount; //参与人数;
        public int totalAmount; //参与金额;
        /**
         * Held as a double, unlike the int amounts beside it.
         */
        public double buyAmountPercent;
        public long winTime;
        public int goodsissueId;
        public String hfiveUrl;
        public int goodstock;

        /**
         * goodstate and goodsissueId share names with fields in AllRecord.Data.
         */
        public int goodstate;

    }

}
