/*
 * Holds a state and msg pair with a plain list of strings as its data.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OnlineOrder implements Serializable {
    public String state;
    public String msg;
    public ArrayList<String> data;


}
