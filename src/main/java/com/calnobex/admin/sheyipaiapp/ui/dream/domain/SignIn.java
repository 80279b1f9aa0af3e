/*
 * Serializable holder for a response whose data is a plain list of integers.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class SignIn implements Serializable{

    public String msg;

    public String state;

    /**
     * Elements are boxed Integers, so a null element throws when unboxed.
     */
    public ArrayList<Integer> data;
}
