/*
 * Holder for a response listing pig levels, each with an id, a name, a description and a cost.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class PigList {
    /**
     * msg : ok
     * state : 3
     * data : [{"pigcost":0,"pigdesc":"小牧童","pigname":"7","pigid":1},{"pigcost":0,"pigdesc":"农夫","pigname":"8","pigid":2},{"pigcost":0,"pigdesc":"资本家","pigname":"9","pigid":3},{"pigcost":0,"pigdesc":"世袭制帝王","pigname":"10","pigid":4},{"pigcost":0,"pigdesc":"终身制帝王","pigname":"J","pigid":5},{"pigcost":0,"pigdesc":"接班人","pigname":"Q","pigid":6},{"pigcost":0,"pigdesc":"小皇帝","pigname":"K","pigid":7},{"pigcost":0,"pigdesc":"皇帝","pigname":"A","pigid":8},{"pigcost":0,"pigdesc":"猪王","pigname":"","pigid":9}]
     */

    public String msg;
    public String state;
    public ArrayList<Data> data;

    /**
     * Non-static inner class, so each Data needs an enclosing PigList.
     */
    public class Data implements Serializable{
        /**
         * pigcost : 0
         * pigdesc : 小牧童
         * pigname : 7
         * pigid : 1
         */

        public int pigcost;
        public String pigdesc;
        /**
         * A String, so letter names fit and an empty name is valid.
         */
        public String pigname;
        public int pigid;
    }

}
