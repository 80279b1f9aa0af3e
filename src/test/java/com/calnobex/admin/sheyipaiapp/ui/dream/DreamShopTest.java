/*
 * Robolectric tests that drive the dream-shop screens end to end: browsing the goods lists, the
 * goods detail page, buying shares with coins, topping up coins, the pay password and the service
 * pages. Each test opens real activities through `open`, which keeps the last controller in the
 * static `opened`, so a test that later pauses or destroys a screen must copy `opened` before it
 * opens another. Clicks start intents that `next` takes off the shadow's queue and checks, and the
 * test often passes them to `open` to continue the flow. `balance` and `ask` read results straight
 * from the server at `api.baseUrl()` using the token that `login()` saved in prefs, so they only
 * make sense after logging in.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.calnobex.admin.sheyipaiapp.AppTest;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.dream.base_dream.BaseFragment;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamActvity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamChargeActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamContactActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamDetailActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamOrderActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamPayActivity2;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamPayAgreeActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.Dm_ChargeSuccessActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.Dream_QuickGoodsActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.FindPayPassActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.GuideFunctionActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.NewGuideActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.OtherActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.SetPayPassActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.share.ImagePagerActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.utils.EncryptUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

/** Dream shop jobs: browse, goods detail, buying shares with coins, coin top-up, the pay password, service pages. */
public class DreamShopTest extends AppTest {

    // ---------------------------------------------------------------- helpers

    /** The controller of the screen opened last. */
    private static ActivityController<?> opened;

    /**
     * `setup()` runs create, start, resume and makes the window visible, so views are laid out and
     * first loads are started before this returns. The controller goes into `opened` so the caller
     * can drive later lifecycle steps. Each call overwrites `opened`.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened = c;
        return c.get();
    }

    /**
     * For screens that need no extras: the intent only names the class, within the application
     * context.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Gathers the text of every view under the decor view through `texts`. Assertions then match
     * consecutive fields as newline-joined runs, so the views have to appear in that order for a
     * match.
     */
    private static String shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if the view is not in the layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next screen the activity started, checked to be of the type. */
    private static Intent next(Activity a, Class<?> type) {
        // `getNextStartedActivity` removes the intent from the queue, so one start can be checked
        // only once. If nothing was started it returns null and `getComponent` throws. Implicit
        // intents have no component, which is why the QQ check reads the shadow directly.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock forward by `millis` and runs every task that falls
        // due in that span, such as delayed posts and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        waitFor(() -> true);
    }

    private static View popupView() {
        // Takes the newest popup known to the application. The `isShowing` check makes a dismissed
        // popup fail here instead of handing back its stale content view.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    /** The pay-password popup, once the order screen shows it. */
    private static EditText payPassInput() {
        // Polls until the newest popup both shows and holds `again_paypswd_pet`. The share-count
        // popup from the detail page has no such view, so it is never mistaken for this one.
        waitFor(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p.isShowing() && p.getContentView().findViewById(R.id.again_paypswd_pet) != null;
        });
        return popupView().findViewById(R.id.again_paypswd_pet);
    }

    /**
     * Depth-first, pre-order search. The root itself counts if it matches, the first match in
     * child order wins, and null means no view of that type exists in the tree.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * `getDeclaredField` looks only at the object's own runtime class. A field declared in a
     * superclass throws NoSuchFieldException. The value is returned as is, so the store lists
     * fetched through it can be changed in place.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The logged-in user's coin balance and pay-password flag, asked of the stand-in. */
    private JsonObject balance() throws Exception {
        // The row carries at least `balance`, the coin count, and `paypassword`, which is 1 once a
        // pay password has been set and 0 before.
        return ask("custompay/getUserBalance", "");
    }

