/*
 * Serializable holder for a response made of a state, a message and a list of order records, each
 * carrying buyer, order, stock and win-time fields.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class AllRecord implements Serializable {
  public String state;
  public String msg;
  public ArrayList<Data> data;

  /**
   * Data is an inner, non-static class, so each instance is bound to an enclosing AllRecord and
   * can only be created through one.
   */
  public class Data implements Serializable{
    public String orderId;
    public int buyAmount;
    public int userId;
    public String nickName;
    public String payTime;
    public String orderName;
    public String orderPic;

    /**
     * The getter and setter reach the same public field, so code may read or write acceptGoods
     * either way.
     */
    public int getAcceptGoods() {
      return acceptGoods;
    }

    public void setAcceptGoods(int acceptGoods) {
      this.acceptGoods = acceptGoods;
    }

    public int acceptGoods;
    public int  totalAmount;
    public boolean quickGoods;
    public int goodstock;
    public int goodstate;
    public int goodsissueId;
    public long winTime;
  }
}
