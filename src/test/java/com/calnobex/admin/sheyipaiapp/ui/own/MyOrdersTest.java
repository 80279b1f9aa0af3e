/*
 * Robolectric tests of the appraisal-orders screen: its five state pages and everything a user
 * does to one order card, checked on screen and against the server at api.baseUrl(). page opens a
 * tab and waits for the list to reach a row count. card and ids scroll each position into view and
 * idle the main looper, so rows are bound before their tv_order_id is read. call posts to the
 * server with the stored token, so a test can create paid orders or read server state. hour moves
 * the default time zone so the local clock reads a chosen hour, and resetZone restores it after
 * each test. Most tests need login() to have run first.
 */
package com.calnobex.admin.sheyipaiapp.ui.own;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.AppTest;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.MainActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.IdentifyActivity2;
import com.calnobex.admin.sheyipaiapp.ui.identify.NewReportActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.OrderDetailActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.PayOrderActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.SendCommentActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.SendShiwuAndSifaActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.ComplaintActivity;
import com.calnobex.admin.sheyipaiapp.ui.recycle.WuLiuActivity;
import com.calnobex.admin.sheyipaiapp.ui.recycle.scan.CommonScanActivity;
import com.calnobex.admin.sheyipaiapp.ui.recycle.wuliu.WuLiuCompanyActivity;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.widgets.ReviewDialog;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/** My appraisal orders (J1.14-J1.17): the five pages and everything done on one order. */
public class MyOrdersTest extends AppTest {
    /**
     * Page indexes in indicator and pager order. They also index the shown array in the
     * failed-pull test.
     */
    static final int ALL = 0, ING = 1, EVALUATE = 2, OK = 3, REFUND = 4;
    /**
     * Captured when the instance is built, before any hour call, so resetZone can undo the change.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void resetZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local clock show this hour (the service-hours gate of the physical page reads it). */
    static void hour(int h) {
        // Works from the current UTC hour. For example, at UTC 22 with h 12: (12 - 22) % 24 = -10,
        // and (-10 + 24) % 24 = 14. Since 14 > 12 this gives GMT-10, and 22 - 10 = 12.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Java's % keeps the sign of a negative difference, so 24 is added before the second %.
        int offset = ((h - utc) % 24 + 24) % 24;
        // Offsets above 12 are written as a negative zone, which keeps every ID between GMT-11 and
        // GMT+12.
        TimeZone.setDefault(TimeZone.getTimeZone(offset > 12 ? "GMT-" + (24 - offset) : "GMT+" + offset));
    }

    static OwnIdentifyActivity orders() {
        // Builds a new screen through create, start and resume each time, so it holds no rows from
        // an earlier one.
        return Robolectric.buildActivity(OwnIdentifyActivity.class).setup().get();
    }

    /** Opens page i by its indicator tab and waits for its list to hold n orders. */
    static RecyclerView page(OwnIdentifyActivity screen, int i, int n) {
        ((ViewGroup) screen.findViewById(R.id.indicator_view)).getChildAt(i).performClick();
        // The pager whose current item must match i before the count is trusted.
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", and
        // that tag finds the page's fragment.
        RecyclerView list = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getView().findViewById(R.id.ls_list);
        // Waits for both the right page and the exact count, so n = 0 waits for an empty list.
        waitFor(() -> pager.getCurrentItem() == i && list.getAdapter().getItemCount() == n);
        return list;
    }

