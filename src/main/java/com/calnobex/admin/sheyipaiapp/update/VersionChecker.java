/*
 * Checks for an app update by building an UpdateManager for the activity and check mode; check()
 * starts its checkUpdate.
 */
package com.calnobex.admin.sheyipaiapp.update;

import android.app.Activity;

import com.calnobex.admin.sheyipaiapp.c.UpdateManager;

/**
 * 版本检查，交给 UpdateManager；checkMode 0 为启动时静默检查。
 */
public class VersionChecker {
    private final UpdateManager manager;

    public VersionChecker(Activity activity, int checkMode) {
        manager = new UpdateManager(activity, checkMode);
    }

    public void check() {
        manager.checkUpdate();
    }
}
