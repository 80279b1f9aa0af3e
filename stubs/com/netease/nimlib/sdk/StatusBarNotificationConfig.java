// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.StatusBarNotificationConfig (plain data).
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public boolean notificationFolded;
    public int notificationColor;
    public int notificationSmallIconId;
    public int ledARGB;
    public int ledOnMs;
    public int ledOffMs;
}
