/*
 * Holder for a response listing purchase entries, each with pay time, nickname, order name and
 * user id.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class SlidingInfo {
  public String state;
  public String msg;
  public ArrayList<Data> data;

  public class Data implements Serializable {
    public String payTime;
    public String nickName;
    public String orderName;
    public int userId;

  }
}
