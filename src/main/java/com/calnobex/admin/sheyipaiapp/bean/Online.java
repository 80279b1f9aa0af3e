package com.calnobex.admin.sheyipaiapp.bean;

import java.io.Serializable;

/**
 * 在线鉴定下单时经 Intent 传给支付页的数据，只作整体传递。
 */
public class Online implements Serializable {
}
