/*
 * Plain data holder pairing a display name with a code string; the XML handler fills one per
 * entry, and the picker screen reads both values.
 */
package com.calnobex.admin.sheyipaiapp.ui.recycle.wuliu;

public class Province {


    private String num;
    private String name;

    public Province() {
    }

    public Province(String name, String num) {
        this.name = name;
        this.num = num;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
