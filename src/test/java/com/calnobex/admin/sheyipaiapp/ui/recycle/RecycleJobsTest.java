/*
 * Robolectric tests that drive the recycle screens (home, chat with the recycle specialist,
 * message history, the order tabs, order detail, courier entry and courier-company pick) against
 * the API at api.baseUrl(). Each step opens a screen with Robolectric, clicks a view, then takes
 * the Intent that screen started and opens the next screen with it. The back-office side of a
 * scenario, such as creating orders or reading a stored order, is done by plain HTTP posts to the
 * same API. The only state the tests change outside the app is the JVM default time zone, which
 * sets the service hours; it is restored after every test.
 */
package com.calnobex.admin.sheyipaiapp.ui.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.AppTest;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.fragment.RecycleCloseFragment;
import com.calnobex.admin.sheyipaiapp.ui.fragment.RecycleIngFragment;
import com.calnobex.admin.sheyipaiapp.ui.fragment.RecycleOKFragment;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnRecycleActivity;
import com.calnobex.admin.sheyipaiapp.ui.recycle.wuliu.WuLiuCompanyActivity;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.netease.nim.uikit.business.session.activity.MessageHistoryActivity;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.TimeZone;

/** Recycle jobs: home, chat with the specialist, my recycle orders, detail, courier info. */
public class RecycleJobsTest extends AppTest {
    /**
     * Captured when JUnit creates the instance, which it does once per test method, so this is the
     * default zone before atHour changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, a zone set by atHour would leak into later tests and shift their
        // service-hour checks.
        TimeZone.setDefault(zone);
    }

    /** The service hours (10-22) read the local clock: a time zone where it is now this hour. */
    private static void atHour(int hour) {
        // Java's % can return a negative number, so 36 is added before the second % 24; the result
        // lies in -12..11. Example: hour 12 at 20 UTC gives (-8 % 24 + 36) % 24 - 12 = 28 % 24 -
        // 12 = -8, and 20 - 8 = 12 local. Hour 23 at 5 UTC gives 54 % 24 - 12 = -6, and 5 - 6
        // wraps to 23.
        int off = ((hour - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 + 36) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(off)));
    }

    /** A request to the API stand-in, as the back office or a check would make it. */
    private String post(String path, String form) throws Exception {
        // setDoOutput(true) and writing the form body turn the request into a POST; a non-success
        // status makes getInputStream throw, which fails the calling test.
        HttpURLConnection c = (HttpURLConnection) new URL(api.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // The whole response body is returned so callers can search the JSON text for stored
            // field values.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views and startup
        // requests exist before waitFor is called.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // The condition is already true; the call only gives the work that waitFor runs between
        // checks one turn after startup.
        waitFor(() -> true);
        return screen;
    }

    private static Intent next(Activity from) {
        // Robolectric removes the Intent it returns, so each started screen is seen once; null
        // means nothing was started since the last call.
        return shadowOf(from).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(OwnRecycleActivity screen, Class<? extends Fragment> tab) {
        // Each order tab is a separate fragment holding its own list under R.id.ls_list; a tab
        // that is not attached fails the test with its class in the message.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.ls_list);
        }
        throw new AssertionError(tab);
    }

    private static View row(RecyclerView list, int position, int id) {
        // The row must already be laid out, otherwise findViewHolderForAdapterPosition returns
        // null and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private RecycleContactActivity openChatFromHome() {
        RecycleActivity home = open(RecycleActivity.class, null);
        // Both must have arrived before the sign button is clicked: the chat account is taken from
        // the saved RecycleContact value, so an earlier click would start a chat with no account.
        waitFor(() -> "13800000002".equals(PrefsUtils.getString(home, "RecycleContact", ""))
                && text(home, R.id.tv_userNum).length() > 0);
        assertEquals("1281", text(home, R.id.tv_userNum));
        home.findViewById(R.id.tv_sign).performClick();
        Intent chat = next(home);
        assertEquals(RecycleContactActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000002", chat.getStringExtra("account"));
        return open(RecycleContactActivity.class, chat);
    }

    @Test
    public void homeSignOpensChatWithRecycleManager() {
        // Noon is inside the 10-22 service hours, so the sign button is not blocked.
        atHour(12);
        login();
        RecycleContactActivity chat = openChatFromHome();
        assertEquals("回收专员", text(chat, R.id.tv_title_name));
    }

    @Test
    public void homeSignGates() {
        atHour(12);
        // Not logged in: the sign button leads to login before the hour is considered.
        RecycleActivity home = open(RecycleActivity.class, null);
        home.findViewById(R.id.tv_sign).performClick();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());

        // The same home screen is reused; the login state and clock are read at click time, and 23
        // is past the end of service hours, so a dialog appears and nothing is started.
        atHour(23);
        login();
        home.findViewById(R.id.tv_sign).performClick();
        assertNull(next(home));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void homePagersFlipUntilLeft() {
        ActivityController<RecycleActivity> home = Robolectric.buildActivity(RecycleActivity.class).setup();
        ViewPager banner = home.get().findViewById(R.id.vp_recycleBanner);
        settle();
        // Five seconds of main-looper time is enough for one automatic flip of the banner, from
        // item 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banner.getCurrentItem());
        home.pause().stop().destroy();
        // After destroy the same wait leaves the banner at 1, so the automatic flipping stops once
        // the screen is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banner.getCurrentItem());
    }

    @Test
    public void chatWithSpecialist() throws Exception {
        atHour(12);
        login();
        RecycleContactActivity chat = openChatFromHome();
        waitFor(() -> text(chat, R.id.tv_recycleOrderId).length() > 0);
        assertEquals("R202501010001", text(chat, R.id.tv_recycleOrderId));
        // This banner shows the user's in-progress order with its price range from the API.
        assertEquals("预估价 : ¥3000—¥5000", text(chat, R.id.tv_recycleOrderPriceRange));

        // 输入并发送一条消息
        ViewGroup box = chat.findViewById(R.id.message_fragment_container);
        EditText input = find(box, EditText.class);
        input.setText("我想回收一只包");
        find(box, Button.class).performClick();
        // An empty input after the click shows the message was taken for sending.
        assertEquals("", input.getText().toString());

        // 历史记录里有它（消息保存了）
        chat.findViewById(R.id.ll_title_function2).performClick();
        MessageHistoryActivity history = open(MessageHistoryActivity.class, next(chat));
        ListView lines = find((ViewGroup) history.findViewById(android.R.id.content), ListView.class);
        String line = (String) lines.getAdapter().getItem(0);
        // History lines start with the sender's account and end with the text, so this checks both
        // who sent it and that it was stored.
        assertTrue(line, line.startsWith(USER_PHONE) && line.endsWith("我想回收一只包"));

        // 打电话
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        chat.findViewById(R.id.ll_title_function3).performClick();
        Intent dial = next(chat);
        assertEquals("tel:17700000000", dial.getDataString());

        // 查看 → 我的回收订单
        chat.findViewById(R.id.tv_recycleOrderLook).performClick();
        assertEquals(OwnRecycleActivity.class.getName(), next(chat).getComponent().getClassName());

        // 回收专员生成新订单，推送 Recycle_Price 后横幅换成它
        post("/app-web/app/recover/createRecoverOrder", "phone=" + USER_PHONE + "&minprice=100&maxprice=300");
        chat.sendBroadcast(new Intent("Recycle_Price"));
        waitFor(() -> text(chat, R.id.tv_recycleOrderPriceRange).equals("预估价 : ¥100—¥300"));
        assertEquals("回收订单已生成!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatRules() {
        // 对方昵称不像手机号时照原样显示；没有回收订单时不显示横幅
        login("13900000002", "654321");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The static start is used instead of the home screen, so the chat is opened with an
        // account not taken from RecycleContact.
        RecycleContactActivity.start(caller, "service01", new DefaultP2PSessionCustomization(), null, "");
        Intent intent = next(caller);
        RecycleContactActivity chat = open(RecycleContactActivity.class, intent);
        assertEquals("service01", text(chat, R.id.tv_title_name));
        waitFor(() -> chat.findViewById(R.id.ll_recycleOrder).getVisibility() == View.GONE);

        // 工作时间外打电话只显示工作时间
        atHour(8);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        chat.findViewById(R.id.ll_title_function3).performClick();
        assertNull(next(chat));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // 未登录时“查看”去登录
        PrefsUtils.clear(chat);
        chat.findViewById(R.id.tv_recycleOrderLook).performClick();
        assertEquals(LoginActivity.class.getName(), next(chat).getComponent().getClassName());
    }

    @Test
    public void myRecycleOrdersByState() {
        login();
        OwnRecycleActivity own = open(OwnRecycleActivity.class, null);
        RecyclerView ing = list(own, RecycleIngFragment.class), ok = list(own, RecycleOKFragment.class);
        // The test user has two in-progress orders and one completed order; the closed tab is
        // checked only through the shown text below.
        waitFor(() -> ing.getAdapter().getItemCount() == 2 && ok.getAdapter().getItemCount() == 1);
        // texts collects the text of the whole window, so rows from all three tabs are included.
        String shown = texts(own.getWindow().getDecorView());
        assertTrue(shown, shown.contains("R202501010001\n进行中") && shown.contains("R202501010003\n已完成")
                && shown.contains("R202501010004\n已关闭"));

        // 进行中：没填快递 → 填快递；已填 → 物流
        row(ing, 0, R.id.tv_order_send).performClick();
        Intent send = next(own);
        assertEquals(SendRecycleActivity.class.getName(), send.getComponent().getClassName());
        // Row 0 has no courier number yet, so the send button opens the courier form and passes
        // the row position for the update on return.
        assertEquals(0, send.getIntExtra("recyclePosition", -1));
        // Row 1 already has a courier number, so the same button opens tracking instead.
        row(ing, 1, R.id.tv_order_send).performClick();
        assertEquals(WuLiuActivity.class.getName(), next(own).getComponent().getClassName());
        // 已完成：显示成交价，没有联系
        assertEquals(View.GONE, row(ok, 0, R.id.rl_so_contact).getVisibility());
        assertEquals("1500", ((TextView) row(ok, 0, R.id.tv_order_okjia)).getText().toString());
    }

    @Test
    public void recycleOrdersPageByTwenty() throws Exception {
        // 45 new completed orders plus the one the user already has make 46.
        for (int i = 0; i < 45; i++) {
            post("/app-web/app/recover/createRecoverOrder", "phone=" + USER_PHONE + "&state=1&downprice=" + i);
        }
        login();
        OwnRecycleActivity own = open(OwnRecycleActivity.class, null);
        RecyclerView ok = list(own, RecycleOKFragment.class);
        waitFor(() -> ok.getAdapter().getItemCount() == 20);
        // Pulling by -400 loads the next page, so 20 rows become 40, then 46 from a last partial
        // page of 6.
        pull((View) ok.getParent(), -400);
        waitFor(() -> ok.getAdapter().getItemCount() == 40);
        pull((View) ok.getParent(), -400);
        waitFor(() -> ok.getAdapter().getItemCount() >= 46);
        assertEquals(46, ok.getAdapter().getItemCount());
        // A pull after the last partial page adds nothing and only shows the all-loaded toast.
        pull((View) ok.getParent(), -400);
        waitFor(() -> "已加载全部".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(46, ok.getAdapter().getItemCount());
    }

    /** After a failed pull the list can be pulled again, and a failed page is asked for again, not skipped. */
    @Test
    public void recycleOrdersPullAgainAfterNetworkError() throws Exception {
        // States 0, 1 and 5 fill the in-progress, completed and closed tabs, each then holding
        // more than 40 orders with the user's existing ones.
        for (String state : new String[]{"0", "1", "5"}) {
            for (int i = 0; i < 45; i++) {
                post("/app-web/app/recover/createRecoverOrder", "phone=" + USER_PHONE + "&state=" + state);
            }
        }
        login();
        OwnRecycleActivity own = open(OwnRecycleActivity.class, null);
        for (Class<? extends Fragment> tab : Arrays.asList(RecycleIngFragment.class, RecycleOKFragment.class, RecycleCloseFragment.class)) {
            RecyclerView orders = list(own, tab);
            View layout = (View) orders.getParent();
            waitFor(() -> orders.getAdapter().getItemCount() == 20);
            // The failed load-more must leave the page number unchanged; exactly 40 after the
            // retry shows page 2 was fetched, since page 3 would bring the partial remainder
            // instead.
            offline(() -> pull(layout, -400));
            assertEquals("网络繁忙，请稍后再试!", ShadowToast.getTextOfLatestToast());
            pull(layout, -400);
            waitFor(() -> orders.getAdapter().getItemCount() >= 40);
            assertEquals(tab.getSimpleName(), 40, orders.getAdapter().getItemCount());
            // Pulling by 400 refreshes; the offline refresh fails, and the online one after it
            // must still reset the list to the first 20.
            offline(() -> pull(layout, 400));
            pull(layout, 400);
            waitFor(() -> orders.getAdapter().getItemCount() == 20);
        }
    }

    @Test
    public void detailSendCourierAndContactManager() throws Exception {
        login();
        OwnRecycleActivity own = open(OwnRecycleActivity.class, null);
        RecyclerView ing = list(own, RecycleIngFragment.class);
        waitFor(() -> ing.getAdapter().getItemCount() == 2);
        // Clicking the goods area of a row opens that order's detail.
        row(ing, 0, R.id.rl_shiwuandsifa).performClick();
        RecycleDetailActivity detail = open(RecycleDetailActivity.class, next(own));
        assertEquals("订单号 : R202501010001", text(detail, R.id.tv_recycleDetail_orderid));
        assertEquals("预估价 : ¥3000—¥5000", text(detail, R.id.tv_recycleDetail_downPrice));
        assertEquals("鉴定中心收件处", text(detail, R.id.tv_company_user));

        // 填写快递信息
        detail.findViewById(R.id.tv_order_send).performClick();
        SendRecycleActivity send = open(SendRecycleActivity.class, next(detail));
        // The form checks its fields in a fixed order: courier number, then company, then sender
        // name and phone, showing one toast per missing field.
        send.findViewById(R.id.tv_send).performClick();
        assertEquals("请填写快递单号", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.et_recycle_sendid)).setText("SF1234567890");
        send.findViewById(R.id.tv_send).performClick();
        assertEquals("请选择快递公司", ShadowToast.getTextOfLatestToast());
        send.findViewById(R.id.rl_sendCompnay).performClick();
        Intent pick = next(send);
        WuLiuCompanyActivity company = open(WuLiuCompanyActivity.class, pick);
        // Confirming without a choice returns the first company.
        company.findViewById(R.id.btn_confirm).performClick();
        // Robolectric does not route activity results on its own, so the pick screen's result is
        // handed to the form by hand.
        shadowOf(send).receiveResult(pick, shadowOf(company).getResultCode(), shadowOf(company).getResultIntent());
        assertEquals("顺丰速运", text(send, R.id.tv_sendCompnay));
        send.findViewById(R.id.tv_send).performClick();
        assertEquals("请填写寄件人和联系电话", ShadowToast.getTextOfLatestToast());
        // The server still has an empty courier number, so a rejected form sent nothing.
        assertTrue(post("/app-web/app/recover/getRecoverOrderInfo", "state=0&token="
                + PrefsUtils.getString(send, "token", "")).contains("\"couriernum\":\"\""));
        ((EditText) send.findViewById(R.id.et_send_username)).setText("小明");
        ((EditText) send.findViewById(R.id.et_send_phone)).setText("13900000009");
        send.findViewById(R.id.tv_send).performClick();
        waitFor(send::isFinishing);

        // 详情和列表就地更新，后台已保存
        assertEquals("SF1234567890", text(detail, R.id.tv_recycleDetail_sendid));
        assertEquals("小明", text(detail, R.id.tv_recycleDetail_saled_name));
        assertEquals("13900000009", text(detail, R.id.tv_recycleDetail_phone));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_recycleDetail_phone).getVisibility());
        // The list row also changed in place: it now opens tracking rather than the courier form.
        row(ing, 0, R.id.tv_order_send).performClick();
        Intent track = next(own);
        assertEquals(WuLiuActivity.class.getName(), track.getComponent().getClassName());
        String stored = post("/app-web/app/recover/getRecoverOrderInfo", "state=0&token=" + PrefsUtils.getString(send, "token", ""));
        // The company is stored under the code the pick screen returns, not its display name.
        assertTrue(stored, stored.contains("\"writephone\":\"13900000009\"") && stored.contains("\"couriernum\":\"SF1234567890\",\"expressCompany\":\"shunfeng\""));

        // 联系回收经理：断网时不打开聊天，之后再点仍可联系；详情和列表都打开与 service==2 的经理的聊天
        offline(() -> detail.findViewById(R.id.tv_order_contact).performClick());
        assertNull(next(detail));
        detail.findViewById(R.id.tv_order_contact).performClick();
        // The chat starts only after the lookup returns, so the test waits for an Intent without
        // taking it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals("13800000002", next(detail).getStringExtra("account"));
        row(ing, 1, R.id.tv_order_contact).performClick();
        waitFor(() -> shadowOf(own).peekNextStartedActivity() != null);
        Intent chat = next(own);
        assertEquals(RecycleContactActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000002", chat.getStringExtra("account"));
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        // Depth-first search in child order: the first matching view wins, the group itself is
        // never tested, and null is returned when nothing matches.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v)) return type.cast(v);
            if (v instanceof ViewGroup) {
                T found = find((ViewGroup) v, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
