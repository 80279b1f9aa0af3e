/*
 * Robolectric tests that drive the account screens by taps and typed text against the server at
 * api.baseUrl(), then check what each flow left behind: shared preferences, screen text, NIMClient
 * status, the jpush alias and the server's own answers. Each test sends System.out through a
 * buffer, so lines the run prints, such as the "SMS code for …" line and the "feedback {…}" body,
 * can be read back. The next helper builds the screen a tap started from its real intent, and
 * pickImages does the same for the image picker before handing its result back. The call helper
 * posts form data straight to the server, so a test can confirm a change from the server's side as
 * well as from the app's side.
 */
package com.calnobex.admin.sheyipaiapp.ui.own;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.AppTest;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.identify.IdentifyActivity2;
import com.calnobex.admin.sheyipaiapp.utils.EncryptUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Account jobs: log in, register / recover, the Own tab, profile, settings, feedback, about. */
public class AccountJobsTest extends AppTest {
    /**
     * Collects every byte written to System.out while a test runs. smsCode and the feedback checks
     * search its text. JUnit builds a new instance for each test method, so the buffer starts
     * empty every time.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The real output stream. The tee forwards to it and restorePrinted puts it back.
     */
    private PrintStream stdout;

    /**
     * Swaps System.out for a stream that copies each byte into printed and also into the real
     * stream, so output still reaches the console. The autoflush flag is true. Because write is
     * synchronized, each byte goes to both streams before another thread's byte does.
     */
    @Before
    public void capturePrinted() {
        stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public synchronized void write(int b) {
                printed.write(b);
                stdout.write(b);
            }
        }, true));
    }

    /**
     * Puts the real stream back, so later test classes do not keep writing into this instance's
     * buffer.
     */
    @After
    public void restorePrinted() {
        System.setOut(stdout);
    }

    /**
     * rl_setting is tapped while logged out, so it opens LoginActivity;
     * ownTabLetsOnlyAboutPassWithoutLogin shows the same gate. The same OwnActivity instance is
     * then checked without being rebuilt, so the login has to reach the open tab by itself.
     */
    @Test
    public void logInFromTheOwnTabStoresTheSessionAndReloadsTheHeader() throws IOException {
        OwnActivity own = Robolectric.buildActivity(OwnActivity.class).setup().get();
        own.findViewById(R.id.rl_setting).performClick();
        LoginActivity login = next(own, LoginActivity.class);
        type(login, R.id.et_userName, USER_PHONE);
        type(login, R.id.et_userPass, USER_PASSWORD);
        login.findViewById(R.id.tv_login).performClick();

        // The condition waits for both the header and the stored nickname, because either could be
        // written first.
        waitFor(() -> "小明".equals(text(own, R.id.tv_userName)) && "小明".equals(pref("nickname")));
        assertEquals("喜欢收藏", text(own, R.id.tv_userDes));
        assertEquals(USER_PHONE, pref("userPhone"));
        // The password is stored as EncryptUtils.encrypt of what was typed, never as the plain
        // text.
        assertEquals(EncryptUtils.encrypt(USER_PASSWORD), pref("userPass"));
        assertTrue(PrefsUtils.getBoolean(own, "isLogin", false));
        assertFalse(PrefsUtils.getBoolean(own, "isMustLogout", true));
        assertEquals(10001, PrefsUtils.getInt(own, "userId", 0));
        // The stored head URL is absolute: the server base URL followed by its relative path.
        assertEquals(api.baseUrl() + "/img/head1.png", pref("headurl"));
        assertEquals("喜欢收藏", pref("personalinformation"));
        // Proves the stored token is live: the server accepts it for getUserInfo and answers with
        // state "0".
        assertTrue(call("/app-web/app/user/getUserInfo", "token", pref("token")).contains("\"state\":\"0\""));
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals(USER_PHONE, own.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
        // The login screen finishes only after this 2 s advance of the paused main-looper clock.
        // Without the advance, isFinishing would still be false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(login.isFinishing());
    }

    /**
     * The client checks run in a fixed order, and each must fail before the next field is filled:
     * empty phone, then a malformed phone (this one starts with 2), then an empty password, and
     * only then the server. Toasts from the local checks appear at once; the server's answer needs
     * waitFor.
     */
    @Test
    public void loginChecksPhoneAndPasswordBeforeAndOnTheServer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_userName, "23900000001");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_userName, USER_PHONE);
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_userPass, "000000");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The same 2 s advance that ends a successful login leaves the screen open after a
        // refusal. isLogin stays false and token stays "", because pref reports a missing key as
        // "".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(PrefsUtils.getBoolean(login, "isLogin", false));
        assertEquals("", pref("token"));
        assertFalse(login.isFinishing());

        // no answer: the spinner goes and the screen can be used again
        offline(() -> login.findViewById(R.id.tv_login).performClick());
        waitFor(() -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertNoSpinner();
    }

    /**
     * Registers a new phone with the code the server printed, then logs in with the account the
     * register screen hands back. The agreement screen has a different title when it is opened
     * from login than when it is opened from register.
     */
    @Test
    public void registerWithTheSmsCodeThenLogInWithTheNewAccount() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.tv_service).performClick();
        assertEquals("示例平台用户服务协议", text(next(login, ServiceActivity.class), R.id.tv_title_name));
        login.findViewById(R.id.tv_regist).performClick();
        RegistAndFindpassActivity regist = next(login, RegistAndFindpassActivity.class);
        assertEquals("注册", text(regist, R.id.tv_title_name));
        regist.findViewById(R.id.tv_service).performClick();
        assertEquals("示例商城用户服务协议", text(next(regist, ServiceActivity.class), R.id.tv_title_name));

        type(regist, R.id.et_rf_phone, "13900000009");
        regist.findViewById(R.id.tv_rf_getCode).performClick();
        // smsCode reads the printed line, so the countdown text is awaited first. While the
        // countdown runs, the get-code button cannot be clicked.
        waitFor(() -> text(regist, R.id.tv_rf_getCode).endsWith("秒"));
        assertFalse(regist.findViewById(R.id.tv_rf_getCode).isClickable());
        type(regist, R.id.et_rf_code, smsCode("13900000009"));
        type(regist, R.id.et_rf_pass, "abc123");
        regist.findViewById(R.id.tv_rf_regist).performClick();
        waitFor(() -> regist.isFinishing());
        // A successful registration sets isRegist in preferences before the screen closes.
        assertTrue(PrefsUtils.getBoolean(regist, "isRegist", false));

        // singleTask: the login screen below gets the phone and password through onNewIntent
        Intent back = shadowOf(regist).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // newIntent delivers the returned intent to the login screen that is still open, instead
        // of building a second one.
        controller.newIntent(back);
        assertEquals("13900000009", text(login, R.id.et_userName));
        assertEquals("abc123", text(login, R.id.et_userPass));
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> PrefsUtils.getBoolean(login, "isLogin", false));
        // The first login after registration also sets isFirstLogin.
        assertTrue(PrefsUtils.getBoolean(login, "isFirstLogin", false));
        assertEquals("13900000009", pref("userPhone"));
    }

    /**
     * The same RegistAndFindpassActivity serves password recovery. In this mode the invite row is
     * hidden and the title changes. The new password is proved by logging in with it, and the old
     * one by the server refusing it.
     */
    @Test
    public void recoverThePasswordThenLogInWithIt() throws IOException {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.tv_forgetPass).performClick();
        RegistAndFindpassActivity find = next(login, RegistAndFindpassActivity.class);
        assertEquals("找回密码", text(find, R.id.tv_title_name));
        assertEquals(View.GONE, find.findViewById(R.id.ll_invate).getVisibility());
        type(find, R.id.et_rf_phone, USER_PHONE);
        find.findViewById(R.id.tv_rf_getCode).performClick();
        waitFor(() -> text(find, R.id.tv_rf_getCode).endsWith("秒"));
        type(find, R.id.et_rf_code, smsCode(USER_PHONE));
        type(find, R.id.et_rf_pass, "newpass1");
        find.findViewById(R.id.tv_rf_regist).performClick();
        waitFor(() -> find.isFinishing());
        // The recovery screen's result prefills the login form, so the login button is tapped
        // without typing anything.
        controller.newIntent(shadowOf(find).getNextStartedActivity());
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> PrefsUtils.getBoolean(login, "isLogin", false));
        // The old password is sent straight to the server's userLogin path, which now answers with
        // a wrong-password refusal.
        assertTrue(call("/auction-app-web/app/user/userLogin", "phone", USER_PHONE, "password", USER_PASSWORD).contains("密码错误"));
        // the countdown runs out and frees the button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The recovery screen is read after it has finished; the countdown still runs on its
        // views.
        assertTrue(find.findViewById(R.id.tv_rf_getCode).isClickable());
    }

    /**
     * The extra "code" set to 1 opens the screen in the mode whose checks follow, the
     * already-registered refusal among them. Every rule must stop the flow before an account is
     * made or a new screen starts.
     */
    @Test
    public void registerRulesStopBeforeAnythingIsCreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistAndFindpassActivity.class).putExtra("code", 1);
        RegistAndFindpassActivity regist = Robolectric.buildActivity(RegistAndFindpassActivity.class, intent).setup().get();
        View getCode = regist.findViewById(R.id.tv_rf_getCode), submit = regist.findViewById(R.id.tv_rf_regist);
        getCode.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.et_rf_phone, "+23900000009"); // digits only: the "+" does not go in
        // The field's filter drops the "+" as it is typed, which only works because type goes
        // through the Editable.
        assertEquals("23900000009", text(regist, R.id.et_rf_phone));
        getCode.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.et_rf_phone, USER_PHONE);
        getCode.performClick();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // A server refusal of the code request starts no countdown and prints no code line, so the
        // button stays clickable.
        assertTrue(getCode.isClickable());
        assertFalse(printed.toString().contains("SMS code"));

        type(regist, R.id.et_rf_phone, "13900000009");
        // The agreement starts ticked. The first tap clears it, so the submit is refused; the
        // second tap restores it.
        regist.findViewById(R.id.iv_agreeService).performClick();
        submit.performClick();
        assertEquals("请先阅读服务协议", ShadowToast.getTextOfLatestToast());
        regist.findViewById(R.id.iv_agreeService).performClick();
        submit.performClick();
        assertEquals("请先输入验证码", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.et_rf_code, "123456");
        type(regist, R.id.et_rf_pass, "12345");
        submit.performClick();
        // A password of 5 characters is refused locally, before any loading dialog is shown.
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
        assertNoSpinner();
        type(regist, R.id.et_rf_pass, "123456");
        submit.performClick();
        // With every local rule passed, the server judges the made-up code. Its refusal starts no
        // screen and keeps this one open.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(regist).getNextStartedActivity());
        assertFalse(regist.isFinishing());
    }

    /**
     * The same OwnActivity is used before and after login(), so each tap must read the login state
     * at click time, not at creation.
     */
    @Test
    public void ownTabLetsOnlyAboutPassWithoutLogin() {
        OwnActivity own = Robolectric.buildActivity(OwnActivity.class).setup().get();
        int[] gated = {R.id.rl_user, R.id.iv_userIcon, R.id.tv_userDes, R.id.ll_ownPublish, R.id.ll_ownIdentify,
                R.id.ll_ownRecycle, R.id.rl_own_jianding, R.id.rl_own_recycle, R.id.rl_setting, R.id.rl_opinion};
        for (int id : gated) {
            own.findViewById(id).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // tap just made.
            assertEquals(LoginActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
        }
        own.findViewById(R.id.rl_about).performClick();
        assertEquals("关于我们", text(next(own, AboutActivity.class), R.id.tv_title_name));

        // From here every gated view opens its own screen. Several views share a target:
        // ll_ownPublish opens UserInfoActivity, and rl_own_jianding and ll_ownIdentify both open
        // OwnIdentifyActivity.
        login();
        Object[][] open = {{R.id.rl_user, UserInfoActivity.class}, {R.id.ll_ownPublish, UserInfoActivity.class},
                {R.id.rl_own_jianding, OwnIdentifyActivity.class}, {R.id.rl_own_recycle, OwnRecycleActivity.class},
                {R.id.ll_ownIdentify, OwnIdentifyActivity.class}, {R.id.ll_ownRecycle, OwnRecycleActivity.class},
                {R.id.rl_setting, SettingActivity.class}, {R.id.rl_opinion, OpinionActivity.class}};
        for (Object[] o : open) {
            own.findViewById((Integer) o[0]).performClick();
            assertEquals(((Class<?>) o[1]).getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * The picture is written before anything opens, so the picker lists it. The avatar, nickname
     * and bio are each changed, then read back from preferences, from the server and from both
     * screens.
     */
    @Test
    public void editAvatarNicknameAndBio() throws IOException {
        byte[] picture = picture("avatar.png");
        login();
        ActivityController<OwnActivity> tab = Robolectric.buildActivity(OwnActivity.class).setup();
        OwnActivity own = tab.get();
        own.findViewById(R.id.rl_user).performClick();
        UserInfoActivity info = next(own, UserInfoActivity.class);
        assertEquals("小明", text(info, R.id.tv_if_nickname));

        info.findViewById(R.id.ci_userIcon).performClick();
        pickImages(info, 1);
        // The uploaded file's name starts with "head" followed by userId 10001, the value the
        // login test saw stored.
        waitFor(() -> pref("headurl").contains("/files/head10001_"));
        // The bytes fetched from the new head URL must equal the file that was picked.
        assertArrayEquals(picture, get(pref("headurl")));
        assertTrue(call("/app-web/app/user/getUserInfo", "token", pref("token")).contains(pref("headurl")));

        info.findViewById(R.id.rl_if_nickname).performClick();
        SetNicknameActivity nickname = next(info, SetNicknameActivity.class);
        assertEquals("小明", text(nickname, R.id.et_setnickname));
        type(nickname, R.id.et_setnickname, "新名字");
        nickname.findViewById(R.id.tv_savenickname).performClick();
        waitFor(nickname::isFinishing);
        assertEquals("新名字", pref("nickname"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.rl_if_des).performClick();
        SetPersonDesActivity des = next(info, SetPersonDesActivity.class);
        type(des, R.id.et_jianjie, "爱好鉴定");
        des.findViewById(R.id.tv_title_function2).performClick();
        waitFor(des::isFinishing);
        String stored = call("/app-web/app/user/getUserInfo", "token", pref("token"));
        assertTrue(stored.contains("\"nickname\":\"新名字\"") && stored.contains("\"personalinformation\":\"爱好鉴定\""));

        // Calling onResume directly shows that the info screen reads the new values when it
        // resumes; the child screens do not push them.
        info.onResume();
        assertEquals("新名字", text(info, R.id.tv_if_nickname));
        assertEquals("爱好鉴定", text(info, R.id.tv_if_userDes));
        // Pausing and resuming the tab makes the Own header reload the same values.
        tab.pause().resume();
        assertEquals("新名字", text(own, R.id.tv_userName));
        assertEquals("爱好鉴定", text(own, R.id.tv_userDes));

        // an upload that gets no answer leaves no spinner over the page
        offline(() -> {
            info.findViewById(R.id.ci_userIcon).performClick();
            pickImages(info, 1);
        });
        assertNoSpinner();
    }

    /**
     * "a b!" fails the rule because of its space and "!". Nothing is saved, the screen stays open,
     * and the server keeps the old nickname.
     */
    @Test
    public void nicknameMustBeLettersDigitsOrChinese() throws IOException {
        login();
        SetNicknameActivity nickname = Robolectric.buildActivity(SetNicknameActivity.class).setup().get();
        type(nickname, R.id.et_setnickname, "a b!");
        nickname.findViewById(R.id.tv_savenickname).performClick();
        waitFor(() -> true);
        assertEquals("请输入数字或中英文", ShadowToast.getTextOfLatestToast());
        assertFalse(nickname.isFinishing());
        assertTrue(call("/app-web/app/user/getUserInfo", "token", pref("token")).contains("\"nickname\":\"小明\""));
    }

    @Test
    public void settingsClearTheCacheShowTheVersionAndLogOut() throws IOException {
        login();
        OwnActivity own = Robolectric.buildActivity(OwnActivity.class).setup().get();
        settle(); // the user info it asks for is shown before logging out, not after
        own.findViewById(R.id.rl_setting).performClick();
        SettingActivity setting = next(own, SettingActivity.class);
        // Any file under the cache directory will do; only whether it still exists after the tap
        // is checked.
        File cached = new File(setting.getCacheDir(), "img/cached.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        setting.findViewById(R.id.tv_deleteCache).performClick();
        assertFalse(cached.exists());
        assertEquals("当前版本", text(setting, R.id.tv_seeVersion));
        setting.findViewById(R.id.tv_seeVersion).performClick();
        assertEquals("1.5.4", ShadowToast.getTextOfLatestToast());

        // The exit is checked on the OwnActivity that is still open: its header resets without a
        // resume, and the session, NIM login and jpush alias are all cleared.
        setting.findViewById(R.id.tv_exit).performClick();
        waitFor(() -> "登录之后查看更多信息呦".equals(text(own, R.id.tv_userDes)));
        assertTrue(setting.isFinishing());
        assertFalse(PrefsUtils.getBoolean(own, "isLogin", false));
        assertEquals("", pref("token"));
        assertEquals("", text(own, R.id.tv_userName));
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
        assertEquals("", own.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
    }

    /**
     * Covers the word counter, adding and removing photos, a failed upload that sends nothing, and
     * then a full send whose body is read from the printed output.
     */
    @Test
    public void sendFeedbackWithPhotos() throws IOException, InterruptedException {
        picture("a.png");
        picture("b.png");
        picture("c.png");
        login();
        OwnActivity own = Robolectric.buildActivity(OwnActivity.class).setup().get();
        own.findViewById(R.id.rl_opinion).performClick();
        OpinionActivity opinion = next(own, OpinionActivity.class);
        // The counter shows the characters left, out of a cap of 350.
        assertEquals("350/350", text(opinion, R.id.tv_num));
        type(opinion, R.id.et_opinion, "好".repeat(360));
        // 360 characters typed through the field's filter are cut to 350, leaving 0 of 350.
        assertEquals("0/350", text(opinion, R.id.tv_num));
        type(opinion, R.id.et_opinion, "很好用");
        // "很好用" is 3 characters, so 350 - 3 = 347.
        assertEquals("347/350", text(opinion, R.id.tv_num));

        RecyclerView photos = opinion.findViewById(R.id.recyclerView);
        clickItem(photos, 0); // the add button
        pickImages(opinion, 3);
        // Three photos plus the add button at position 0 give 4 items.
        assertEquals(4, photos.getAdapter().getItemCount());
        clickItem(photos, 1);
        Intent preview = shadowOf(opinion).getNextStartedActivityForResult().intent;
        ImagePreviewDelActivity del = Robolectric.buildActivity(ImagePreviewDelActivity.class, preview).setup().get();
        firstChild(del).getChildAt(0).performClick(); // delete the second photo
        del.onBackPressed();
        // Passes the preview's result back as if it had just closed. The list then holds the 2
        // photos left plus the add button.
        shadowOf(opinion).receiveResult(preview, shadowOf(del).getResultCode(), shadowOf(del).getResultIntent());
        assertEquals(3, photos.getAdapter().getItemCount());

        // the first photo cannot be uploaded: nothing is sent and the spinner goes
        File first = new File(((ArrayList<ImageItem>) shadowOf(del).getResultIntent().getSerializableExtra("extra_image_items")).get(0).path);
        File away = new File(first.getPath() + ".away");
        assertTrue(first.renameTo(away));
        opinion.findViewById(R.id.tv_commit).performClick();
        // Uploaded photos land as files in this cache folder.
        File bucket = new File(opinion.getCacheDir(), "oss/calnobex");
        // The readable photo uploads and the moved one does not, so the folder ends with exactly
        // one file and the loading dialog is gone.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && bucket.list() != null && bucket.list().length == 1);
        Thread.sleep(300); // the other photo's upload answers too
        settle();
        // Because one upload failed, no feedback body was printed.
        assertFalse(printed.toString().contains("feedback {"));
        assertTrue(away.renameTo(first));

        opinion.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> printed.toString().contains("feedback {"));
        Matcher stored = Pattern.compile("feedback (\\{.*\\})").matcher(printed.toString());
        assertTrue(stored.find());
        assertTrue(stored.group(1).contains("\"description\":\"很好用\"") && stored.group(1).contains("\"version\":\"1.5.4\""));
        // Keeps only the images field and splits it on commas. For example, "p,q" gives two names,
        // one for each photo left.
        String[] names = stored.group(1).replaceAll(".*\"images\":\"([^\"]*)\".*", "$1").split(",");
        assertEquals(2, names.length);
        for (String name : names) assertTrue(new File(opinion.getCacheDir(), "oss/calnobex/" + name).exists());
        // The screen closes only after this 3 s advance of the main-looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(opinion.isFinishing());
    }

    /**
     * The feedback screen is opened before login() and stays open after it, so the login check
     * runs at the moment of the tap.
     */
    @Test
    public void feedbackNeedsTextAndLogin() {
        OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        type(opinion, R.id.et_opinion, "没登录");
        opinion.findViewById(R.id.tv_commit).performClick();
        // No toast appears at all, because Robolectric clears toasts between tests.
        assertNull(ShadowToast.getLatestToast());
        login();
        type(opinion, R.id.et_opinion, "");
        opinion.findViewById(R.id.tv_commit).performClick();
        assertEquals("反馈内容为空，不能提交！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertFalse(printed.toString().contains("feedback {"));
    }

    /**
     * IdentifyActivity2 is started twice. The first start keeps the session while isMustLogout is
     * stored; once the key is removed, the second start ends it. Then a NIM kick-out must end a
     * fresh session too. OwnActivity is never resumed, so both logouts must reach its header on
     * their own.
     */
    @Test
    public void oldSessionsEndAtStartAndAnImKickOutEndsTheSession() {
        login();
        OwnActivity own = Robolectric.buildActivity(OwnActivity.class).setup().get();
        Robolectric.buildActivity(IdentifyActivity2.class).setup();
        assertTrue(PrefsUtils.getBoolean(own, "isLogin", false));
        // a session written by a build without isMustLogout is dropped at start
        PrefsUtils.remove(own, "isMustLogout");
        Robolectric.buildActivity(IdentifyActivity2.class).setup();
        waitFor(() -> "登录之后查看更多信息呦".equals(text(own, R.id.tv_userDes)));
        assertFalse(PrefsUtils.getBoolean(own, "isLogin", false));
        assertEquals("", pref("token"));

        login();
        waitFor(() -> "小明".equals(text(own, R.id.tv_userName)));
        NIMClient.kickOut();
        waitFor(() -> "登录之后查看更多信息呦".equals(text(own, R.id.tv_userDes)));
        assertFalse(PrefsUtils.getBoolean(own, "isLogin", false));
        // The kick-out clears the stored phone as well as the login flag.
        assertEquals("", pref("userPhone"));
        // getBroadcastIntents lists every broadcast the application has sent so far in this test.
        assertTrue(shadowOf(own.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "otherlogin".equals(i.getAction())));
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
    }

    // ---------------------------------------------------------------- helpers

    /** No loading dialog is left over the screen. */
    private static void assertNoSpinner() {
        // Null when no dialog has been made in this test, which counts as no spinner.
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
    }

    /**
     * Missing keys read as "", so a cleared value and a missing one look the same to the checks.
     */
    private static String pref(String key) {
        return PrefsUtils.getString(RuntimeEnvironment.getApplication(), key, "");
    }

    private static void type(Activity screen, int id, String text) {
        // The whole text is replaced, not appended to, so a field can be retyped.
        Editable typed = ((EditText) screen.findViewById(id)).getText();
        typed.replace(0, typed.length(), text); // through the field's filters, as a keyboard types
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The screen the last tap started, built with the intent it was started with. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The intent of the last started screen is taken off the queue. A wrong class fails here
        // instead of building the wrong screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is set up with the intent it was started with, so its extras reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String smsCode(String phone) {
        // Only a six-digit code after a one-digit type is matched, and the first match wins. For
        // example, "SMS code for P (type 1): 123456" gives "123456" for phone P.
        Matcher m = Pattern.compile("SMS code for " + phone + " \\(type \\d\\): (\\d{6})").matcher(printed.toString());
        assertTrue(m.find());
        return m.group(1);
    }

    /** A picture in the device's Pictures folder, where the picker finds it. */
    private static byte[] picture(String name) throws IOException {
        // The picture holds the text "picture " plus its name, not image data. Its bytes are
        // returned so they can be compared with what the server stores.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        byte[] bytes = ("picture " + name).getBytes(UTF_8);
        Files.write(new File(dir, name).toPath(), bytes);
        return bytes;
    }

    /** Picks the first pictures in the picker the host started and hands the result back. */
    private static void pickImages(Activity host, int count) {
        // The picker is built from the request the host started, so the options the host set apply
        // to it.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, request).setup().get();
        // In the picker's root layout, child 1 is the grid and child 0 is clicked to confirm.
        GridView grid = (GridView) firstChild(picker).getChildAt(1);
        // Each item view is built fresh from the adapter and clicked with id equal to its
        // position.
        for (int i = 0; i < count; i++) grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        firstChild(picker).getChildAt(0).performClick();
        // Sends the picker's result code and intent into the host's onActivityResult with the
        // original request.
        shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static ViewGroup firstChild(Activity screen) {
        // The root passed to setContentView is child 0 of android.R.id.content.
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void clickItem(RecyclerView list, int position) {
        // A fixed 1080×1920 layout pass makes the RecyclerView bind its holders. Without it,
        // findViewHolderForAdapterPosition finds none.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Posts keys at even indexes with URL-encoded values at the odd index after each one. For
     * example, ("token", "a b") gives "token=a+b". Writing the body makes HttpURLConnection use
     * POST, and an error status makes getInputStream throw.
     */
    private String call(String path, String... form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(api.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        c.getOutputStream().write(body.toString().getBytes(UTF_8));
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    /**
     * A plain GET of an absolute URL, returning the whole body.
     */
    private static byte[] get(String url) throws IOException {
        return new URL(url).openStream().readAllBytes();
    }
}
