/*
 * Serializable holder for a response carrying a list of register and investment-amount totals.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class Information  implements Serializable {
  public String state;
  public String msg;
  public ArrayList<Data> data;

  public class Data implements Serializable {
    public int register;
    public int investmentAmount;

  }
}