    /** The card of an order in a list, or null. */
    static View card(RecyclerView list, String orderId) {
        // Scrolls to and idles on each position until the matching row is bound. It returns the
        // first match, or null when no row has that id, which is how a deleted order is checked.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (((TextView) h.itemView.findViewById(R.id.tv_order_id)).getText().toString().equals(orderId)) return h.itemView;
        }
        return null;
    }

    /**
     * Joins the order ids in list order with single spaces; an empty list gives "".
     */
    static String ids(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            out.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_order_id)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    static void click(View card, int id) {
        card.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as opening a popup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the next started intent off the queue and fails if it is for another class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View popup() {
        // Null when no popup has shown or the last one was dismissed, so a tap on a closed menu
        // fails at once.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p.getContentView() : null;
    }

    static String toast() {
        // A toast with no text shows as "". When no toast was shown, String.valueOf turns the null
        // into "null", so comparisons never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static void later(long ms) {
        // Advances the paused main-looper clock by ms, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A drag on the list: upwards (dy < 0) loads more, downwards refreshes. */
    static void drag(View refreshLayout, int dy) {
        // A positive dy is a downward pull that refreshes; a negative one loads more.
        pull(refreshLayout, dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls an endpoint of the stand-in as the logged-in user. */
    private String call(String path, String form) throws Exception {
        // Every path is prefixed with /app-web/app/. The stored token goes first in the body, and
        // form must already be URL-encoded.
        HttpURLConnection c = (HttpURLConnection) new URL(api.baseUrl() + "/app-web/app/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=" + PrefsUtils.getString(RuntimeEnvironment.getApplication(), "token", "") + "&" + form)
                .getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Orders goods and pays for it as the payment provider tells the stand-in: the order is in appraisal. */
    private void paidOrder(String goodsId) throws Exception {
        // generateOrder answers with the new id inside ["…"], and replaceAll keeps only those
        // digits as out_trade_no. For example, …["123"]… gives 123. The payment notice then moves
        // the order into appraisal.
        call("pay/notify", "out_trade_no=" + call("order/generateOrder", "goodsId=" + goodsId).replaceAll(".*\\[\"(\\d+)\"].*", "$1"));
    }

    /** A pull while the stand-in can't be reached: it fails, says so and puts its spinner away. */
    private void failedPull(View refreshLayout, int dy) {
        // A failed pull must show the busy toast and slide the list's first child back to a
        // translationY of 0.
        offline(() -> drag(refreshLayout, dy));
        assertEquals("网络繁忙，请稍后再试!", toast());
        assertEquals(0, ((ViewGroup) refreshLayout).getChildAt(0).getTranslationY(), 0);
    }

    // ------------------------------------------------------------------ J1.14 the list

    @Test
    public void fivePagesListTheOrdersOfTheirStateAndSayWhenAllAreLoaded() throws Exception {
        // With 6 seeded orders, each page holds only its own state, in server order. More orders
        // are then added to check paging.
        OwnActivity own = Robolectric.buildActivity(OwnActivity.class).setup().get();
        own.findViewById(R.id.rl_own_jianding).performClick(); // logged out: log in first
        assertEquals(LoginActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
        login();
        own.findViewById(R.id.rl_own_jianding).performClick();
        OwnIdentifyActivity screen = open(own, OwnIdentifyActivity.class);
        assertTrue(texts(screen.getWindow().getDecorView()).contains("鉴定订单"));
        // ALL holds every order in the order the server sends them, so the online order
        // 202501010007 comes second.
        assertEquals("202501010001 202501010007 202501010002 202501010003 202501010005 202501010006", ids(page(screen, ALL, 6)));
        assertEquals("202501010001", ids(page(screen, ING, 1)));
        assertEquals("202501010007 202501010002", ids(page(screen, EVALUATE, 2)));
        assertEquals("202501010003", ids(page(screen, OK, 1)));
        RecyclerView refund = page(screen, REFUND, 1);
        assertEquals("202501010005", ids(refund));
        assertTrue(texts(card(refund, "202501010005")).contains("司法鉴定"));
        assertEquals("退款中", ((TextView) card(refund, "202501010005").findViewById(R.id.tv_order_state)).getText().toString());
        // fewer than a full page: the load-more drag only says all are loaded
        drag((View) page(screen, ALL, 6).getParent(), -300);
        // With 6 orders, fewer than a full page, the load-more drag only reports that everything
        // is loaded.
        assertEquals("已加载全部", toast());
        // 31 orders: a refresh starts the paging again
        for (int i = 0; i < 25; i++) paidOrder("1");
        View list = (View) page(screen, ALL, 6).getParent();
        // Running the loop twice shows that a refresh starts over at the first 20 instead of
        // adding to the 31.
        for (int i = 0; i < 2; i++) {
            drag(list, 300);
            page(screen, ALL, 20);
            drag(list, -300);
            page(screen, ALL, 31);
        }
    }

    @Test
    public void aFailedPullEndsItsSpinnerAndTheFailedPageComesWithTheNextPull() throws Exception {
        login();
        for (int i = 0; i < 25; i++) paidOrder("1");
        OwnIdentifyActivity screen = orders();
        int[] shown = {20, 20, 2, 1, 1};
        for (int i = ALL; i <= REFUND; i++) {
            View list = (View) page(screen, i, shown[i]).getParent();
            failedPull(list, 300);
            assertEquals(shown[i], page(screen, i, shown[i]).getAdapter().getItemCount());
        }
        // page 2 fails to come, the next pull brings it
        View all = (View) page(screen, ALL, 20).getParent();
        // A failed load-more does not advance the page number, so the next drag still brings the
        // rows from 21 to 31.
        failedPull(all, -300);
        drag(all, -300);
        page(screen, ALL, 31);
    }

    @Test
    public void leavingWhileTheListRefreshesLeavesNoRefreshLoopBehind() {
        login();
        ActivityController<OwnIdentifyActivity> controller = Robolectric.buildActivity(OwnIdentifyActivity.class).setup();
        pull((View) page(controller.get(), ALL, 6).getParent(), 300);
        controller.pause().stop().destroy();
        settle(); // the refresh's answer comes after the page is gone
        later(2000);
        // Duration.ZERO from getNextScheduledTaskTime means no task is waiting on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void loggedOutUserIsSentToLoginAndAnEmptyPageShowsNothing() {
        login("13900000003", "111111"); // a user with no orders
        OwnIdentifyActivity screen = orders();
        RecyclerView all = page(screen, ALL, 0);
        // The empty view lives two levels above the list, not inside it.
        View empty = ((View) all.getParent().getParent()).findViewById(R.id.rl_order_nothing);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        PrefsUtils.putBoolean(screen, "isLogin", false);
        login();
        screen = orders();
        View card = card(page(screen, ALL, 6), "202501010001");
        PrefsUtils.putBoolean(screen, "isLogin", false);
        click(card, R.id.rl_infoshow);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(card, R.id.tv_order_contact);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ order detail, contact

    @Test
    public void detailShowsTheOrderWithTheResultStampAndContactOpensTheServiceChat() {
        login();
        OwnIdentifyActivity screen = orders();
        click(card(page(screen, EVALUATE, 2), "202501010002"), R.id.rl_infoshow);
        OrderDetailActivity detail = open(screen, OrderDetailActivity.class);
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("名表") && shown.contains("202501010002") && shown.contains("待评价"));
        assertEquals(View.GONE, detail.findViewById(R.id.iv_result).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_orderDetail_contact).getVisibility());
        // the done page passes the result: the stamp says fake
        click(card(page(screen, OK, 1), "202501010003"), R.id.rl_infoshow);
        detail = open(screen, OrderDetailActivity.class);
        ImageView stamp = detail.findViewById(R.id.iv_result);
        assertEquals(View.VISIBLE, stamp.getVisibility());
        // The stamp image is the result_false resource.
        assertEquals(R.mipmap.result_false, shadowOf(stamp.getDrawable()).getCreatedFromResId());

        // contact: no account stored for the order yet, the stand-in's service phone is fetched and used
        View card = card(page(screen, ALL, 6), "202501010001");
        click(card, R.id.tv_order_contact);
        // The fetched account is stored under the order's id before the chat opens.
        waitFor(() -> !PrefsUtils.getString(screen, "202501010001", "").isEmpty());
        // The chat opens only after this 1.5 s advance of the main-looper clock.
        later(1500);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000001", chat.getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT));
        // The order's appraisal type is also stored, under the account followed by
        // "_appraisaltype".
        assertEquals("201", PrefsUtils.getString(screen, "13800000001_appraisaltype", ""));
        // stored now: the chat opens at once
        click(card, R.id.tv_order_contact);
        assertEquals("13800000001", shadowOf(screen).getNextStartedActivity().getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT));
    }

    // ------------------------------------------------------------------ J1.16 ship, J1.17 track

    @Test
    public void shipTheItemThenTrackIt() {
        login();
        OwnIdentifyActivity screen = orders();
        RecyclerView all = page(screen, ALL, 6);
        click(card(all, "202501010001"), R.id.tv_order_express);
        SendShiwuAndSifaActivity send = open(screen, SendShiwuAndSifaActivity.class);
        assertTrue(texts(send.getWindow().getDecorView()).contains("北京市朝阳区建国路1号鉴定中心"));
        send.findViewById(R.id.rl_sendCompnay).performClick();
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        WuLiuCompanyActivity company = Robolectric.buildActivity(WuLiuCompanyActivity.class, pick).setup().get();
        company.findViewById(R.id.btn_confirm).performClick();
        // The company picker returns result code 1102 with a CompanyName extra, and both go back
        // unchanged.
        assertEquals(1102, shadowOf(company).getResultCode());
        Intent chosen = shadowOf(company).getResultIntent();
        assertEquals("顺丰速运", chosen.getStringExtra("CompanyName"));
        shadowOf(send).receiveResult(pick, 1102, chosen);
        ((EditText) send.findViewById(R.id.et_recycle_sendid)).setText("SF1234567890");
        send.findViewById(R.id.tv_send).performClick();
        // Each poll advances the clock by 100 ms, so a finish posted with a delay is reached while
        // waitFor checks.
        waitFor(() -> {
            later(100);
            return send.isFinishing();
        });
        // the list's card now tracks the shipment
        click(card(all, "202501010001"), R.id.tv_order_express);
        Intent track = shadowOf(screen).getNextStartedActivity();
        // The tracking screen is told, through isOrder = 1, that it tracks an appraisal order.
        assertEquals(1, track.getIntExtra("isOrder", 0));
        WuLiuActivity wuliu = Robolectric.buildActivity(WuLiuActivity.class, track).setup().get();
        waitFor(() -> texts(wuliu.getWindow().getDecorView()).contains("顺丰已收取快件"));
        String shown = texts(wuliu.getWindow().getDecorView());
        assertTrue(shown, shown.contains("202501010001") && shown.contains("快件已由鉴定中心签收"));
        assertEquals("已签收", ((TextView) wuliu.findViewById(R.id.tv_wuliuState)).getText().toString());
    }

    @Test
    public void theShippingButtonComesBackOnARowThatShowedAnOnlineOrderInAppraisal() throws Exception {
        login();
        paidOrder("5"); // an online order in appraisal: its row has no shipping button
        OwnIdentifyActivity screen = orders();
        RecyclerView all = page(screen, ALL, 7);
        for (int tick = 0; tick < 4; tick++) {
            // Four ticks of 500 ms cover several rebinds of every row.
            later(500); // the list binds its rows anew twice a second
            for (String id : new String[]{"202501010002", "202501010006"}) {
                assertNotEquals(id, 0, card(all, id).findViewById(R.id.tv_order_express).getLayoutParams().width);
            }
        }
    }

    @Test
    public void shippingNeedsNumberAndCompanyAndBackAsksFirst() throws Exception {
        login();
        OwnIdentifyActivity screen = orders();
        click(card(page(screen, ALL, 6), "202501010001"), R.id.tv_order_express);
        SendShiwuAndSifaActivity send = open(screen, SendShiwuAndSifaActivity.class);
        send.findViewById(R.id.tv_send).performClick();
        assertEquals("", toast()); // blank message: no number
        ((EditText) send.findViewById(R.id.et_recycle_sendid)).setText("SF1234567890");
        send.findViewById(R.id.tv_send).performClick();
        assertEquals("请选择快递公司", toast());
        // The server's state=0 list still reports couriercount 0 for the order.
        assertTrue(call("personal/getOrderInfo", "state=0&pageNo=1&pageSize=20").contains("\"couriercount\":0"));
        // back asks first; cancelling stays, confirming leaves
        send.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.btn_exit_dialog).performClick();
        assertFalse(send.isFinishing());
        send.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog).performClick();
        assertTrue(send.isFinishing());
    }

    /** The phone's gallery: answers the path of one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test sets it before the scanner's query reaches a provider instance.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[]{path});
            return c;
        }

        /**
         * Only query matters. The other calls change nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanTheCourierNumberFromAPictureOfTheSlip() throws Exception {
        login();
        OwnIdentifyActivity screen = orders();
        click(card(page(screen, ALL, 6), "202501010001"), R.id.tv_order_express);
        SendShiwuAndSifaActivity send = open(screen, SendShiwuAndSifaActivity.class);
        // a picture of the slip's bar code in the gallery
        BitMatrix code = new MultiFormatWriter().encode("SF1234567890", BarcodeFormat.CODE_128, 400, 120);
        Bitmap picture = Bitmap.createBitmap(440, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        // Each set module is painted black on a white 440×160 bitmap at an offset of 20, leaving a
        // white margin around the code.
        for (int x = 0; x < 400; x++) for (int y = 0; y < 120; y++) if (code.get(x, y)) picture.setPixel(x + 20, y + 20, Color.BLACK);
        File file = new File(send.getCacheDir(), "slip.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = file.getPath();
        ShadowContentResolver.registerProviderInternal("media", new Gallery());

        send.findViewById(R.id.iv_scanCode).performClick();
        Intent scanIntent = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(CommonScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        CommonScanActivity scan = Robolectric.buildActivity(CommonScanActivity.class, scanIntent).setup().get();
        scan.findViewById(R.id.qrcode_g_gallery).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's answer is a media URI, which Gallery resolves to the slip file.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        waitFor(scan::isFinishing);
        // The scanner finishes with result code 1003 carrying the decoded number, and both go back
        // unchanged.
        assertEquals(1003, shadowOf(scan).getResultCode());
        shadowOf(send).receiveResult(scanIntent, 1003, shadowOf(scan).getResultIntent());
        assertEquals("SF1234567890", ((EditText) send.findViewById(R.id.et_recycle_sendid)).getText().toString());
        // the courier-number service is asked for the company; its name comes from a blanked asset, so none shows
        waitFor(() -> true);
        send.findViewById(R.id.tv_send).performClick();
        assertEquals("请选择快递公司", toast());
    }

    // ------------------------------------------------------------------ J1.15 rate the appraiser

    @Test
    public void rateTheAppraiserOfAnOnlineOrder() throws Exception {
        login();
        OwnIdentifyActivity screen = orders();
        RecyclerView evaluate = page(screen, EVALUATE, 2);
        // a physical order's menu offers no rating
        click(card(evaluate, "202501010002"), R.id.tv_order_more);
        assertEquals(View.GONE, popup().findViewById(R.id.pop_more_evaluate).getVisibility());
        click(card(evaluate, "202501010007"), R.id.tv_order_online_more);
        popup().findViewById(R.id.pop_more_evaluate).performClick();
        SendCommentActivity rate = open(screen, SendCommentActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) rate.findViewById(R.id.sv_comment_star)).getChildAt(3).performClick(); // four stars
        rate.findViewById(R.id.tv1).performClick();
        rate.findViewById(R.id.tv3).performClick();
        rate.findViewById(R.id.iv_comment_isWantHide).performClick();
        ((EditText) rate.findViewById(R.id.et_comment_content)).setText("很专业");
        waitFor(() -> true);
        rate.findViewById(R.id.tv_comment_commit).performClick();
        waitFor(() -> {
            later(100);
            return rate.isFinishing();
        });
        String comments = call("dispatch/appraiserComments", "appraiseUserId=20003");
        int at = comments.indexOf("\"orderId\":\"202501010007\"");
        // Cuts from the last { before the orderId to the first } after it, which is the whole
        // comment when it holds no nested object.
        String comment = comments.substring(comments.lastIndexOf('{', at), comments.indexOf('}', at));
        assertTrue(comment, comment.contains("很专业") && comment.contains("\"serviceStar\":4") && comment.contains("\"anonymous\":true") && !comment.contains("小明"));
        // rated: the order is done; the lists reload
        assertEquals("202501010002", ids(page(screen, EVALUATE, 1)));
        assertTrue(call("personal/getOrderInfo", "state=2&pageNo=1&pageSize=20").contains("202501010007"));
        // rating it again is refused: the message shows and the loading dialog closes
        SendCommentActivity again = Robolectric.buildActivity(SendCommentActivity.class, rate.getIntent()).setup().get();
        // The submit is clicked inside the condition, so each poll retries until the refusal toast
        // shows.
        waitFor(() -> {
            again.findViewById(R.id.tv_comment_commit).performClick();
            return "该订单暂不能评价".equals(toast());
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ re-appraisal

    @Test
    public void reviewWithinSevenDaysOpensThePhysicalPageWithTheOrderElseExpires() {
        hour(12);
        login();
        IdentifyActivity2 home = Robolectric.buildActivity(IdentifyActivity2.class).setup().get();
        waitFor(() -> true);
        OwnIdentifyActivity screen = orders();
        RecyclerView all = page(screen, ALL, 6);
        click(card(all, "202501010003"), R.id.tv_order_review);
        // The done order 202501010003 is refused as expired, and no ReviewDialog opens.
        assertEquals("审核时间已过期!", toast());
        // instanceof is also false when no dialog exists.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ReviewDialog);
        click(card(all, "202501010007"), R.id.tv_order_review);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_review).performClick();
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The review asks MainActivity for tab 0.
        assertEquals(0, main.getIntExtra("tab", -1));
        // one MainActivity: the open one, whose appraisal home gets the broadcast, comes to the front
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo.launchMode);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the main looper has run, the open home's pager is on item 3 and shows the popup
        // whose button starts payment with reviewOrderId.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.identify_tab_pager)).getCurrentItem());
        popup().findViewById(R.id.tv_nowIdentify).performClick();
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("202501010007", pay.getStringExtra("reviewOrderId"));

        // the to-rate page takes the same path, in one tap
        click(card(page(screen, EVALUATE, 2), "202501010007"), R.id.tv_order_review);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_review).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        popup().findViewById(R.id.tv_nowIdentify).performClick();
        assertEquals("202501010007", shadowOf(home).getNextStartedActivity().getStringExtra("reviewOrderId"));
    }

    // ------------------------------------------------------------------ report, complain, delete, share

    @Test
    public void reportIsShownAndSavedAsAnImage() {
        login();
        OwnIdentifyActivity screen = orders();
        click(card(page(screen, ALL, 6), "202501010007"), R.id.tv_order_report);
        NewReportActivity report = open(screen, NewReportActivity.class);
        String shown = texts(report.getWindow().getDecorView());
        assertTrue(shown, shown.contains("在线图片鉴定") && shown.contains("202501010007"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        report.findViewById(R.id.rl_reportBg).performLongClick();
        // listFiles returns null when the folder does not exist, and the length check then fails.
        java.io.File[] saved = new java.io.File(Environment.getExternalStorageDirectory(), "calnobex").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("calnobex") && saved[0].length() > 0);
    }

    @Test
    public void complainAboutAnOrder() {
        login();
        OwnIdentifyActivity screen = orders();
        click(card(page(screen, ALL, 6), "202501010001"), R.id.tv_order_complaint);
        ComplaintActivity complaint = open(screen, ComplaintActivity.class);
        complaint.findViewById(R.id.tv_complaint_submit).performClick();
        assertEquals("请填写投诉内容", toast());
        ((EditText) complaint.findViewById(R.id.et_complaint)).setText("迟迟没有结果");
        complaint.findViewById(R.id.tv_complaint_submit).performClick();
        waitFor(complaint::isFinishing);
        assertEquals("投诉已提交", toast());
    }

    @Test
    public void deleteAnOrderAndShareAResult() throws Exception {
        login();
        OwnIdentifyActivity screen = orders();
        RecyclerView all = page(screen, ALL, 6);
        click(card(all, "202501010003"), R.id.tv_order_online_more);
        popup().findViewById(R.id.pop_more_share).performClick();
        View share = popup();
        assertNotNull(share.findViewById(R.id.ll_weixin));
        share.findViewById(R.id.ll_weixin).performClick(); // WeChat is not installed: a blank message
        assertEquals("", toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Clears toasts so the next blank message comes from ll_qq and not from the ll_weixin tap.
        ShadowToast.reset();
        click(card(all, "202501010003"), R.id.tv_order_online_more);
        popup().findViewById(R.id.pop_more_share).performClick();
        popup().findViewById(R.id.ll_qq).performClick(); // QQ answers not installed: a blank message
        // The ll_qq answer is posted, so the main looper runs before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", toast());

        click(card(all, "202501010003"), R.id.tv_order_online_more);
        popup().findViewById(R.id.pop_more_delete).performClick();
        // The deleted row leaves the open list without a pull.
        waitFor(() -> all.getAdapter().getItemCount() == 5);
        assertNull(card(all, "202501010003"));
        // The server's state=100 query no longer lists the order.
        assertFalse(call("personal/getOrderInfo", "state=100&pageNo=1&pageSize=20").contains("202501010003"));
    }
}
