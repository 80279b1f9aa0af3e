/*
 * Drives the appraisal flow end to end under Robolectric: the five-page appraisal home, applying
 * from each page, filling in the order's address, paying with Alipay or WeChat, and the screen
 * shown after payment. Each test builds real activities and clicks their views. It then follows
 * the intents they start by opening the next activity itself with open(next(...)). Server effects
 * are checked by posting to the API at api.baseUrl() through call(), which sends the token that
 * login() left in preferences. The service-hours gates read the local clock, so hour() moves the
 * default time zone and reset() puts it back, along with the Alipay and WeChat payment switches.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.AppTest;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.bean.NewGoods;
import com.calnobex.admin.sheyipaiapp.ui.MainActivity;
import com.calnobex.admin.sheyipaiapp.ui.fragment.Identify_judicialFragment;
import com.calnobex.admin.sheyipaiapp.ui.fragment.Identify_materialobjectFragment;
import com.calnobex.admin.sheyipaiapp.ui.fragment.Identify_mechanismFragment;
import com.calnobex.admin.sheyipaiapp.ui.fragment.Identify_onlineFragment;
import com.calnobex.admin.sheyipaiapp.ui.fragment.Identify_safeguardingrightsFragment;
import com.calnobex.admin.sheyipaiapp.ui.identify.select_shengshiqu.ShengShiQuActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnIdentifyActivity;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.alipay.sdk.app.PayTask;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calnobex.admin.sheyipaiapp.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/** Appraisal jobs: the appraisal home, applying, the order's address, paying, after payment. */
public class ApplyAndPayTest extends AppTest {

    /**
     * Captured when the test instance is created, before any hour() call. JUnit makes a new
     * instance for each test, so each test restores the zone it started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Runs after every test, whether it passed or failed, so a shifted clock, a paid Alipay switch
     * or an installed WeChat never carries into the next test.
     */
    @After
    public void reset() {
        TimeZone.setDefault(zone);
        // Back to unpaid, the state in which the Alipay test expects the "支付取消" toast before it
        // flips the switch itself.
        PayTask.setPaid(false);
        // WeChat is reported absent again, the state in which choosing WeChat shows the install
        // prompt.
        WXAPIFactory.setInstalled(false);
        WXAPIFactory.setPaid(false);
    }

    /** Makes the local clock show this hour (the service-hours gates read it). */
    private static void hour(int h) {
        // The current hour in UTC, the base from which the zone offset is counted.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Hours to add to UTC to reach h, folded into 0..23 because Java's % keeps the sign of a
        // negative left side. For example, h=12 at UTC 20 gives (-8 % 24 + 24) % 24 = 16.
        int offset = ((h - utc) % 24 + 24) % 24;
        // Offsets above 12 are written as a negative zone, so 16 becomes GMT-8 and 20-8 gives 12.
        // For h=23 at UTC 15 the offset is 8, so the zone is GMT+8.
        TimeZone.setDefault(TimeZone.getTimeZone(offset > 12 ? "GMT-" + (24 - offset) : "GMT+" + offset));
    }

