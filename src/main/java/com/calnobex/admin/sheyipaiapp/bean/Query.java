/*
 * Carries one integer, rel, and nothing else.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;

public class Query implements Serializable{
    public int rel;
}
