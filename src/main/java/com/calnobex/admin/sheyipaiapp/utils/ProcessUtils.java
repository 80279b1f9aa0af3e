/*
 * Finds the name of the current process by matching its pid in the running process list, polling
 * until a match appears.
 */
package com.calnobex.admin.sheyipaiapp.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class ProcessUtils {
    public static final String getProcessName(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        String processName = null;

        // Retries every 100 ms with no limit, so the call blocks until a non-empty name is found
        // and never returns null; an interrupt is printed and the loop goes on.
        while (true) {
            final List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;

                    break;
                }
            }

            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }

            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

}
