/*
 * Keeps one static Toast, so repeated messages replace the shown text instead of queueing new
 * toasts.
 */
package com.calnobex.admin.sheyipaiapp.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast = null;
    /**
     * 复用同一个Toast显示消息
     */
    public static void showToast(Context context, String message) {
        if (toast == null) {
            // The first caller's Context is kept for all later toasts, and the duration stays
            // short.
            toast = Toast.makeText(context,message,Toast.LENGTH_SHORT);
        }else{
            toast.setText(message);
        }
        toast.show();
    }

    /**
     * 取消吐司显示
     */
    public static void cancelToast(){
        if(toast != null){
            toast.cancel();
        }
    }
}
