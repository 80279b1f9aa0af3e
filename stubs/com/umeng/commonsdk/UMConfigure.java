// Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure). No Umeng service here: init does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
