/*
 * Holds a state and msg pair plus a list of Data address entries, each with address id, user id,
 * username, phone and two address strings.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GetAddressInfo implements Serializable {

    public String state;
    public String msg;
    public ArrayList<Data> data;

    /**
     * The annotation only silences the missing serialVersionUID warning; the runtime still derives
     * one from the class shape, so adding or removing fields changes it.
     */
    @SuppressWarnings("serial") public class Data implements Serializable{
        public int addressid;
        public int userId;
        public String username;
        public String fulladdress;
        public String address;
        public String phone;
    }
}
