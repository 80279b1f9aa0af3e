/*
 * Exercises the identification home screen and the pages it opens under Robolectric, with a
 * controllable clock zone and a seed store reached through the api field. Helpers shift TimeZone's
 * default so the working-hour gates see a chosen hour. They also add older copies of seed entries
 * so a list spans more than one 20-row page, and drive a pull-to-load while offline and then
 * online. Each click's started intent is read with next, so extras such as detailid, title and url
 * are checked before the next screen is built from them. The default zone is saved when the test
 * instance is created and put back after every test, so hour never leaks into other tests.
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
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.AppTest;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.bean.NewGoods;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.widgets.RedPackageDialog;
import com.calnobex.admin.sheyipaiapp.widgets.ShiwuHelpPopup;
import com.calnobex.admin.sheyipaiapp.widgets.UpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/** The first home screen, the service detail page, the information pages, media reports, certificates and news. */
public class InfoPagesTest extends AppTest {

    /**
     * Captured when the test instance is created, before any hour call in that test changes the
     * default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the clock's zone so that it is now the given hour of the day (working-hour gates). */
    static void hour(int h) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Reads the current hour in UTC and picks the GMT offset that makes local time equal h.
        // For example, at 20 UTC, hour(15) gives (-5 % 24 + 24) % 24 = 19, so GMT+19, and 20 + 19
        // = 39, which is 15 o'clock the next day. The double modulo is needed because Java's %
        // keeps the sign of a negative difference.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + ((h - utc) % 24 + 24) % 24));
    }

    /** Runs the main looper on, delayed messages included, until the condition holds. */
    static void later(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            // Each pass advances the main looper by 200 ms of virtual time, so messages posted
            // with a delay can come due between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** The stand-in's seed list of this key, as back-office staff would edit it. */
    private JsonArray seed(String key) {
        // Reaches the store and its seed object by reflection. getAsJsonArray returns the member
        // itself, so edits made through it change the store.
        return ((JsonObject) ReflectionHelpers.getField(ReflectionHelpers.getField(api, "store"), "seed")).getAsJsonArray(key);
    }

    /** Adds n copies of the seed entry key[i], each older than the last. */
    private void copies(String key, int i, int n) {
        JsonArray l = seed(key);
        for (int k = 1; k <= n; k++) {
            // deepCopy leaves the original entry untouched. Copy k gets a createtime k below the
            // original, so no two copies share a createtime and each copy is older than the one
            // before.
            JsonObject c = l.get(i).getAsJsonObject().deepCopy();
            c.addProperty("createtime", c.get("createtime").getAsLong() - k);
            l.add(c);
        }
    }

    /** Opens the screen, waits for its first 20 rows, loads more while the network is down (the spinner stops), then again. */
    private ListView pagedAfterAFailure(Class<? extends Activity> type, int listId) {
        // The refresh layout is pulled by -400 to load more and by +400 to refresh. A translationY
        // back at 0 means the spinner has closed.
        Activity screen = Robolectric.buildActivity(type).setup().get();
        ListView list = screen.findViewById(listId);
        View refresh = screen.findViewById(R.id.mrl_refreshLayout);
        // The first page is exactly 20 rows, so the seed must hold more than 20 entries for a
        // second page to exist; copies adds them.
        waitFor(() -> list.getAdapter().getCount() == 20);
        // The load-more inside offline fails but must still close the spinner, or the wait would
        // never end. The page it missed has to come with the next pull.
        offline(() -> {
            pull(refresh, -400);
            waitFor(() -> list.getTranslationY() == 0);
        });
        pull(refresh, -400);
        waitFor(() -> list.getTranslationY() == 0);
        return list;
    }

    /**
     * Takes and removes the next started intent, or returns null when none is queued.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return next(a);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheBannerAndOpensEveryEntry() {
        IdentifyActivity home = Robolectric.buildActivity(IdentifyActivity.class).setup().get();
        ImageView banner = home.findViewById(R.id.iv_banner);
        // The banner image arrives after loading, so its drawable is polled.
        waitFor(() -> banner.getDrawable() != null);
        // Loading the home screen stores the service phone under DefaultAppraisalServicePhone; the
        // dial in the help-row test expects the same number.
        assertEquals("13800000000", PrefsUtils.getString(home, "DefaultAppraisalServicePhone", ""));

        // Each entry is a click followed by reading its intent. The online, object and judicial
        // entries share DetailActivity and differ only by detailid 1, 2 and 3.
        Intent online = click(home, R.id.iv_online);
        assertEquals(DetailActivity.class.getName(), online.getComponent().getClassName());
        assertEquals(1, online.getIntExtra("detailid", 0));
        assertEquals("在线鉴定", online.getStringExtra("title"));
        assertEquals(api.baseUrl() + "/h5/online.html", online.getStringExtra("hfiveurl"));
        assertEquals(2, click(home, R.id.iv_object).getIntExtra("detailid", 0));
        assertEquals(3, click(home, R.id.iv_judicial).getIntExtra("detailid", 0));
        Intent school = click(home, R.id.ll_curriculum);
        assertEquals(PeiXunActivity.class.getName(), school.getComponent().getClassName());
        assertEquals(api.baseUrl() + "/h5/school.html", school.getStringExtra("hfiveurl"));
        assertEquals(1, click(home, R.id.iv_government).getIntExtra("type", 0));

        Intent media = click(home, R.id.iv_sina);
        assertEquals(TeamActivity.class.getName(), media.getComponent().getClassName());
        assertEquals("媒体报道", media.getStringExtra("title"));
        assertTrue(media.getStringExtra("url").startsWith("http"));
        assertEquals(1, click(home, R.id.rl_team).getIntExtra("showid", 0));
        assertEquals(TVActivity.class.getName(), click(home, R.id.ll_tv).getComponent().getClassName());
        assertEquals(QueryActivity.class.getName(), click(home, R.id.ll_query).getComponent().getClassName());

        // The company and personal rows toggle their panels, with exactly one panel visible at a
        // time.
        home.findViewById(R.id.rl_company).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_company).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_personal).getVisibility());
        home.findViewById(R.id.rl_personal).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.ll_company).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_personal).getVisibility());
    }

    @Test
    public void homeChecksTheVersionOnceAndDropsSessionsOfOlderBuilds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // hasShownStartDialog is static, so it is reset to let this home show its start dialog.
        // After the dialog it is true, so later homes in the same process skip the dialog.
        IdentifyActivity.hasShownStartDialog = false;
        login();
        Robolectric.buildActivity(IdentifyActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(PrefsUtils.getBoolean(RuntimeEnvironment.getApplication(), "isLogin", false));
        assertTrue(IdentifyActivity.hasShownStartDialog);

        // a session without the isMustLogout key (written by every login of this build) is logged out
        PrefsUtils.remove(RuntimeEnvironment.getApplication(), "isMustLogout");
        // The next home finds the key missing and clears isLogin during setup, so no wait is
        // needed before the check.
        Robolectric.buildActivity(IdentifyActivity.class).setup();
        assertFalse(PrefsUtils.getBoolean(RuntimeEnvironment.getApplication(), "isLogin", false));
    }

    @Test
    public void detailPageShowsThePriceTipOnceAndAppliesWithTheGoods() {
        Intent intent = new Intent().putExtra("detailid", 2).putExtra("title", "实物鉴定").putExtra("hfiveurl", api.baseUrl() + "/h5/object.html");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        WebView web = detail.findViewById(R.id.wv_detail_show);
        // The WebView loads the hfiveurl extra unchanged.
        assertEquals(api.baseUrl() + "/h5/object.html", shadowOf(web).getLastLoadedUrl());
        // The price is split across two views, the integer part 1280 and then .00, with
        // tv_detail_qi shown.
        waitFor(() -> text(detail, R.id.tv_detail_money).equals("1280"));
        assertEquals(".00", text(detail, R.id.tv_detail_money2));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_detail_qi).getVisibility());

        // onPageFinished is invoked directly on the WebView's client; the first call shows the
        // red-package dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof RedPackageDialog && tip.isShowing());
        tip.findViewById(R.id.iv_close).performClick();
        assertFalse(tip.isShowing());
        // A second finish after closing shows no new dialog, because the latest is still the
        // closed one, so the tip appears once per screen.
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        assertTrue(ShadowDialog.getLatestDialog() == tip);

        // Without a session, applying goes to LoginActivity. After login the same click starts
        // PayOrderActivity with the detailid and a NewGoods whose first item is named after the
        // page title.
        assertEquals(LoginActivity.class.getName(), click(detail, R.id.tv_applyIdentify).getComponent().getClassName());
        login();
        Intent pay = click(detail, R.id.tv_applyIdentify);
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, pay.getIntExtra("detailid", 0));
        NewGoods goods = (NewGoods) pay.getSerializableExtra(DetailActivity.newGoodsExtra);
        assertEquals("实物鉴定", goods.data.get(0).goodsname);
    }

    @Test
    public void detailHelpRowsOpenTheirPagesAndCallInWorkingHours() {
        // An empty hfiveurl is accepted; this page is used only for its help popup.
        Intent intent = new Intent().putExtra("detailid", 3).putExtra("title", "司法鉴定").putExtra("hfiveurl", "");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("申请鉴定", text(detail, R.id.tv_applyIdentify));
        detail.findViewById(R.id.rl_detial_call).performClick();
        // The popup is read from the private popupWindow field by reflection.
        ShiwuHelpPopup help = ReflectionHelpers.getField(detail, "popupWindow");
        assertTrue(help.isShowing());
        assertEquals("所需材料", ((TextView) help.contentView.findViewById(R.id.tv_2)).getText().toString());

        // Each help row opens TeamActivity with its title and a url ending in that row's page
        // file.
        String[][] rows = {{"鉴定品牌范围", "identification.html"}, {"所需材料", "judicial_expertise.html"}, {"司法鉴定流程", "Judicial_process.html"}};
        int[] ids = {R.id.ll_1, R.id.ll_2, R.id.ll_3};
        for (int i = 0; i < 3; i++) {
            help.contentView.findViewById(ids[i]).performClick();
            Intent page = next(detail);
            assertEquals(TeamActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(rows[i][0], page.getStringExtra("title"));
            assertTrue(page.getStringExtra("url").endsWith(rows[i][1]));
        }

        // At 23 o'clock the call row shows the working-hours alert instead of dialing.
        hour(23);
        help.contentView.findViewById(R.id.ll_4).performClick();
        assertEquals("您好，我们的工作时间是上午10:00-晚上22:00", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // At 15 o'clock without CALL_PHONE, the row requests the permission and starts no dial.
        // Once the permission is granted, the same click dials the number stored by the home
        // screen.
        hour(15);
        help.contentView.findViewById(R.id.ll_4).performClick();
        assertFalse(Intent.ACTION_DIAL.equals(next(detail).getAction()));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        help.contentView.findViewById(R.id.ll_4).performClick();
        Intent dial = next(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());

        // v2 closes the popup.
        help.contentView.findViewById(R.id.v2).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void infoPagesLoadTheirLinkAndTheBridgeOpensTheNextPage() {
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class, new Intent().putExtra("showid", 1)).setup().get();
        WebView web = team.findViewById(R.id.wv_team_show);
        // showid 1 loads the Luxurious index page.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/h5/Luxurious/index.html"));
        ((TeamActivity.JsInterface) shadowOf(web).getJavascriptInterface("jumpVC")).showAndroid(new String[] {"http://h5.example/a.html", "品牌"});
        Intent nextPage = next(team);
        team = Robolectric.buildActivity(TeamActivity.class, nextPage).setup().get();
        assertEquals("品牌", text(team, R.id.tv_title_name));
        assertEquals("http://h5.example/a.html", shadowOf((WebView) team.findViewById(R.id.wv_team_show)).getLastLoadedUrl());

        EntryInfoActivity entry = Robolectric.buildActivity(EntryInfoActivity.class).setup().get();
        assertEquals("入驻信息", text(entry, R.id.tv_title_name));

        // The sign button dials, so a working hour and CALL_PHONE are set first. The school page
        // and the type-1 page dial different numbers.
        hour(15);
        PeiXunActivity school = Robolectric.buildActivity(PeiXunActivity.class, new Intent()
                .putExtra("hfiveurl", api.baseUrl() + "/h5/school.html").putExtra("title", "鉴定学院报名")).setup().get();
        assertEquals(api.baseUrl() + "/h5/school.html", shadowOf((WebView) school.findViewById(R.id.wv_team_show)).getLastLoadedUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals("tel:10000000002", click(school, R.id.tv_sign).getDataString());
        // With type 1 and no url, the sign button reads as a phone consultation.
        PeiXunActivity batch = Robolectric.buildActivity(PeiXunActivity.class, new Intent().putExtra("type", 1)).setup().get();
        assertEquals("电话咨询", text(batch, R.id.tv_sign));
        assertEquals("tel:10000000001", click(batch, R.id.tv_sign).getDataString());
    }

    @Test
    public void mediaReportsListBannerAndPaging() {
        TVActivity tv = Robolectric.buildActivity(TVActivity.class).setup().get();
        ListView list = tv.findViewById(R.id.ls_tv);
        // The seed holds 3 reports, one of them flagged as the banner; clicking the banner opens
        // that report by title.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, tv.findViewById(R.id.iv_dream_bannerOne).getVisibility());
        tv.findViewById(R.id.iv_dream_bannerOne).performClick();
        assertEquals("走进鉴定中心", next(tv).getStringExtra("title"));

        // performItemClick at position 2 opens the third report with its showid, title and url.
        list.performItemClick(null, 2, 0);
        Intent item = next(tv);
        assertEquals(TeamActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(2, item.getIntExtra("showid", 0));
        assertEquals("鉴定师的一天", item.getStringExtra("title"));
        assertEquals(api.baseUrl() + "/h5/tv3.html", item.getStringExtra("url"));

        View refresh = tv.findViewById(R.id.mrl_refreshLayout);
        // Loading more past the end adds a footer, and the adapter from getAdapter counts it,
        // giving 3 rows + 1 footer = 4. Refreshing removes the footer, returns the count to 3 and
        // keeps the banner.
        pull(refresh, -400);
        waitFor(() -> list.getFooterViewsCount() == 1);
        assertEquals(4, list.getAdapter().getCount());
        pull(refresh, 400);
        waitFor(() -> list.getFooterViewsCount() == 0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, tv.findViewById(R.id.iv_dream_bannerOne).getVisibility());
    }

    @Test
    public void mediaReportsPageOnAfterAFailureAndWithoutBannersOpenTheTappedRow() {
        // Twenty copies of report 2 make 23 reports, more than one 20-row page. After the failed
        // load-more, the next one brings the remaining 3.
        copies("reports", 2, 20);
        ListView list = pagedAfterAFailure(TVActivity.class, R.id.ls_tv);
        assertEquals(23, list.getAdapter().getCount());
        // The list's context is the activity that pagedAfterAFailure built.
        Activity tv = (Activity) list.getContext();

        seed("reports").get(0).getAsJsonObject().addProperty("isbanner", 0); // no banner any more
        // The refresh rereads the seed, so the banner view is hidden.
        pull(tv.findViewById(R.id.mrl_refreshLayout), 400);
        waitFor(() -> list.getTranslationY() == 0);
        assertEquals(View.GONE, tv.findViewById(R.id.iv_dream_bannerOne).getVisibility());
        // Position 1 now opens the report that used to be the banner, so it is reachable as a row
        // once the banner is gone.
        list.performItemClick(null, 1, 0);
        assertEquals("走进鉴定中心", next(tv).getStringExtra("title"));
    }

    @Test
    public void certificateQueryFoundNotFoundAndSave() {
        QueryActivity query = Robolectric.buildActivity(QueryActivity.class).setup().get();
        EditText number = query.findViewById(R.id.et_queryNum);
        // A number absent from the store toasts not found after the delayed reply and keeps the
        // certificate card hidden.
        number.setText("ZS29999999");
        query.findViewById(R.id.tv_nowQuery).performClick();
        later(() -> "未查询到证书".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, query.findViewById(R.id.ll_zhengshu).getVisibility());

        // Spaces around a known number are tolerated; the card shows, and its image loads later.
        number.setText(" ZS20250001 ");
        query.findViewById(R.id.tv_nowQuery).performClick();
        later(() -> query.findViewById(R.id.ll_zhengshu).getVisibility() == View.VISIBLE);
        ImageView image = query.findViewById(R.id.iv_zhengshu);
        later(() -> image.getDrawable() != null);

        // A long click saves the image only when external storage reads as mounted. The save
        // writes one non-empty jpg into a folder under the storage root, with five digits in its
        // name.
        image.performLongClick();
        assertEquals("不能读取到SD卡", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        image.performLongClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "acme_zhengshu").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("acme\\d{5}\\.jpg") && saved[0].length() > 0);
        // A plain click on the image hides the card again.
        image.performClick();
        assertEquals(View.GONE, query.findViewById(R.id.ll_zhengshu).getVisibility());
    }

    @Test
    public void newsPagesUntilAllLoaded() {
        DynamicActivity news = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        ListView list = news.findViewById(R.id.lv_dynamic);
        // The news seed holds 12 items, fewer than a 20-row page, so the first load is complete.
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertNotNull(list.getAdapter().getView(0, null, list));
        assertEquals("春季鉴定优惠", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_dynamic_des)).getText().toString());
        View refresh = news.findViewById(R.id.mrl_refreshLayout);
        // The first load-more adds nothing and shows no toast. Only the next pull reports all
        // loaded, and it does so on the pull itself.
        pull(refresh, -400);
        waitFor(() -> refresh.findViewById(R.id.lv_dynamic).getTranslationY() == 0);
        assertEquals(12, list.getAdapter().getCount());
        assertNull(ShadowToast.getTextOfLatestToast());
        pull(refresh, -400);
        assertEquals("已加载全部", ShadowToast.getTextOfLatestToast());
        // Refresh keeps 12 rows, so it replaces the list rather than appending to it.
        pull(refresh, 400);
        waitFor(() -> list.getTranslationY() == 0);
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void newsLoadMoreAfterAFailureLoadsTheMissedPage() {
        // Twelve news items plus 20 copies make 32; the count shows that the page missed while
        // offline is fetched, not skipped.
        copies("news", 0, 20);
        assertEquals(32, pagedAfterAFailure(DynamicActivity.class, R.id.lv_dynamic).getAdapter().getCount());
    }
}
