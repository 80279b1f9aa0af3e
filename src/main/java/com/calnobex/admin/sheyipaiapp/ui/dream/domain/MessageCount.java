/*
 * Holder for a response whose list carries message counts.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageCount {
    public String msg;
    public String state;
    public ArrayList<Data> data;

    /**
     * Static nested, so Data needs no enclosing MessageCount.
     */
    public static class Data implements Serializable {
        public  int messageCount;
    }

}
