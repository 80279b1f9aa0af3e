/*
 * Holder for a response listing the user's balance details.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class UserBalance {

  /**
   * msg : ok
   * state : 3
   * data : [{"paypassword":0,"balance":"100.00","balancestate":0}]
   */

  public String msg;
  public String state;
  public ArrayList<Data> data;

  public class Data implements Serializable {
    /**
     * paypassword : 0
     * balance : 100.00
     * balancestate : 0
     */

    public int paypassword;
    public double balance;
    public int balancestate;
    /**
     * pigType and loseTime are absent from the sample above, so a response may not include them.
     */
    public int pigType;
    public long loseTime;
  }
}