    private static IdentifyActivity2 home() {
        // setup() runs create, start and resume and makes the window visible, so the pager and its
        // fragments exist before settle() and the caller see them.
        IdentifyActivity2 home = Robolectric.buildActivity(IdentifyActivity2.class).setup().get();
        settle();
        return home;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(FragmentActivity a, Class<T> type) {
        // Matches the exact runtime class, so a subclass of type does not count. The first match
        // in the fragment manager's list wins.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.getClass() == type) return (T) f;
        // Fails the test, naming the class, when no page of that type was added.
        throw new AssertionError(type);
    }

    private static View popup() {
        // The latest popup opened anywhere in the app.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null covers both "never shown" and "shown then dismissed", which is how tests assert
        // that a popup has closed.
        return p != null && p.isShowing() ? p.getContentView() : null;
    }

    private static Intent next(Activity a) {
        // Removes and returns the oldest intent the activity started, so repeated calls walk the
        // queue, and it returns null once the queue is empty. Waits use peekNextStartedActivity
        // instead, which leaves the intent for this call.
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected screen, so a wrong screen fails here rather
        // than somewhere inside that activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The intent becomes the new activity's getIntent(), the way a real launch would deliver
        // it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so an equality check fails
        // with a readable message.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Calls an endpoint of the stand-in as the logged-in user. */
    private String call(String path, String form) throws Exception {
        // The path is relative to /app-web/app/ on the running API server.
        HttpURLConnection c = (HttpURLConnection) new URL(api.baseUrl() + "/app-web/app/" + path).openConnection();
        // Enabling the request body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        // The body is the token plus form, joined by '&'. An empty form, as for
        // address/getAddressInfo, leaves a trailing '&'. The token is whatever login() stored, or
        // empty.
        c.getOutputStream().write(("token=" + PrefsUtils.getString(RuntimeEnvironment.getApplication(), "token", "") + "&" + form)
                .getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an error status, which fails the calling test. The whole body
        // comes back as UTF-8 text for substring checks.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ------------------------------------------------------------------ J1.1 / J1.2 the appraisal home

    @Test
    public void homeShowsFivePagesOnlineFirstWithIntroPagesHelpAndBackExit() throws Exception {
        // 旧版本留下的登录（没有 isMustLogout=false）在进入时被登出
        PrefsUtils.putBoolean(RuntimeEnvironment.getApplication(), "isLogin", true);
        // The home is built while the old login flag is still set, and the next line checks that
        // it was cleared.
        IdentifyActivity2 home = home();
        assertFalse(PrefsUtils.getBoolean(home, "isLogin", false));
        ViewPager pager = home.findViewById(R.id.identify_tab_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Index 2 is the online page, third in the order listed below.
        assertEquals(2, pager.getCurrentItem());
        for (Class<? extends Fragment> type : java.util.Arrays.asList(Identify_mechanismFragment.class,
                Identify_safeguardingrightsFragment.class, Identify_onlineFragment.class,
                Identify_materialobjectFragment.class, Identify_judicialFragment.class)) {
            // Every page has a created view, not only the page on screen.
            assertNotNull(page(home, type).getView());
        }
        // 实物介绍页：H5 + jumpVC 桥 → 证书查询
        View material = page(home, Identify_materialobjectFragment.class).getView();
        WebView web = material.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/Luxurious/newsentity.html"));
        Object bridge = shadowOf(web).getJavascriptInterface("jumpVC");
        // The bridge is looked up by its registered name and its method is called by reflection.
        // setAccessible covers a bridge class that is not public.
        java.lang.reflect.Method show = bridge.getClass().getMethod("showAndroid");
        show.setAccessible(true);
        show.invoke(bridge);
        // The bridge call must start QueryActivity from the home.
        assertEquals(QueryActivity.class.getName(), next(home).getComponent().getClassName());
        // 帮助弹窗：品牌范围 → TeamActivity
        material.findViewById(R.id.ll_help).performClick();
        // The first help item opens TeamActivity, which gets its page address and title as extras.
        popup().findViewById(R.id.ll_1).performClick();
        TeamActivity team = open(TeamActivity.class, next(home));
        assertEquals("https://h5.example/h5/works/identification.html", team.getIntent().getStringExtra("url"));
        assertEquals("鉴定品牌范围", team.getIntent().getStringExtra("title"));
        // 双击返回退出：第一次只提示
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再一次退出程序", toast());
        assertFalse(home.isFinishing());
    }

    // ------------------------------------------------------------------ J1.3 call a consultant

    @Test
    public void consultantCallAsksHoursThenPermissionThenDials() {
        IdentifyActivity2 home = home();
        View judicial = page(home, Identify_judicialFragment.class).getView();
        // At 23:00 the hour is outside service hours.
        hour(23);
        judicial.findViewById(R.id.ll_help).performClick();
        popup().findViewById(R.id.ll_4).performClick();
        // Outside hours, the call item only shows the hours dialog and asks for no permission.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您好，我们的工作时间是上午10:00-晚上21:00"));
        assertNull(shadowOf(home).getLastRequestedPermission());
        // At noon the hour is inside service hours. The same help popup is still open and is
        // tapped again.
        hour(12);
        popup().findViewById(R.id.ll_4).performClick();
        // Without the permission, the tap requests CALL_PHONE and starts no dial intent.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Intent.ACTION_DIAL.equals(next(home).getAction()));
        // Once the permission is granted, the same tap dials the consultant's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        popup().findViewById(R.id.ll_4).performClick();
        Intent dial = next(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10000000000", dial.getDataString());
        // 机构鉴定页的申请即拨打顾问电话
        page(home, Identify_mechanismFragment.class).getView().findViewById(R.id.tv_applyIdentify).performClick();
        assertEquals("tel:10000000001", next(home).getDataString());
    }

    // ------------------------------------------------------------------ J1.4 / J1.5 apply

    @Test
    public void applyPhysicalPicksGoodsInPopupAndOpensPayOrder() throws Exception {
        // The user is logged in and the clock is within hours, so apply opens the goods popup
        // straight away.
        login();
        hour(12);
        IdentifyActivity2 home = home();
        page(home, Identify_materialobjectFragment.class).getView().findViewById(R.id.tv_applyIdentify).performClick();
        View pop = popup();
        ViewGroup tags = pop.findViewById(R.id.dy_type);
        // texts() ends each child's text with a newline: here, three categories.
        assertEquals("奢侈品箱包\n名表\n珠宝首饰\n", texts(tags));
        // The first category is preselected with its price. Choosing the second updates both the
        // price and the type label.
        assertEquals("198", ((TextView) pop.findViewById(R.id.tv_shiwu_price)).getText().toString());
        tags.getChildAt(1).performClick();
        assertEquals("298", ((TextView) pop.findViewById(R.id.tv_shiwu_price)).getText().toString());
        assertEquals("名表", ((TextView) pop.findViewById(R.id.tv_shiwu_type)).getText().toString());
        pop.findViewById(R.id.tv_nowIdentify).performClick();
        // Tapping the button closes the popup and starts the pay screen with detailid 201 and the
        // chosen goods, goodsid 2.
        assertNull(popup());
        Intent intent = next(home);
        assertEquals(201, intent.getIntExtra("detailid", 0));
        assertEquals(2, ((NewGoods.Data) intent.getSerializableExtra("NewGoods_Data")).goodsid);
        PayOrderActivity pay = open(PayOrderActivity.class, intent);
        // The company address arrives asynchronously, so the test waits for it before reading the
        // whole screen.
        waitFor(() -> texts(pay.findViewById(R.id.tv_company_address)).contains("北京市朝阳区"));
        String shown = texts(pay.getWindow().getDecorView());
        // The screen shows the chosen goods, the price with two decimals and the user's saved
        // address.
        assertTrue(shown, shown.contains("名表") && shown.contains("298.00") && shown.contains("上海市浦东新区"));
        // the order has the category of the goods bought (腕表)
        String id = paid(pay).getStringExtra("orderid"), orders = call("personal/getOrderInfo", "pageNo=1&pageSize=20&state=100&power=0");
        // Cuts the JSON from the order id to the next closing brace, which is the rest of that
        // order's object, and looks for category 2 there. This relies on category coming after
        // orderid inside the same object.
        assertTrue(orders, orders.substring(orders.indexOf(id), orders.indexOf('}', orders.indexOf(id))).contains("\"category\":2"));
    }

    @Test
    public void applyJudicialAndOnlineOpenPayOrderWithTheirGoods() {
        // No one is logged in yet.
        IdentifyActivity2 home = home();
        View judicial = page(home, Identify_judicialFragment.class).getView();
        judicial.findViewById(R.id.tv_applyIdentify).performClick();
        // Applying while logged out goes to LoginActivity.
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        login();
        // A fresh home is built after login.
        home = home();
        page(home, Identify_judicialFragment.class).getView().findViewById(R.id.tv_applyIdentify).performClick();
        Intent intent = next(home);
        // Judicial goods travel as a whole NewGoods object, unlike the physical page's single
        // NewGoods.Data.
        assertEquals(301, intent.getIntExtra("detailid", 0));
        assertEquals("司法鉴定", ((NewGoods) intent.getSerializableExtra("NewGoods")).data.get(0).goodsname);
        PayOrderActivity pay = open(PayOrderActivity.class, intent);
        // The judicial price, 998.00, appears once the pay screen's data has loaded.
        waitFor(() -> texts(pay.findViewById(R.id.tv_order_money)).contains("998.00"));
        page(home, Identify_onlineFragment.class).getView().findViewById(R.id.tv_applyIdentify).performClick();
        intent = next(home);
        // The online page's apply button uses detailid 1001.
        assertEquals(1001, intent.getIntExtra("detailid", 0));
        PayOrderActivity online = open(PayOrderActivity.class, intent);
        waitFor(() -> texts(online.findViewById(R.id.pl_goodsList)).contains("在线图片鉴定"));
        // Online orders hide the company block and cost 38.00.
        assertEquals(View.GONE, online.findViewById(R.id.ll_company).getVisibility());
        assertEquals("38.00", ((TextView) online.findViewById(R.id.tv_order_money)).getText().toString());
    }

    // ------------------------------------------------------------------ J1.7 pay

    private static ActivityController<PayOrderActivity> payOrder(int detailId) {
        // The pay screen is given only a detail id, with no goods extra, so it must load the goods
        // itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class).putExtra("detailid", detailId);
        ActivityController<PayOrderActivity> c = Robolectric.buildActivity(PayOrderActivity.class, intent).setup();
        PayOrderActivity pay = c.get();
        // A visible Alipay row and a filled money text show that the load has finished.
        waitFor(() -> pay.findViewById(R.id.rl_alipay).getVisibility() == View.VISIBLE
                && ((TextView) pay.findViewById(R.id.tv_order_money)).getText().length() > 0);
        // The controller is returned so tests can pause and resume the screen.
        return c;
    }

    @Test
    public void payWithAlipayUnpaidThenPaidOpensPaySuccess() throws Exception {
        login();
        hour(12);
        PayOrderActivity pay = payOrder(201).get();
        // no pay type is ticked until one is chosen
        assertEquals(R.mipmap.weixuan, shadowOf(((ImageView) pay.findViewById(R.id.iv_alipay_paySelect)).getDrawable()).getCreatedFromResId());
        // The quantity goes 1 → 2 → 3 → 2, so the money is 2 × 198 = 396.00.
        pay.findViewById(R.id.ll_order_plus).performClick();
        pay.findViewById(R.id.ll_order_plus).performClick();
        pay.findViewById(R.id.ll_order_reduce).performClick();
        assertEquals("2", ((TextView) pay.findViewById(R.id.tv_order_num)).getText().toString());
        assertEquals("396.00", ((TextView) pay.findViewById(R.id.tv_order_money)).getText().toString());
        pay.findViewById(R.id.rl_alipay).performClick();
        // 下单请求失败：提示，“提交中”关掉
        offline(() -> pay.findViewById(R.id.tv_nowPay).performClick());
        waitFor(() -> "网络繁忙，请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed order request, the submitting dialog is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the network back but Alipay reporting unpaid, only the cancel toast shows and no
        // screen starts.
        pay.findViewById(R.id.tv_nowPay).performClick();
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(pay));
        String orders = call("personal/getOrderInfo", "pageNo=1&pageSize=20&state=100&power=0");
        // An unpaid attempt leaves no order with buynum 2.
        assertFalse(orders, orders.contains("\"buynum\":2"));
        PayTask.setPaid(true);
        // Now that Alipay reports paid, the same tap leads to PaySuccessActivity.
        pay.findViewById(R.id.tv_nowPay).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent success = next(pay);
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        String id = success.getStringExtra("orderid");
        assertEquals(201, success.getIntExtra("detailid", 0));
        // paytype 2 stands for Alipay here, while the WeChat test gets 1.
        assertEquals(2, success.getIntExtra("paytype", 0));
        orders = call("personal/getOrderInfo", "pageNo=1&pageSize=20&state=100&power=0");
        // The order under the returned id now exists with buynum 2.
        assertTrue(orders, orders.contains("\"orderid\":\"" + id + "\"") && orders.contains("\"buynum\":2"));
        // The pay screen finishes after a successful payment.
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payWithWeChatNeedsWeChatAndFollowsItsAnswer() {
        login();
        hour(12);
        ActivityController<PayOrderActivity> c = payOrder(201);
        PayOrderActivity pay = c.get();
        pay.findViewById(R.id.rl_Wechat).performClick();
        pay.findViewById(R.id.tv_nowPay).performClick();
        // Choosing WeChat without it installed shows the install prompt and starts nothing.
        assertEquals("请先装微信客户端", toast());
        assertNull(next(pay));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // WeChat is made present both in the package manager and in WXAPIFactory.
        shadowOf(pay.getPackageManager()).installPackage(weChat);
        WXAPIFactory.setInstalled(true);
        // 用户在微信里取消
        pay.findViewById(R.id.tv_nowPay).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // WXPayEntryActivity, opened from the started intent, shows the cancel result in a dialog.
        WXPayEntryActivity wx = open(WXPayEntryActivity.class, next(pay));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("用户取消支付"));
        // button1 is the dialog's positive button, and it finishes the entry screen.
        dialog.findViewById(android.R.id.button1).performClick();
        waitFor(wx::isFinishing);
        // The pay screen is paused and resumed as on returning from WeChat. After a cancel, this
        // starts nothing.
        c.pause().resume();
        waitFor(() -> true);
        assertNull(next(pay));
        // 用户付款
        WXAPIFactory.setPaid(true);
        pay.findViewById(R.id.tv_nowPay).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        open(WXPayEntryActivity.class, next(pay));
        // After a successful WeChat payment, resuming the pay screen is what starts
        // PaySuccessActivity.
        c.pause().resume();
        Intent success = next(pay);
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(1, success.getIntExtra("paytype", 0));
        // totalprice is a number string ("198.0"), unlike the two-decimal text on screen.
        assertEquals("198.0", success.getStringExtra("totalprice"));
    }

    // ------------------------------------------------------------------ J1.18 the order's address

    private static void drag(View wheel, float dy) {
        // All three events share the down time t, measured in uptime milliseconds.
        long t = SystemClock.uptimeMillis();
        // The press lands at (10, 150) in the wheel's own coordinates.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 150, 0));
        // 50 ms later the finger moves up by dy pixels.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 150 - dy, 0));
        // The finger lifts 500 ms after the press at the moved point, which ends the drag there.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 150 - dy, 0));
    }

    @Test
    public void addressIsAddedWithRegionWheelAndSavedOnStandIn() throws Exception {
        // This second account starts with no address, so the no-address row shows.
        login("13900000002", "654321");
        hour(12);
        ActivityController<PayOrderActivity> c = payOrder(201);
        PayOrderActivity pay = c.get();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rl_own_noaddress).getVisibility());
        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.tv_nowPay).performClick();
        // Paying with no address is refused before any order is placed.
        assertEquals("请填写您的收货地址", toast());
        pay.findViewById(R.id.rl_own_noaddress).performClick();
        Intent add = next(pay);
        // addressState 2 opens the shared screen in add mode, titled "添加地址". Opened from the
        // address row, the same screen edits instead.
        assertEquals(2, add.getIntExtra("addressState", 0));
        AppendAddressActivity append = open(AppendAddressActivity.class, add);
        assertEquals("添加地址", ((TextView) append.findViewById(R.id.tv_title_name)).getText().toString());
        EditText name = append.findViewById(R.id.et_AppendUsername), phone = append.findViewById(R.id.et_AppendPhone),
                town = append.findViewById(R.id.et_AppendTown);
        View save = append.findViewById(R.id.tv_saveAddress);
        save.performClick();
        // The save checks run in a fixed order: name, phone present, phone format, region, then
        // detail. Each check stops at its own toast.
        assertEquals("请填写收货人姓名", toast());
        name.setText("阿花");
        save.performClick();
        assertEquals("请填写联系电话", toast());
        phone.setText("12900000002");
        save.performClick();
        // A number starting with 129 is rejected, while one starting with 199 passes.
        assertEquals("请填写正确的联系电话", toast());
        phone.setText("19900000002");
        save.performClick();
        assertEquals("请选择所在省市区", toast());
        append.findViewById(R.id.rl_AppendCity).performClick();
        ShengShiQuActivity region = open(ShengShiQuActivity.class, next(append));
        // Drags of 40 dp on the province wheel and 120 dp on the district wheel, converted to
        // pixels by density, pick the region checked below.
        drag(region.findViewById(R.id.id_province), 40 * region.getResources().getDisplayMetrics().density);
        drag(region.findViewById(R.id.id_district), 120 * region.getResources().getDisplayMetrics().density);
        region.findViewById(R.id.btn_confirm).performClick();
        assertTrue(region.isFinishing());
        // The picker and the address screen were built separately, so the picker's result is
        // handed back by hand, matched to the request from startActivityForResult.
        shadowOf(append).receiveResult(shadowOf(append).getNextStartedActivityForResult().intent,
                shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        // Province, city and district are shown joined together.
        assertEquals("上海市上海市静安区", ((TextView) append.findViewById(R.id.tv_AppendCity)).getText().toString());
        save.performClick();
        assertEquals("请填写详细地址", toast());
        town.setText("南京西路1号");
        save.performClick();
        // A valid save calls the server and then finishes the screen.
        waitFor(append::isFinishing);
        String stored = call("address/getAddressInfo", "");
        // On the server, the region is stored in address and the street in fulladdress.
        assertTrue(stored, stored.contains("\"address\":\"上海市上海市静安区\"") && stored.contains("\"fulladdress\":\"南京西路1号\""));
        // Pausing and resuming the pay screen reloads the address, so the name appears and the
        // no-address row hides.
        c.pause().resume();
        assertEquals("阿花", ((TextView) pay.findViewById(R.id.tv_own_username)).getText().toString());
        assertEquals(View.GONE, pay.findViewById(R.id.rl_own_noaddress).getVisibility());
        // 修改：带入已存的地址
        pay.findViewById(R.id.rl_own_address).performClick();
        // Opened from the address row, the screen is in edit mode and prefilled.
        AppendAddressActivity edit = open(AppendAddressActivity.class, next(pay));
        assertEquals("修改地址", ((TextView) edit.findViewById(R.id.tv_title_name)).getText().toString());
        assertEquals("南京西路1号", ((EditText) edit.findViewById(R.id.et_AppendTown)).getText().toString());
    }

    // ------------------------------------------------------------------ J1.8 after payment

    /** Pays the order of this pay screen with Alipay; the PaySuccess intent. */
    private Intent paid(PayOrderActivity pay) {
        // The switch is set before the tap so the Alipay call reports success.
        PayTask.setPaid(true);
        // Alipay is chosen explicitly, since no pay type is preselected.
        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.tv_nowPay).performClick();
        // Waits for the asynchronous order and payment to start the success screen, then takes
        // that intent off the queue.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        return next(pay);
    }

    @Test
    public void afterPaymentAppraiserIsAssignedAndChatOrdersAndHomeOpen() throws Exception {
        login();
        hour(12);
        Intent intent = paid(payOrder(201).get());
        String id = intent.getStringExtra("orderid");
        // The success screen is built from the real success intent and kept as a controller so it
        // can be destroyed later.
        ActivityController<PaySuccessActivity> c = Robolectric.buildActivity(PaySuccessActivity.class, intent).setup();
        PaySuccessActivity done = c.get();
        // The success screen names Alipay as the pay type.
        assertTrue(texts(done.getWindow().getDecorView()).contains("支付宝"));
        // The assigned appraiser's account is saved in preferences with the order id as the key.
        waitFor(() -> "13700000001".equals(PrefsUtils.getString(done, id, "")));
        // The server confirms the same assignment for this order.
        assertTrue(call("dispatch/getAppraiserByOrderId", "orderId=" + id).contains("\"appraiserName\":\"王鉴定\""));
        // 倒计时结束自动打开与鉴定师的会话
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("13700000001", next(done).getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT));
        // The countdown's last shown value is "01".
        assertEquals("01", "" + ((TextView) done.findViewById(R.id.tv_success_countDownTime)).getText());
        done.findViewById(R.id.tv_success_contactIdentify).performClick();
        Intent chat = next(done);
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13700000001", chat.getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT));
        // Contacting the appraiser stores the detail id under "<account>_appraisaltype".
        assertEquals("201", PrefsUtils.getString(done, "13700000001_appraisaltype", ""));
        done.findViewById(R.id.tv_success_lookOrder).performClick();
        assertEquals(OwnIdentifyActivity.class.getName(), next(done).getComponent().getClassName());
        done.findViewById(R.id.tv_title_function2).performClick();
        Intent main = next(done);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The title button returns to MainActivity with tab 0.
        assertEquals(0, main.getIntExtra("tab", -1));
        // 倒计时中去看订单：页面关掉后不再打开会话
        ActivityController<PaySuccessActivity> left = Robolectric.buildActivity(PaySuccessActivity.class, intent).setup();
        left.get().findViewById(R.id.tv_success_lookOrder).performClick();
        assertEquals(OwnIdentifyActivity.class.getName(), next(left.get()).getComponent().getClassName());
        // This screen is destroyed during its countdown, so after five seconds nothing is started.
        left.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(next(left.get()));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void physicalApplyGatesLoginHoursGoodsAndReappraisal() throws Exception {
        Identify_materialobjectFragment material = page(home(), Identify_materialobjectFragment.class);
        material.getView().findViewById(R.id.tv_applyIdentify).performClick();
        // Logged out, apply goes to login and opens no popup.
        assertEquals(LoginActivity.class.getName(), next(material.getActivity()).getComponent().getClassName());
        assertNull(popup());
        login();
        // At 23:00, apply shows an hours tip first.
        hour(23);
        IdentifyActivity2 home = home();
        material = page(home, Identify_materialobjectFragment.class);
        View apply = material.getView().findViewById(R.id.tv_applyIdentify);
        apply.performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("鉴定服务时间为早10:00-晚21:00!", ((TextView) tip.findViewById(R.id.title)).getText().toString());
        // Cancelling the tip opens no popup.
        tip.findViewById(R.id.btn_exit_dialog).performClick();
        assertFalse(tip.isShowing());
        assertNull(popup());
        apply.performClick();
        // Confirming the tip continues to the goods popup despite the hour.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog).performClick();
        ((ViewGroup) popup().findViewById(R.id.dy_type)).getChildAt(1).performClick(); // 选了名表又关掉：再开时是第一件
        popup().findViewById(R.id.iv_shiwuClose).performClick();
        assertNull(popup());
        // 复审：订单列表发来 ReviewCast，切到实物页并带上原订单号下单
        hour(12);
        // A "ReviewCast" broadcast with reviewOrderId switches the pager to index 3, the physical
        // page, and opens its popup.
        home.sendBroadcast(new Intent("ReviewCast").putExtra("reviewOrderId", "202501010002"));
        waitFor(() -> popup() != null);
        assertEquals(3, ((ViewPager) home.findViewById(R.id.identify_tab_pager)).getCurrentItem());
        popup().findViewById(R.id.tv_nowIdentify).performClick();
        Intent intent = next(home);
        assertEquals("202501010002", intent.getStringExtra("reviewOrderId"));
        // goodsid 1, the first item, so the earlier choice of the second item was not kept.
        assertEquals(1, ((NewGoods.Data) intent.getSerializableExtra("NewGoods_Data")).goodsid);
        PayOrderActivity pay = open(PayOrderActivity.class, intent);
        waitFor(() -> pay.findViewById(R.id.rl_alipay).getVisibility() == View.VISIBLE);
        paid(pay);
        // The placed order carries the original order id as revieworderid.
        assertTrue(call("personal/getOrderInfo", "pageNo=1&pageSize=20&state=100&power=0").contains("\"revieworderid\":\"202501010002\""));
        // 商品没取到：提示检查网络，不开弹窗
        api.stop();
        material = page(home(), Identify_materialobjectFragment.class);
        waitFor(() -> true);
        material.getView().findViewById(R.id.tv_applyIdentify).performClick();
        assertEquals("请检查网络", toast());
        assertNull(popup());
        // The server is restarted on port 0, meaning any free port, and stored back in api so
        // later calls and tests reach it.
        api = apistub.ApiServer.start(0);
    }

    @Test
    public void onlinePayConfirmsContactAndHoursAndDispatchesToOnlineAppraiser() {
        ActivityController<PayOrderActivity> c = payOrder(1001);
        c.get().findViewById(R.id.tv_nowPay).performClick();
        // Logged out, tapping pay leads to login.
        assertEquals(LoginActivity.class.getName(), next(c.get()).getComponent().getClassName());
        login();
        // 23:00 is outside the online hours too.
        hour(23);
        PayOrderActivity pay = payOrder(1001).get();
        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.tv_nowPay).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        // Online orders first ask the user to contact the appraiser, and cancelling this dialog
        // pays nothing.
        assertEquals("在线鉴定请您及时联系鉴定师!", ((TextView) first.findViewById(R.id.title)).getText().toString());
        first.findViewById(R.id.btn_exit_dialog).performClick();
        assertFalse(first.isShowing());
        pay.findViewById(R.id.tv_nowPay).performClick();
        // Confirming moves on to the hours dialog, which closes at 22:00 rather than the 21:00
        // given on the home.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog).performClick();
        Dialog hours = ShadowDialog.getLatestDialog();
        assertEquals("您好，我们的工作时间是上午10:00-晚上22:00,确认继续支付吗", ((TextView) hours.findViewById(R.id.title)).getText().toString());
        // The switch is set before confirming so the payment succeeds.
        PayTask.setPaid(true);
        hours.findViewById(R.id.btn_confirm_dialog).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent intent = next(pay);
        assertEquals(1001, intent.getIntExtra("detailid", 0));
        PaySuccessActivity done = open(PaySuccessActivity.class, intent);
        // This order is assigned to a different appraiser account than the physical order in the
        // after-payment test.
        waitFor(() -> "13700000003".equals(PrefsUtils.getString(done, intent.getStringExtra("orderid"), "")));
    }
}
