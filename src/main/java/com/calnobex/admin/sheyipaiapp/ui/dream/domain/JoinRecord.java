/*
 * Serializable holder for a response listing join records, each with buyer, amount, pay type and
 * dream text.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class JoinRecord implements Serializable {
  public String state;
  public String msg;
  public ArrayList<Data> data;

  public class Data implements Serializable{
    public int buyAmount;
    public int userId;
    public String nickName;
    /**
     * payTime is a String here, while several other records hold their times as long.
     */
    public String payTime;
    public String headUrl;
    public String dreamWord;
    public int payType;

    public int pigType;
  }
}
