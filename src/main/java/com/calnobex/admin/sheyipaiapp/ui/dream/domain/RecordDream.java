/*
 * Serializable holder for a response listing winning records, each with phone, goods issue id,
 * goods name and win time.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordDream  implements Serializable {
  public String state;
  public String msg;
  public ArrayList<Data> data;

  public class Data implements Serializable {
    public String phone;
    public int goodsissueId;
    public String goodsName;
    public long winTime;

  }
}
