/*
 * Holds a state and msg pair with a list of Long values as its data.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Getcode implements Serializable{
    public String state;
    public String msg;

    public ArrayList<Long> data;
}
