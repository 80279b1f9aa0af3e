/*
 * Checks a server for a newer app version, shows an update prompt, downloads the package and hands
 * it to the system installer. checkUpdate posts a signed request, and its callback fills the
 * version fields, downloadUrl, mustUpdate and hasNewVersion. It then posts MSG_CHECK_UPDATE so
 * onCheckFinished runs through handler. Confirming the dialog starts the OkGo download; on success
 * the saved path goes into apkPath and MSG_INSTALL runs installApk. installApk opens the installer
 * only if the archive's package name and signature set match the running app.
 */
package com.calnobex.admin.sheyipaiapp.c;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.bean.Update;
import com.calnobex.admin.sheyipaiapp.framework.BroadcastConstants;
import com.calnobex.admin.sheyipaiapp.ui.own.SettingActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.LogUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.UpdateDialog;
import com.calnobex.admin.sheyipaiapp.widgets.UpdateProgressDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class UpdateManager {
    /**
     * Message codes read by handler's switch: one for a finished version check and one for a
     * downloaded package that is ready to install.
     */
    private static final int MSG_CHECK_UPDATE = 0;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_INSTALL = 2;
    private Activity activity;
    private String downloadUrl;
    private String versionName;
    private String versionTitle;
    private String versionDescription;
    /**
     * Set to false when the server flag is 0, and to true only when the flag is 1 and the server
     * version is newer.
     */
    private boolean mustUpdate;
    private UpdateProgressDialog progressDialog;
    private int checkMode;// 检查模式：0 自动检测，1 手动检测

    /**
     * The activity serves the whole check, download and install sequence: dialogs, toasts, package
     * lookups and the install intent all go through it.
     */
    public UpdateManager(Activity activity, int checkMode) {
        this.activity = activity;
        this.checkMode = checkMode;
    }

    public void checkUpdate() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("os", "1");
        RequestFactory.postWithSign(CalnoBexApplication.context, "https://api.example/app-web/app/personal/getAppVersion", map)
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Only HTTP 200 with a non-empty body is parsed; any other response ends here with
                // no handler message, so no dialog or toast appears.
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        Update update = GsonUtils.fromJson(response.body(), Update.class);
                        // state must be non-empty, not the text "null", and parse to 0; otherwise
                        // the server's msg is shown as a toast. A non-numeric state makes
                        // Integer.parseInt throw.
                        if (!TextUtils.isEmpty(update.state) && !"null".equalsIgnoreCase(update.state) && Integer.parseInt(update.state) == 0) {
                            // Only the first entry of update.data is read for every field below.
                            versionName = update.data.get(0).versionname;
                            // Compared part by part, e.g. 1.6 against installed 1.5.4 means an update.
                            if (compareVersion(versionName, SettingActivity.getVersionName(activity)) > 0) { //服务器端版本号>当前版本号
                                hasNewVersion = true;
                            } else {
                                hasNewVersion = false;
                            }
                            downloadUrl = update.data.get(0).link;
                            versionTitle = update.data.get(0).title;
                            versionDescription = update.data.get(0).versiondes;
                            if (update.data.get(0).mustupdate == 0) {//非强制升级
                                mustUpdate = false;
                            } else if (update.data.get(0).mustupdate == 1 && compareVersion(versionName, SettingActivity.getVersionName(activity)) > 0) { //强制升级
                                mustUpdate = true;
                            }
                            // handler is created with this object, so onCheckFinished runs on that
                            // object's thread rather than inside the network callback.
                            handler.sendEmptyMessage(MSG_CHECK_UPDATE);
                        } else
                            ToastUtils.showToast(CalnoBexApplication.context, update.msg);
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });

    }

    /**
     * Written by checkUpdate before MSG_CHECK_UPDATE is sent, then read by onCheckFinished.
     */
    private boolean hasNewVersion;// 是否有新版本

    /**
     * 按点分开逐段比较版本号，缺的段按 0 算：正数表示 a 比 b 新
     */
    private static int compareVersion(String a, String b) {
        // Worked case: "1.10" against "1.9" compares 1 with 1, then 10 with 9, so the result is
        // positive. A plain string comparison would rank "1.10" lower. A non-numeric part makes
        // parseInt throw NumberFormatException.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // When one version has fewer parts, its index runs past its array and 0 stands in. So
            // "1.0" against "1" gives 0 and no loop step returns.
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private void onCheckFinished() {
        if (hasNewVersion) {
            // On API 23 and later the dialog appears only if storage write permission is already
            // granted; this method never requests it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showUpdateDialog();
                }
            } else {
                showUpdateDialog();
            }
        } else {
            // 无新版本，判断是否为手动检测查看当前版本
            if (checkMode == 0) {
                // 自动检测时不提示
            } else if (checkMode == 1) {
                ToastUtils.showToast(activity, "当前版本：" + SettingActivity.getVersionName(activity));
            }
        }
    }

    private void showUpdateDialog() {
        final UpdateDialog dialog = new UpdateDialog(activity);
        dialog.setUpdateTitle(versionTitle);
        dialog.setUpdateDesc(versionDescription);
        // With force update on, the dialog receives the flag. onCancel below only dismisses, so
        // the confirm path is the one that downloads.
        dialog.setForceUpdate(mustUpdate);
        dialog.setUpdateSize("更新版本：" + versionName);
        dialog.show();
        dialog.setListener(new UpdateDialog.UpdateDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                showDownloadDialog();
                // On a forced update, confirming also logs the user out once the download has
                // started.
                if (mustUpdate) {
                    logout();
                }
            }
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 退出
     */
    public void logout() {
        // Does nothing unless the stored isLogin flag is true. It clears the push alias with an
        // empty string, wipes all preferences, runs the shared logout handling and broadcasts
        // EXIT_ACTION.
        if (PrefsUtils.getBoolean(CalnoBexApplication.context, "isLogin", false)) {
            JPushInterface.setAlias(activity, "", new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {

                }
            });
            // Clearing preferences also removes isLogin, so a second logout call returns without
            // acting.
            PrefsUtils.clear(CalnoBexApplication.context);
            CommonUtils.handleLogout(activity);
            activity.sendBroadcast(new Intent(BroadcastConstants.EXIT_ACTION));
        }
    }

    private void showDownloadDialog() {
        // A new progress dialog is created for each download; downloadApk's callbacks update and
        // dismiss this field.
        progressDialog = new UpdateProgressDialog(activity);
        progressDialog.show();
        downloadApk();
    }

    private String apkPath;

    private void downloadApk() {
        // The request is tagged with this object, which lets OkGo cancel it by tag. The file is
        // saved as the prefix plus versionName plus ".apk", so version 1.6 gives the prefix
        // followed by "1.6.apk".
        OkGo.<File>get(downloadUrl)
                .tag(this)
                .execute(new FileCallback("示例应用" + versionName + ".apk") {
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        LogUtils.logError("test", "正在下载中");
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        LogUtils.logError("test", "下载完成" + response.body());
                        // Stored in a field because handler's MSG_INSTALL case passes apkPath to
                        // installApk, so it must be set before the message is sent.
                        apkPath = response.body().toString();
                        // Install is triggered once the file is saved, posted through handler.
                        progressDialog.dismiss();
                        handler.sendEmptyMessage(MSG_INSTALL);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        LogUtils.logError("test", "下载出错message=" + response.message() + "----code=" + response.code() + "----body=" + response.body());
                        ToastUtils.showToast(activity, "下载错误,请重新尝试!");
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        // fraction runs from 0 to 1 and is scaled to a whole percent, so 0.437
                        // becomes 43.
                        progressDialog.setDownloadProgress((int) (progress.fraction * 100));
                    }
                });
    }

    private void installApk(final String apkPath) {
        File apkFile = new File(apkPath);
        // The downloaded file must still exist at the saved path before any checks are made.
        if (!apkFile.exists()) {
            ToastUtils.showToast(activity, "下载错误,请重新尝试!");
            return;
        }
        // A package that fails the signature check is deleted, so it is not left on storage.
        if (!isSignedLikeThisApp(apkPath)) {
            apkFile.delete();
            ToastUtils.showToast(activity, "下载错误,请重新尝试!");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Launched as a new task so the installer runs apart from the activity stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    /**
     * Returns true only when the archive can be parsed, carries at least one signature, has this
     * app's package name, and has the same signature set as the installed app. Any lookup failure
     * gives false.
     */
    private boolean isSignedLikeThisApp(String path) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !activity.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null) {
                return false;
            }
            // Sets make the comparison ignore order and duplicates, so both sides must hold
            // exactly the same distinct signatures.
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Routes both messages back to the thread that built this object, so the dialog and install
     * steps run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_UPDATE:
                    onCheckFinished();
                    break;
                case MSG_INSTALL:
                    installApk(apkPath);
                    break;
            }
        }
    };

}
