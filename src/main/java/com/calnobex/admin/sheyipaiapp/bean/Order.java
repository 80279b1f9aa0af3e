/*
 * Holds state and msg with a List of strings, typed by the interface, as its data.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable{
    public String state;
    public String msg;
    public List<String> data;
}
