/*
 * Holds a state and msg pair plus a list of Data entries of six string fields, noncestr,
 * partnerid, timestamp, appid, prepayid and sign. Both classes share one reflective toString
 * scheme that prints each public field as name=value.
 */
package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

public class WeixinConfig implements Serializable {

    public String state;
    public String msg;
    public List<Data> data;

    @SuppressWarnings("serial")
    public class Data implements Serializable {
        public String noncestr;
        public String partnerid;
        public String timestamp;
        public String appid;
        public String prepayid;
        public String sign;

        public String toString() {
            String ret = "";
            // getFields returns the runtime class's public fields, inherited ones included, in no
            // guaranteed order, so the printed order can vary.
            Field[] field = getClass().getFields();
            for (Field fie : getClass().getFields()) {
                try {
                    // A field whose read throws is skipped silently; a null value prints as null
                    // through string concatenation.
                    ret += fie.getName() + "=" + fie.get(this) + "\n,";
                } catch (Exception e) {

                }

            }

            // Strips only the trailing comma and keeps the last newline; the length check avoids
            // substring(0, -1) when there are no fields. With noncestr=a and sign=b only, ret
            // becomes noncestr=a\n,sign=b\n, and the result is Data[noncestr=a\n,sign=b\n].
            ret = getClass().getSimpleName() + "[" + (field.length == 0 ?
                    ret :
                    ret.substring(0, ret.length() - 1)) + "]";
            return ret;
        };

    }

    public String toString() {
        String ret = "";
        Field[] field = getClass().getFields();
        for (Field fie : getClass().getFields()) {
            try {
                ret += fie.getName() + "=" + fie.get(this) + "\n,";
            } catch (Exception e) {

            }

        }

        // The same scheme for the outer object; the data value comes from the list's own toString,
        // which for JDK lists calls Data.toString on each element.
        ret = getClass().getSimpleName() + "[" + (field.length == 0 ?
                ret :
                ret.substring(0, ret.length() - 1)) + "]";
        return ret;
    };
}
