// Stand-in for the JPush SDK entry point (cn.jpush.android.api.JPushInterface). No push server here:
// the alias is kept in the SharedPreferences file "jpush" and the callback comes on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class JPushInterface {
    /** 初始化推送（本地无推送服务，不做什么） */
    public static void init(Context context) {
    }

    /** 申请推送需要的权限（本地无需权限） */
    public static void requestPermission(Context context) {
    }

    /** 绑定别名；"" 为解除绑定。回调 code 0 = 成功 */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        // Always answers code 0 with no tags; the JPush SDK reports its server's result code.
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, Collections.emptySet()));
    }
}