    /** The first data row the stand-in answers, asked with the logged-in user's token. */
    private JsonObject ask(String path, String form) throws Exception {
        // `setDoOutput(true)` makes HttpURLConnection send a POST. The body is `token=<saved
        // token>` followed directly by `form`, so a non-empty form must start with `&`, for
        // example `&goodsissueId=102&pageNo=1&pageSize=20`. The token defaults to an empty string
        // when nobody is logged in. Nothing is URL-encoded. If `data` is empty, `get(0)` throws.
        HttpURLConnection c = (HttpURLConnection) new URL(api.baseUrl() + "/dream-app-web/app/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=" + PrefsUtils.getString(RuntimeEnvironment.getApplication(), "token", "") + form).getBytes(UTF_8));
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), UTF_8))
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
    }

    private static DreamDetailActivity detail(int issue, String name) {
        // The issue id travels as an int extra under `goodsissueid`. Waiting for the name label to
        // show the expected goods name is how the helper knows the detail load has finished.
        DreamDetailActivity d = open(DreamDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DreamDetailActivity.class).putExtra("goodsissueid", issue));
        waitFor(() -> text(d, R.id.tv_dream_listName).equals(name));
        settle();
        return d;
    }

    /** Detail → 抢 → share popup: the given count (null = as it is) → 去支付. */
    private static void tapPay(DreamDetailActivity d, String count) {
        // 抢 opens the share-count popup. With a null count the popup keeps whatever count it
        // preset.
        d.findViewById(R.id.tv_turnGetNum).performClick();
        View popup = popupView();
        if (count != null) ((EditText) popup.findViewById(R.id.tv_getNum_num)).setText(count);
        popup.findViewById(R.id.tv_turnPay).performClick();
    }

    /** {@link #tapPay} → the order screen it starts. */
    private static DreamOrderActivity orderFrom(DreamDetailActivity d, String count) {
        tapPay(d, count);
        // `next` uses up the started intent, so callers cannot check it again afterwards.
        return open(DreamOrderActivity.class, next(d, DreamOrderActivity.class));
    }

    /** A finger drags the refresh layout down (dy > 0: refresh) or up (dy < 0: load more) and lets go. */
    private static void drag(View layout, int dy) {
        pull(layout, dy);
        waitFor(() -> true);
    }

    /** Pays on the order screen and waits until it closes. */
    private static void payAndClose(DreamOrderActivity o) {
        // Paying runs asynchronously. Each poll moves the clock on 500 ms until the order screen
        // has called finish.
        o.findViewById(R.id.tv_do_nowPay).performClick();
        waitFor(() -> {
            idleFor(500);
            return o.isFinishing();
        });
    }

    /** Pulls the dream home's current list down to refresh and waits until the spinner goes. */
    private static void pullToRefresh(DreamActvity home) {
        SwipeRefreshLayout refresh = home.findViewById(R.id.srl_dream_home);
        // `setRefreshing(true)` only shows the spinner and never calls the listener. The private
        // `mListener` is therefore read by reflection and `onRefresh` is called directly, as a
        // finger pull would do. The wait ends once the spinner is cleared, whether the load
        // succeeded or failed, which is what the offline cases rely on.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
    }

    /** What a goods list shows once scrolled to the row. */
    private static String shownAt(RecyclerView list, int row) {
        // `scrollToPosition` only asks for a layout. The idle lets that layout run so the target
        // rows are bound before their text is read.
        list.scrollToPosition(row);
        idleFor(100);
        return texts(list);
    }

    /** Scrolls a goods list to its end: the next page (empty) loads and the list says there is no more. */
    private static void scrollToTheEnd(RecyclerView list) {
        // A smooth scroll moves forward one frame at a time. Each poll runs 500 ms of frames until
        // the list's footer shows 没有更多了.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> {
            idleFor(500);
            return texts(list).contains("没有更多了");
        });
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void browseDreamHomeByPopularityAndProgress() throws Exception {
        DreamActvity home = open(DreamActvity.class);
        waitFor(() -> shown(home).contains("蓝牙耳机"));
        // Fragment 0 is the popularity tab. Its list is used both for the row checks and for the
        // load-more checks below.
        BaseFragment popular = (BaseFragment) home.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = (RecyclerView) popular.getRecyclerView();
        // One run of a popularity row: name, price, original price, progress and one more count.
        // This tab shows the price with one decimal place, 100.0, while the progress tab below
        // shows 100.00.
        assertTrue(shown(home).contains("智能手机\n100.0\n120.00\n30.00%\n2"));
        // 不足 1% 的进度照实显示：1000 份卖出 5 份
        assertTrue(shownAt(list, 2).contains("电饭煲\n1.0\n0.50%"));
        // 断网时下拉刷新失败后，滑到底仍加载第 2 页（空），显示“没有更多了”
        offline(() -> pullToRefresh(home));
        scrollToTheEnd(list);
        // 拖回顶部下拉刷新：重新加载后收起；再往下拖，复用的行不留别的商品的原价
        list.scrollBy(0, -5000);
        pullToRefresh(home);
        list.scrollBy(0, 5000);
        // After the refresh the rows are rebound into recycled holders. The run must hold only
        // this goods' own values and no original price left over from a row that used the holder
        // before.
        assertTrue(texts(list).contains("充电宝\n4.0\n100.00%"));
        // 进度排序页：同样断网刷新后仍能滑到底
        ((ViewPager) home.findViewById(R.id.vp_dream_home)).setCurrentItem(1);
        waitFor(() -> true);
        // The progress tab's fragment is index 1 in the fragment manager once the pager has moved
        // to it.
        RecyclerView byRate = (RecyclerView) ((BaseFragment) home.getSupportFragmentManager().getFragments().get(1)).getRecyclerView();
        assertTrue(texts(byRate).startsWith("智能手机\n100.00\n120.00\n30.00%"));
        assertTrue(shownAt(byRate, 2).contains("电饭煲\n1.00\n0.50%"));
        offline(() -> pullToRefresh(home));
        scrollToTheEnd(byRate);
        // 点一行打开详情
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Clicks `ll_View` inside the first popularity row. The started detail intent carries that
        // row's issue id, 101.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_View).performClick();
        assertEquals(101, next(home, DreamDetailActivity.class).getIntExtra("goodsissueid", -1));
    }

    @Test
    public void quickGoodsListBannerAndImagePager() {
        // Opens with no login. The quick-goods list and its banner load without a token.
        Dream_QuickGoodsActivity quick = open(Dream_QuickGoodsActivity.class);
        waitFor(() -> shown(quick).contains("话费充值卡"));
        assertTrue(shown(quick).contains("电影票"));
        // 两张 banner：点一张打开大图浏览
        View banner = quick.findViewById(R.id.rp_dream_banner);
        waitFor(() -> find(banner, ImageView.class) != null);
        // Clicks the first ImageView found inside the banner. The intent must carry both banner
        // URLs and the index of the image that was clicked.
        find(banner, ImageView.class).performClick();
        Intent pager = next(quick, ImagePagerActivity.class);
        assertEquals(2, pager.getStringArrayExtra("image_urls").length);
        ImagePagerActivity images = open(ImagePagerActivity.class, pager);
        // The indicator shows the index plus one over the count. For example, an `image_index` of
        // 0 gives "1/2".
        assertEquals((pager.getIntExtra("image_index", -1) + 1) + "/2", text(images, R.id.tv_image_indicator));
        // 图片还没下载完就关掉浏览页：之后下载失败，不再出错
        ImageLoader.getInstance().pause();
        ImagePagerActivity closed = open(ImagePagerActivity.class, new Intent().putExtra("image_urls", new String[] {api.baseUrl() + "/files/none.png"}));
        View loading = closed.findViewById(R.id.loading);
        // `opened` is the controller of `closed` here, because that was the last screen opened.
        opened.pause().stop().destroy();
        ImageLoader.getInstance().resume();
        waitFor(() -> loading.getVisibility() == View.GONE);
        // 点商品打开详情
        ListView list = quick.findViewById(R.id.lv_dreamRecord_list);
        // Child 0 of the list is a header row, as the `1 + 20` counts below show, so child 1 is
        // the first goods row, issue 103.
        list.getChildAt(1).findViewById(R.id.ll_View).performClick();
        assertEquals(103, next(quick, DreamDetailActivity.class).getIntExtra("goodsissueid", -1));
    }

    @Test
    public void quickGoodsLoadMoreAfterAFailedPageAndAfterARefresh() throws Exception {
        // 后台再上 20 件快抢商品：共 22 件，两页
        @SuppressWarnings("unchecked")
        List<JsonObject> issues = (List<JsonObject>) field(field(api, "store"), "issues");
        for (int id = 201; id <= 220; id++) {
            JsonObject card = issues.get(2).deepCopy();
            card.addProperty("goodsissueId", id);
            issues.add(card);
        }
        // 最新的一件 1000 份卖出 5 份：不足 1% 的进度照实显示
        issues.get(issues.size() - 1).addProperty("totalAmount", 1000);
        // This raises the createTime of the last card, id 220. The check on row 1 below shows that
        // this card then comes first in the list.
        issues.get(issues.size() - 1).addProperty("createTime", 1737000000000L);
        // A paid order of 5 shares against issue 220, whose total is now 1000. That is 5 / 1000 =
        // 0.50%, which must show with two decimals and not be rounded to 0 or 1.
        JsonObject order = new JsonObject();
        order.addProperty("goodsissueId", 220);
        order.addProperty("buyAmount", 5);
        order.addProperty("ispay", 1);
        ((List<JsonObject>) field(field(api, "store"), "dreamOrders")).add(order);
        Dream_QuickGoodsActivity quick = open(Dream_QuickGoodsActivity.class);
        ListView list = quick.findViewById(R.id.lv_dreamRecord_list);
        View refresh = quick.findViewById(R.id.mrl_refreshLayout);
        // The first page holds 20 goods plus the header row, so the adapter count is 21.
        waitFor(() -> list.getAdapter().getCount() == 1 + 20);
        // `getView(1, null, list)` builds the first goods row fresh, with no need to scroll or lay
        // out.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("\n0.50%"));
        // 断网时上拉：转圈收起；联网后再上拉，加载的还是第 2 页
        offline(() -> drag(refresh, -400));
        drag(refresh, -400);
        assertEquals(1 + 22, list.getAdapter().getCount());
        // 下拉刷新回到第 1 页，再上拉又是第 2 页
        drag(refresh, 400);
        assertEquals(1 + 20, list.getAdapter().getCount());
        drag(refresh, -400);
        assertEquals(1 + 22, list.getAdapter().getCount());
    }

    @Test
    public void goodsDetailShowsPricesProgressBuyersAndBanner() throws Exception {
        login();
        DreamDetailActivity d = detail(101, "智能手机");
        // The controller is saved now, because later `open` calls overwrite `opened`.
        ActivityController<?> screen = opened;
        assertEquals("100.00", text(d, R.id.tv_dream_nowPrice));
        assertEquals("120.00", text(d, R.id.tv_dream_oldPrice));
        assertEquals("30", text(d, R.id.tv_dream_had));
        assertEquals("80.00", text(d, R.id.tv_dream_recyclePrice));
        // Issue 101 has no winner yet, so the winner row stays hidden.
        assertEquals(View.GONE, d.findViewById(R.id.ll_show_winner).getVisibility());
        // 回收价的问号：图片提示框
        d.findViewById(R.id.iv_problem_recycle).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // 滚动条：最近的购买
        waitFor(() -> {
            idleFor(1000);
            return text(d, R.id.tv_sling_userName).length() > 0;
        });
        // 图文页
        WebView web = find(d.findViewById(R.id.vp_scroll), WebView.class);
        // The picture-and-text page loads a URL ending in `infoPic=`, followed by the goods
        // pictures joined by commas.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("infoPic=" + api.baseUrl() + "/img/phone1.png," + api.baseUrl() + "/img/phone2.png"));
        // 购买记录页：买家，点一行看他的梦想主页
        d.findViewById(R.id.ly_page2).performClick();
        waitFor(() -> {
            // The buyer page's list can be null until the fragment has created its view, so it is
            // checked before use.
            View list = ((BaseFragment) d.getSupportFragmentManager().getFragments().get(1)).getRecyclerView();
            return list != null && texts(list).contains("阿花") && texts(list).contains("小明");
        });
        RecyclerView buyers = (RecyclerView) ((BaseFragment) d.getSupportFragmentManager().getFragments().get(1)).getRecyclerView();
        // The first buyer row's `ll_join` opens that buyer's page with `userId` 10002.
        buyers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_join).performClick();
        assertEquals(10002, next(d, OtherActivity.class).getIntExtra("userId", -1));
        // 轮播图：点一张打开大图
        find(d.findViewById(R.id.rp_dream_banner), ImageView.class).performClick();
        assertEquals(2, next(d, ImagePagerActivity.class).getStringArrayExtra("image_urls").length);
        // 下拉刷新与回到本页后，仍是两页
        d.onRefreshBegin(null);
        screen.pause().resume();
        waitFor(() -> true);
        idleFor(500);
        // Neither the refresh nor the resume may add a second set of pages. The pager must still
        // hold exactly the two pages.
        assertEquals(2, ((ViewPager) d.findViewById(R.id.vp_scroll)).getAdapter().getCount());
        // 滚动条的线程还睡着时关掉本页（睡眠要拿时钟的锁：先拿住它）：线程醒来后不再续起轮播
        TextView buyer = d.findViewById(R.id.tv_sling_userName);
        // Holding the clock's monitor keeps the scroller thread from finishing its sleep. That
        // thread can therefore only wake after the screen has been paused, stopped and destroyed.
        synchronized (ShadowPausedSystemClock.class) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            screen.pause().stop().destroy();
        }
        // Clearing the label makes any later scroller update visible. Ten rounds of a 50 ms real
        // sleep plus 1 s of looper time give the thread time to post, and the label must stay
        // empty.
        buyer.setText("");
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idleFor(1000);
        }
        assertEquals("", buyer.getText().toString());
    }

    @Test
    public void buySharesWithCoinsUntilTheDrawPicksAWinner() throws Exception {
        login();
        DreamDetailActivity d = detail(102, "蓝牙耳机");
        d.findViewById(R.id.tv_turnGetNum).performClick();
        View popup = popupView();
        // For issue 102 the popup offers 20 shares that this user can buy.
        assertEquals("20", ((TextView) popup.findViewById(R.id.tv_canByCount)).getText().toString());
        // The 2 button picks a fifth of the buyable count: 20 / 10 × 2 = 4. Plus then gives 5 and
        // minus gives 4 again.
        popup.findViewById(R.id.tv_getNum_2).performClick();       // 20/10*2
        popup.findViewById(R.id.ll_getNum_plus).performClick();
        popup.findViewById(R.id.ll_getNum_reduce).performClick();
        assertEquals("4", ((EditText) popup.findViewById(R.id.tv_getNum_num)).getText().toString());
        popup.findViewById(R.id.tv_turnPay).performClick();
        Intent toOrder = next(d, DreamOrderActivity.class);
        // No pay password has been set yet, so the order intent carries `password` 0 and paying
        // asks for no password.
        assertEquals(0, toOrder.getIntExtra("password", -1));
        DreamOrderActivity o = open(DreamOrderActivity.class, toOrder);
        // One coin per share: 4 shares cost 4 of the 200 coins, which leaves 196 after paying.
        assertEquals("4", text(o, R.id.tv_do_totalMoney));
        assertEquals("200", text(o, R.id.tv_do_ownMoney));
        payAndClose(o);
        assertEquals(196, balance().get("balance").getAsInt());
        // 买下剩余的 11 份：售罄即开奖
        d = detail(102, "蓝牙耳机");
        waitFor(() -> true);
        o = orderFrom(d, "11");
        ((EditText) o.findViewById(R.id.et_do_message)).setText("想要耳机");
        payAndClose(o);
        // 196 − 11 = 185. These 11 shares sell out issue 102.
        assertEquals(185, balance().get("balance").getAsInt());
        // The newest purchase record comes first, so row 0 must be this 11-share order together
        // with its message.
        JsonObject last = ask("goods/dreamDynamics", "&goodsissueId=102&pageNo=1&pageSize=20");
        assertEquals(11, last.get("buyAmount").getAsInt());
        assertEquals("想要耳机", last.get("dreamWord").getAsString());
        DreamDetailActivity drawn = detail(102, "蓝牙耳机");
        assertEquals(View.VISIBLE, drawn.findViewById(R.id.ll_show_winner).getVisibility());
        assertFalse(text(drawn, R.id.tv_dream_preWinner).isEmpty());
        assertFalse(text(drawn, R.id.tv_dream_winTime).isEmpty());
        // Once drawn, the sold count shows the full 20, the winner row appears and 抢 is hidden.
        assertEquals("20", text(drawn, R.id.tv_dream_had));
        assertEquals(View.GONE, drawn.findViewById(R.id.tv_turnGetNum).getVisibility());
    }

    @Test
    public void payPasswordIsAskedOnceSetAndChecked() throws Exception {
        login();
        SetPayPassActivity set = open(SetPayPassActivity.class);
        ((EditText) set.findViewById(R.id.et_setPass)).setText("123456");
        ((EditText) set.findViewById(R.id.et_confirmPass)).setText("123456");
        // Matching six-digit entries set the password. The screen finishes only after the server
        // has accepted it.
        set.findViewById(R.id.tv_confirm_pass).performClick();
        waitFor(() -> {
            idleFor(500);
            return set.isFinishing();
        });
        assertEquals(1, balance().get("paypassword").getAsInt());
        // 本机只留支付密码的摘要
        assertEquals(EncryptUtils.encrypt("123456"), PrefsUtils.getString(set, "payPass", ""));

        // From here the order intent carries `password` 1, so paying first opens the password
        // popup.
        DreamDetailActivity d = detail(101, "智能手机");
        waitFor(() -> true);
        DreamOrderActivity o = orderFrom(d, null);
        assertEquals(1, o.getIntent().getIntExtra("password", -1));
        o.findViewById(R.id.tv_do_nowPay).performClick();
        // Typing the digits is enough to submit. A wrong password shows a toast and leaves the
        // balance at 200.
        payPassInput().setText("654321");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(200, balance().get("balance").getAsInt());
        // 忘记密码
        o.findViewById(R.id.tv_do_nowPay).performClick();
        payPassInput();
        // Forgot-password inside the popup opens FindPayPassActivity.
        popupView().findViewById(R.id.tv_forgetPayPass).performClick();
        next(o, FindPayPassActivity.class);
        // 正确密码
        o.findViewById(R.id.tv_do_nowPay).performClick();
        // The right password pays the default share count, and 200 − 1 = 199.
        payPassInput().setText("123456");
        waitFor(() -> {
            idleFor(500);
            return o.isFinishing();
        });
        assertEquals(199, balance().get("balance").getAsInt());
    }

    @Test
    public void topUpCoinsWithAlipay() throws Exception {
        login();
        DreamChargeActivity charge = open(DreamChargeActivity.class);
        // `tv_money2` picks 50 coins. The display shows it with two decimals, while the pay intent
        // carries the plain string "50".
        charge.findViewById(R.id.tv_money2).performClick();
        assertEquals("50.00", text(charge, R.id.tv_charge_showMoney));
        charge.findViewById(R.id.tv_charge_nowPay).performClick();
        Intent toPay = next(charge, DreamPayActivity2.class);
        assertEquals("50", toPay.getStringExtra("amount"));
        DreamPayActivity2 pay = open(DreamPayActivity2.class, toPay);
        ListView types = pay.findViewById(R.id.pl_do_payType);
        // Waits for both pay types to load. Row 0 is WeChat and is selected by default, row 1 is
        // Alipay.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
        // 默认微信（未安装）
        pay.findViewById(R.id.tv_do_nowPay).performClick();
        assertEquals("请先装微信客户端", ShadowToast.getTextOfLatestToast());
        // 支付宝：未付款
        types.performItemClick(types.getChildAt(1), 1, 1);
        pay.findViewById(R.id.tv_do_nowPay).performClick();
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(200, balance().get("balance").getAsInt());
        // 支付宝：付款
        PayTask.setPaid(true);
        try {
            pay.findViewById(R.id.tv_do_nowPay).performClick();
            waitFor(pay::isFinishing);
        } finally {
            PayTask.setPaid(false);
        }
        // 200 + 50 = 250. The success screen is then started with the same amount.
        assertEquals(250, balance().get("balance").getAsInt());
        Intent toSuccess = next(pay, Dm_ChargeSuccessActivity.class);
        assertEquals("50", toSuccess.getStringExtra("amount"));
        // 成功页：首次提示设置支付密码
        Dm_ChargeSuccessActivity success = open(Dm_ChargeSuccessActivity.class, toSuccess);
        assertEquals("50", text(success, R.id.tv_amount));
        // The first success screen shows a dialog offering to set a pay password. Its confirm
        // button opens SetPayPassActivity and stores `isFirstShowDialog` as false.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog).performClick();
        next(success, SetPayPassActivity.class);
        assertFalse(PrefsUtils.getBoolean(success, "isFirstShowDialog", true));
        // 再次成功：不再提示；完成按钮广播关闭充值页
        ShadowDialog.reset();
        Dm_ChargeSuccessActivity again = open(Dm_ChargeSuccessActivity.class, toSuccess);
        assertNull(ShadowDialog.getLatestDialog());
        // The done button sends a broadcast that makes the still-open charge screen finish.
        again.findViewById(R.id.tv_title_function2).performClick();
        waitFor(() -> true);
        assertTrue(charge.isFinishing());
    }

    @Test
    public void topUpCoinsWithWeChat() throws Exception {
        login();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // WeChat counts as present when its package is installed and the SDK flags are set. The
        // flags are cleared in `finally`.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        WXAPIFactory.setInstalled(true);
        WXAPIFactory.setPaid(true);
        try {
            DreamPayActivity2 pay = open(DreamPayActivity2.class, new Intent().putExtra("amount", "30"));
            ActivityController<?> screen = opened;
            waitFor(() -> ((ListView) pay.findViewById(R.id.pl_do_payType)).getAdapter() != null);
            pay.findViewById(R.id.tv_do_nowPay).performClick();
            // The WeChat result screen is started through the application.
            // `peekNextStartedActivity` waits without using the intent up, and
            // `getNextStartedActivity` then takes it.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
            open(WXPayEntryActivity.class, wx);
            waitFor(() -> true);
            // Opening the result screen delivers the payment result. Pausing and resuming the pay
            // screen lets it act on that result, so it moves to the success screen with "30", and
            // 200 + 30 = 230.
            screen.pause().resume();
            assertEquals("30", next(pay, Dm_ChargeSuccessActivity.class).getStringExtra("amount"));
            assertEquals(230, balance().get("balance").getAsInt());
        } finally {
            WXAPIFactory.setInstalled(false);
            WXAPIFactory.setPaid(false);
        }
    }

    @Test
    public void contactGuideAndAgreementPages() {
        DreamContactActivity contact = open(DreamContactActivity.class);
        // Tapping the WeChat service row copies the account name shown in `tv_wechat` to the
        // clipboard and shows a toast.
        contact.findViewById(R.id.rl_wechatSer).performClick();
        assertEquals("示例公众号已复制", ShadowToast.getTextOfLatestToast());
        assertEquals(text(contact, R.id.tv_wechat), ((ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        contact.findViewById(R.id.rl_QQSer).performClick();
        // The QQ row starts an implicit ACTION_VIEW intent. It has no component, so `next` cannot
        // check it.
        assertEquals(Intent.ACTION_VIEW, shadowOf(contact).getNextStartedActivity().getAction());

        NewGuideActivity guide = open(NewGuideActivity.class);
        WebView web = guide.findViewById(R.id.wb_guide);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/h5/work/novice.html"));
        ((NewGuideActivity.JsInterface) shadowOf(web).getJavascriptInterface("jumpVC"))
                .showAndroid(new String[] {"http://h5.example/h5/work/rule.html", "规则"});
        GuideFunctionActivity page = open(GuideFunctionActivity.class, next(guide, GuideFunctionActivity.class));
        assertEquals("规则", text(page, R.id.tv_title_name));
        assertEquals("http://h5.example/h5/work/rule.html", shadowOf((WebView) page.findViewById(R.id.wb_guide)).getLastLoadedUrl());

        // The amount and the balance go in as strings. The agreement link alone does not need a
        // login.
        DreamOrderActivity order = open(DreamOrderActivity.class, new Intent().putExtra("buyAmount", "1").putExtra("ownBalance", "0"));
        order.findViewById(R.id.tv_do_agree).performClick();
        DreamPayAgreeActivity agree = open(DreamPayAgreeActivity.class, next(order, DreamPayAgreeActivity.class));
        assertTrue(shadowOf(find(agree.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl().endsWith("service_agreement.html"));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void shareLimitsLoginGateAndDrawnGoods() throws Exception {
        // 未登录：快抢商品的抢 → 登录
        DreamDetailActivity quick = detail(103, "话费充值卡");
        quick.findViewById(R.id.ly_page2).performClick();      // 只有一页：点参与记录后下拉刷新
        quick.onRefreshBegin(null);
        // Issue 103 has a single detail page. After the refresh, 抢 must still be visible.
        assertTrue(quick.findViewById(R.id.tv_turnGetNum).isShown());
        quick.findViewById(R.id.tv_turnGetNum).performClick();
        // With no login, 抢 opens the login screen and nothing else.
        next(quick, LoginActivity.class);

        login();
        // 份数超过可买总数
        DreamDetailActivity d = detail(101, "智能手机");
        waitFor(() -> true);
        d.findViewById(R.id.tv_turnGetNum).performClick();
        View popup = popupView();
        popup.findViewById(R.id.tv_getNum_zui).performClick();          // 50，已买 10：最多 40
        popup.findViewById(R.id.tv_turnPay).performClick();
        assertEquals("已超过您可购买总份数", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());
        // 份数为空、为 0、超出 int：都不下单
        for (String count : new String[] {"", "0", "9999999999"}) {
            tapPay(d, count);
            assertEquals(count.length() > 1 ? "已超过您可购买总份数" : "请输入购买份数", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(d).getNextStartedActivity());
        }
        d.findViewById(R.id.tv_turnGetNum).performClick();
        popup = popupView();
        ((EditText) popup.findViewById(R.id.tv_getNum_num)).setText("40");
        // At the 40-share maximum, plus is refused with a toast and the count stays at 40.
        popup.findViewById(R.id.ll_getNum_plus).performClick();
        assertEquals("已超过您可购买总份数", ShadowToast.getTextOfLatestToast());
        assertEquals("40", ((EditText) popup.findViewById(R.id.tv_getNum_num)).getText().toString());

        // 快抢商品每人 1 份：买过后再抢提示已达上限
        quick = detail(103, "话费充值卡");
        waitFor(() -> true);
        quick.findViewById(R.id.tv_turnGetNum).performClick();
        // Quick goods skip the popup: 抢 goes straight to the order with `buyAmount` "1".
        Intent toOrder = next(quick, DreamOrderActivity.class);
        assertEquals("1", toOrder.getStringExtra("buyAmount"));
        payAndClose(open(DreamOrderActivity.class, toOrder));
        quick = detail(103, "话费充值卡");
        waitFor(() -> true);
        quick.findViewById(R.id.tv_turnGetNum).performClick();
        // After one paid share, 抢 is blocked with a toast and no screen starts.
        assertEquals("您可购买份数已达上限!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(quick).getNextStartedActivity());

        // 已揭晓商品：显示中奖者，不能再抢
        DreamDetailActivity drawn = detail(104, "保温杯");
        // For drawn issue 104 the page shows the winner, the winner's share count and message, and
        // hides 抢.
        assertEquals("小明", text(drawn, R.id.tv_dream_preWinner));
        assertEquals("3", text(drawn, R.id.tv_dream_winNum));
        assertEquals("想要杯子", text(drawn, R.id.tv_dream_hope));
        assertEquals(View.GONE, drawn.findViewById(R.id.tv_turnGetNum).getVisibility());
    }

    @Test
    public void tooSmallABalanceLeadsToTopUpAndNoOrder() throws Exception {
        // This account starts with 0 coins, so the order shows a balance of 0.
        login("13900000003", "111111");
        DreamDetailActivity d = detail(101, "智能手机");
        waitFor(() -> true);
        DreamOrderActivity o = orderFrom(d, "2");
        assertEquals("0", text(o, R.id.tv_do_ownMoney));
        o.findViewById(R.id.tv_do_nowPay).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        // Paying with too few coins shows this dialog. Its confirm button opens the top-up screen
        // and no order is placed.
        assertEquals("您好，您的余额不足，请先充值！", title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog).performClick();
        next(o, DreamChargeActivity.class);
        // 充值金额上限 1000：不进入支付
        DreamChargeActivity charge = open(DreamChargeActivity.class);
        ((EditText) charge.findViewById(R.id.et_money)).setText("1000");
        // The typed amount is mirrored with two decimals. 1000 is still refused when paying, while
        // 999 is accepted below.
        assertEquals("1000.00", text(charge, R.id.tv_charge_showMoney));
        charge.findViewById(R.id.tv_charge_nowPay).performClick();
        assertNull(shadowOf(charge).getNextStartedActivity());
        // 清空金额、超出 int 的金额：也不进入支付
        for (String amount : new String[] {"", "10000000000"}) {
            ((EditText) charge.findViewById(R.id.et_money)).setText(amount);
            charge.findViewById(R.id.tv_charge_nowPay).performClick();
            assertNull(shadowOf(charge).getNextStartedActivity());
        }
        ((EditText) charge.findViewById(R.id.et_money)).setText("999");
        charge.findViewById(R.id.tv_charge_nowPay).performClick();
        assertEquals("999", next(charge, DreamPayActivity2.class).getStringExtra("amount"));
        // Only the pay screen was started and nothing was paid, so the balance stays at 0.
        assertEquals(0, balance().get("balance").getAsInt());
    }

    @Test
    public void payPasswordValidationAndResetStopsAtTheBlankPhonePattern() throws Exception {
        login();
        SetPayPassActivity set = open(SetPayPassActivity.class);
        EditText pass = set.findViewById(R.id.et_setPass), confirm = set.findViewById(R.id.et_confirmPass);
        // Checks run in this order: empty password, empty confirmation, mismatch. Each one shows
        // its own toast and stops there.
        set.findViewById(R.id.tv_confirm_pass).performClick();
        assertEquals("请先输入密码", ShadowToast.getTextOfLatestToast());
        pass.setText("123456");
        set.findViewById(R.id.tv_confirm_pass).performClick();
        assertEquals("请再确认密码", ShadowToast.getTextOfLatestToast());
        confirm.setText("123457");
        set.findViewById(R.id.tv_confirm_pass).performClick();
        assertEquals("两次输入密码不一致!", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // None of the failed attempts reached the server, so its pay-password flag is still 0.
        assertEquals(0, balance().get("paypassword").getAsInt());

        // 找回：手机号规则在本副本中为空串，任何手机号都不通过，什么也不发送
        FindPayPassActivity find = open(FindPayPassActivity.class);
        // An empty phone is rejected first.
        find.findViewById(R.id.tv_uf_getCode).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) find.findViewById(R.id.et_uf_phone)).setText(USER_PHONE);
        find.findViewById(R.id.tv_uf_getCode).performClick();
        // Even the logged-in user's own phone is rejected as invalid, and submitting gives the
        // same toast, so the server's pay-password flag stays 0.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        find.findViewById(R.id.tv_uf_submit).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, balance().get("paypassword").getAsInt());
    }
}
