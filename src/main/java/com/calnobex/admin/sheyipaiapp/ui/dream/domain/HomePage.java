/*
 * Serializable holder for a response listing home-page entries, each with sort order, title,
 * picture, state and creation time.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class HomePage  implements Serializable{
  public String state;
  public String msg;
  public ArrayList<Data> data;

  public class Data implements Serializable{
    public int sort;
    public String title;
    public String iscontent;
    public int state;
    /**
     * A boxed Long that may be null; unboxing it then throws.
     */
    public Long createtime;
    public String homepagepic;
    public int dreamhomepageid;
  }
}
