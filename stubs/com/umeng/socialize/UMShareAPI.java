// Stand-in for Umeng share's com.umeng.socialize.UMShareAPI. No platform app answers, so there is no result to handle.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** 转交平台应用返回的结果（这里没有） */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
