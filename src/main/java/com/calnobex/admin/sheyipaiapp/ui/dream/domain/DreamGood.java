/*
 * Serializable holder for a response listing dream goods, each with seller details, dream text,
 * amounts, prices, stock and win time.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class DreamGood  implements Serializable{

    public String state;
    public String msg;
    public ArrayList<Data> data;

    /**
     * As a non-static inner class, Data needs an enclosing DreamGood instance to exist.
     */
    public class Data  implements Serializable{

        public String goodsName;
        public String headUrl;
        public int totalAmount;
        public String nickName;
        public String picUrl;
        public String dreamWord;
        public int pigType;
        public int buyAmount;
        public int buyTotal;
        public long createTime;
        public int joinCount;
        public String hfiveUrl;
        public int maxPrice;

        /**
         * Prices here are int, whereas DreamGoods stores price and origPrice as float, so moving
         * values between the two needs an explicit conversion.
         */
        public int price;
        public int origPrice;

        public int recoverPrice;
        public boolean quickGoods;
        /**
         * goodstock and quickGoods match the same-named fields in AllRecord.Data.
         */
        public int goodstock;
        public long winTime;
    }

}
