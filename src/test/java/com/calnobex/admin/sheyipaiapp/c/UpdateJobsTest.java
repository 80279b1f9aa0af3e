/*
 * Tests the update flow of the two appraisal home screens. The version check opens an
 * UpdateDialog, and its update button downloads the APK into the public Downloads directory. The
 * install intent follows only when the archive's package and signature match the app. A forced
 * update from IdentifyActivity logs the user out instead, and no dialog appears without storage
 * permission. Each test starts with storage granted and the screens' static shown flags reset.
 */
package com.calnobex.admin.sheyipaiapp.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.calnobex.admin.sheyipaiapp.AppTest;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.identify.IdentifyActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.IdentifyActivity2;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.widgets.UpdateDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** Version check on the appraisal home, the update dialog, the APK download and the install intent. */
public class UpdateJobsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The path the download is expected to save to; the tests check whether it exists and how long
     * it is.
     */
    private final File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "示例应用1.5.5.apk");

    @Before
    public void storageGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Static flags survive between tests in the same process, so they are cleared before each
        // test.
        IdentifyActivity2.hasShownNotice = false;
        IdentifyActivity.hasShownStartDialog = false;
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() {
        // the platform reads the downloaded archive as this app, signed alike
        Signature signer = new Signature("0a0b0c");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signer};
        // The package manager is given package info for the APK path, so reading the archive
        // yields this app's package name and signer.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        // Gives the installed app the same signer, so the two signatures match.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signer};

        Activity home = Robolectric.buildActivity(IdentifyActivity2.class).setup().get();
        UpdateDialog dialog = updateDialog();
        String shown = texts(dialog.getWindow().getDecorView());
        // The dialog's content comes from the seeded latest version: its number and release notes.
        assertTrue(shown, shown.contains("发现新版本") && shown.contains("更新版本：1.5.5") && shown.contains("1.优化鉴定流程"));
        dialog.findViewById(R.id.btn_update_now).performClick();

        // Waits until the download has finished and an activity has been started.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
        assertTrue(apk.length() > 0);
        // The last dialog shown must read 100% progress at the end.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("下载进度 100%"));
    }

    @Test
    public void anArchiveNotSignedLikeTheAppIsDeletedNotInstalled() {
        // No archive info is registered here, so the test expects an error toast, the file deleted
        // and no activity started.
        Activity home = Robolectric.buildActivity(IdentifyActivity2.class).setup().get();
        updateDialog().findViewById(R.id.btn_update_now).performClick();
        waitFor(() -> "下载错误,请重新尝试!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apk.exists());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateFromTheOtherHomeLogsOut() throws ReflectiveOperationException {
        // Edits the server's seed before any request, so the last version entry becomes a forced
        // update.
        JsonArray versions = seed().getAsJsonArray("versions");
        ((JsonObject) versions.get(versions.size() - 1)).addProperty("mustupdate", 1);
        ((JsonObject) versions.get(versions.size() - 1)).addProperty("versionname", "1.6"); // newer than 1.5.4
        login();
        // Built after login, unlike the other tests.
        Robolectric.buildActivity(IdentifyActivity.class).setup();
        UpdateDialog dialog = updateDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("更新版本：1.6"));
        // A forced update hides the close button, so the dialog can't be dismissed.
        assertFalse(dialog.findViewById(R.id.iv_update_close).isShown());
        dialog.findViewById(R.id.btn_update_now).performClick();
        // Clicking logs out instead of downloading: the login flag and token are cleared and an
        // exit broadcast is sent.
        assertFalse(PrefsUtils.getBoolean(app, "isLogin", false));
        assertEquals("", PrefsUtils.getString(app, "token", ""));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "exit".equals(i.getAction())));
    }

    @Test
    public void noDialogWithoutStoragePermission() {
        // Denied after the @Before grant, so this test runs without the permission.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(IdentifyActivity2.class).setup();
        // Settles, waits half a second of real time for any delayed step, then settles again, so a
        // late dialog would still be caught.
        waitFor(() -> true);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        waitFor(() -> true);
        // The latest dialog may be of another kind; only an UpdateDialog fails the test.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    private static UpdateDialog updateDialog() {
        // Waits until the version request has been answered and the dialog has opened.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    /** The stand-in's seed data, as back-office staff would edit it. */
    private JsonObject seed() throws ReflectiveOperationException {
        // Reaches the private field seed of the private field store by reflection. The object
        // returned is the one the server holds, so edits to it change later responses.
        Field store = api.getClass().getDeclaredField("store");
        store.setAccessible(true);
        Object s = store.get(api);
        Field seed = s.getClass().getDeclaredField("seed");
        seed.setAccessible(true);
        return (JsonObject) seed.get(s);
    }
}
