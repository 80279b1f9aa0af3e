/*
 * Goes through the dream account screens as a user would, under Robolectric, against the server at
 * api.baseUrl(): the pig membership purchase, the daily coin sign-in, the personal centre and its
 * entries, the record, prize, charge and buyer lists, another user's profile, and the pay-success
 * and share pages. Screens are chained by taking the intent one activity started and building the
 * named activity from it, through next and nextScreen. Results are checked both in the views and
 * by posting straight to the server through post and postRaw, for example to read balances or
 * orders with the stored token. Several tests call offline, then check that refresh layouts stop
 * spinning and that a failed page is asked for again once back online.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.calnobex.admin.sheyipaiapp.AppTest;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.MainActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.*;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.pig.DreamBuyPigActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.pig.DreamSignInActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream.DreamDetailJoinFragment;
import com.calnobex.admin.sheyipaiapp.ui.identify.AppendAddressActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;

import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.Supplier;

/** The dream account jobs: pig membership, sign-in, personal centre, records, prizes, messages. */
public class DreamAccountTest extends AppTest {

    @After
    public void unpay() {
        // setPaid is static, so a paid flag left set by one test would carry over to the Alipay
        // payments of later tests; clearing it after each test keeps the tests apart.
        PayTask.setPaid(false);
    }

    /** Posts a form to the API stand-in's dream endpoint as the app does; the answer. */
    private String postRaw(String path, String form) throws Exception {
        // The path is appended to the dream prefix. For example, custompay/getUserBalance becomes
        // baseUrl + /dream-app-web/app/custompay/getUserBalance.
        HttpURLConnection c = (HttpURLConnection) new URL(api.baseUrl() + "/dream-app-web/app/" + path).openConnection();
        // Asking for output makes HttpURLConnection send the form as a POST body instead of making
        // a GET.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The form is sent exactly as the caller built it, with none of its values encoded.
            out.write(form.getBytes("UTF-8"));
        }
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // body as one token. An empty body throws NoSuchElementException instead.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** data[0] of the answer. */
    private JSONObject post(String path, String form) throws Exception {
        // getJSONArray and getJSONObject throw when data is missing or empty, so an unexpected
        // answer fails the test right there.
        return new JSONObject(postRaw(path, form)).getJSONArray("data").getJSONObject(0);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextScreen(from, type).get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next screen
     * started. The screen is built from that intent, so the extras the caller set reach it.
     */
    private static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void buyAGoldenPigWithAlipay() throws Exception {
        login();
        DreamBuyPigActivity pigs = Robolectric.buildActivity(DreamBuyPigActivity.class).setup().get();
        RecyclerView list = pigs.findViewById(R.id.recyclerView);
        // The server lists three pig kinds. The third row is bought, which the checks below expect
        // as pigType 3 with 288 shown on the success screen.
        waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(2).findViewById(R.id.tv_pig_buy).performClick();
        DreamPayActivity2 pay = next(pigs, DreamPayActivity2.class);
        ListView payTypes = pay.findViewById(R.id.pl_do_payType);
        waitFor(() -> payTypes.getChildCount() == 2);
        shadowOf(payTypes).performItemClick(1); // 支付宝
        // The flag is set before the tap, so the payment that the pay button starts reports
        // success.
        PayTask.setPaid(true);
        pay.findViewById(R.id.tv_do_nowPay).performClick();
        // The success screen's intent can be read only after the pay screen has finished.
        waitFor(() -> pay.isFinishing());
        Dm_ChargeSuccessActivity done = next(pay, Dm_ChargeSuccessActivity.class);
        assertEquals("288", ((TextView) done.findViewById(R.id.tv_amount)).getText().toString());
        // its title button tells the pig list to close
        done.findViewById(R.id.tv_title_function2).performClick();
        waitFor(pigs::isFinishing);
        // The membership must appear in two places: in the local pigType preference and in the
        // balance answer from the server.
        assertEquals(3, SpUtils.getInt(pay, "pigType", -1));
        JSONObject balance = post("custompay/getUserBalance", "token=" + token());
        assertEquals(3, balance.getInt("pigType"));
    }

    /** The app's own fragments of a screen, in order. */
    private static List<Fragment> tabs(FragmentActivity screen) {
        // Works on a copy, so removeIf leaves the fragment manager's own list as it is. Only
        // fragments whose class lies under com.calnobex are kept, in the manager's order.
        List<Fragment> l = new ArrayList<>(screen.getSupportFragmentManager().getFragments());
        l.removeIf(f -> !f.getClass().getName().startsWith("com.calnobex"));
        return l;
    }

    /** Rows of the record list of a screen or fragment view. */
    private static int rows(View root) {
        // Record screens use lv_dreamRecord_list, and the buyer and profile tabs use lv_dreamList.
        // The adapter count includes rows not yet laid out, unlike getChildCount.
        View list = root.findViewById(R.id.lv_dreamRecord_list);
        if (list == null) list = root.findViewById(R.id.lv_dreamList);
        // The cast covers both list kinds: anything that is not a ListView is taken to be a
        // RecyclerView.
        return list instanceof ListView ? ((ListView) list).getAdapter().getCount() : ((RecyclerView) list).getAdapter().getItemCount();
    }

    @Test
    public void signInGivesAMemberThePigsCoinsOnceADay() throws Exception {
        login();
        DreamActvity home = Robolectric.buildActivity(DreamActvity.class).setup().get();
        // Waits until the home has stored this user's membership, pigType 1, before the sign-in
        // screen is opened.
        waitFor(() -> SpUtils.getInt(home, "pigType", -1) == 1);
        home.findViewById(R.id.tv_dream_signIn).performClick();
        DreamSignInActivity sign = next(home, DreamSignInActivity.class);
        TextView money = sign.findViewById(R.id.tv_money);
        // The balance of 200 on screen shows that the sign-in screen has finished loading before
        // the pig is tapped.
        waitFor(() -> "200".equals(money.getText().toString()));
        sign.findViewById(R.id.iv_pig_getCoin).performClick();
        // The day's mark is a preference keyed by the formatted current time in millis, with the
        // value "true"; its appearance shows that the tap was handled.
        waitFor(() -> "true".equals(SpUtils.getString(sign, DisplayUtils.formatDateTime(System.currentTimeMillis()), "")));
        // Four seconds of looper time let the screen's delayed steps run. After that the coin
        // shows and the balance reads 210, which is 200 plus 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, sign.findViewById(R.id.iv_coin1).getVisibility());
        assertEquals("210", money.getText().toString());
        assertEquals(210, post("custompay/getUserBalance", "token=" + token()).getInt("balance"));
        // a second tap the same day asks nobody: a tip, the balance stays
        sign.findViewById(R.id.iv_pig_getCoin).performClick();
        waitFor(() -> true);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertEquals(210, post("custompay/getUserBalance", "token=" + token()).getInt("balance"));
        // the server still refuses when the day's mark is lost
        SpUtils.putString(sign, DisplayUtils.formatDateTime(System.currentTimeMillis()), "");
        // With the local mark gone, the tap can no longer stop on the phone and goes to the
        // server.
        sign.findViewById(R.id.iv_pig_getCoin).performClick();
        // Waits for this exact text because the earlier tip is still the latest toast until the
        // server's refusal arrives.
        waitFor(() -> "今天已经戳过我啦~\n 我需要休息一下~".equals(ShadowToast.getTextOfLatestToast()));
        // The balance is still 210, so the refusal credited nothing.
        assertEquals(210, post("custompay/getUserBalance", "token=" + token()).getInt("balance"));
    }

    /** The showing dialog with this text, or null. */
    private static Dialog dialog(String text) {
        // ShadowDialog keeps dialogs that were dismissed as well, so isShowing picks out the one
        // still up.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    private static String token() {
        // Reads the token the app keeps in its preferences; the default is an empty string when
        // none is stored.
        return SpUtils.getString(RuntimeEnvironment.getApplication(), "token", "");
    }

    @Test
    public void signInGates() throws Exception {
        // No one is logged in yet, so the tap must lead to LoginActivity.
        DreamSignInActivity sign = Robolectric.buildActivity(DreamSignInActivity.class).setup().get();
        sign.findViewById(R.id.iv_pig_getCoin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
        // not a member: the dialog leads to buying a pig
        login("13900000002", "654321");
        // The second account is logged in, and the same tap now reaches the membership check.
        sign.findViewById(R.id.iv_pig_getCoin).performClick();
        waitFor(() -> dialog("您的小猪已经失效，请重新购买！") != null);
        dialog("您的小猪已经失效，请重新购买！").findViewById(R.id.btn_confirm_dialog).performClick();
        next(sign, DreamBuyPigActivity.class);
        // The second account's balance of 50 is unchanged, so the refused sign-in credited
        // nothing.
        assertEquals(50, post("custompay/getUserBalance", "token=" + token()).getInt("balance"));
    }

    @Test
    public void personalCentreShowsTheAccountAndCountsNewMessages() throws Exception {
        login();
        DreamActvity home = Robolectric.buildActivity(DreamActvity.class).setup().get();
        home.findViewById(R.id.tv_dream_personal).performClick();
        // The controller is kept so that pause and resume can later make the centre load again.
        ActivityController<PersonalActivity> centre = nextScreen(home, PersonalActivity.class);
        PersonalActivity me = centre.get();
        TextView count = me.findViewById(R.id.tv_msg_count);
        waitFor(() -> "200".equals(((TextView) me.findViewById(R.id.tv_ownMoney)).getText().toString()));
        assertEquals("小明", ((TextView) me.findViewById(R.id.tv_userName)).getText().toString());
        // There are no new messages yet, so the count stays hidden.
        assertEquals(View.GONE, count.getVisibility());
        // read the messages: the newest one's time is kept
        me.findViewById(R.id.rl_dream_notice).performClick();
        NoticeActivity notice = next(me, NoticeActivity.class);
        ListView list = notice.findViewById(R.id.ls_SystemMessage);
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(texts(list.getChildAt(0)).contains("您参与的充电宝已揭晓"));
        // Handing the notice screen's result back to the centre is the step that stores the newest
        // message time under currentMillisecond.
        shadowOf(me).receiveResult(new Intent(me, NoticeActivity.class), Activity.RESULT_OK, shadowOf(notice).getResultIntent());
        assertEquals(1735300000000L, SpUtils.getLong(me, "currentMillisecond", 0));
        // a new message: user 10001 buys the last shares of issue 102, which is drawn
        String order = new JSONObject(postRaw("order/generateDreamOrder", "token=" + token() + "&goodsissueId=102&buyAmount=15&dreamWord=x")).getJSONArray("data").getString(0);
        // Paying with an empty payPassword completes the purchase of issue 102 on the server,
        // which is what creates the new message.
        postRaw("custompay/getCustomPayPrepay", "token=" + token() + "&orderId=" + order + "&payPassword=");
        // The centre asks again when it resumes, so the new message is counted without building
        // the screen anew.
        centre.pause().resume();
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());
        // "look" opens the goods of the message
        list.getChildAt(0).findViewById(R.id.rl_notice_detail).performClick();
        // The tap on the message row must start the goods screen, with the issue id passed as the
        // int extra goodsissueid.
        Intent detail = shadowOf(notice).getNextStartedActivity();
        assertEquals(DreamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(105, detail.getIntExtra("goodsissueid", -1));
    }

    @Test
    public void personalCentreEntries() throws Exception {
        // The ids and screens arrays are parallel: entry i must open screens[i] once a user is
        // logged in.
        int[] ids = {R.id.rl_dream_record, R.id.ll_personalIngRecord, R.id.ll_personalHadRecord, R.id.ll_personalluckRecord,
                R.id.ll_personalShare, R.id.rl_dream_notice, R.id.rl_dream_chargeRecord, R.id.rl_dream_updatePass, R.id.rl_dream_contact};
        Class<?>[] screens = {DreamRecordActivity.class, IngRecordActivity.class, HadRecordActivity.class, LuckRecordActivity.class,
                DreamShareActivity.class, NoticeActivity.class, dm_ChargeRecordActivity.class, SetPayPassActivity.class, DreamContactActivity.class};
        PersonalActivity out = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // Logged out, the charge entry is hidden.
        assertEquals(View.GONE, out.findViewById(R.id.tv_ownCharge).getVisibility());
        // Logged out, every entry leads to LoginActivity. Each check consumes its own intent, so a
        // tap that starts nothing makes the next line fail.
        for (int id : ids) {
            out.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        }
        login();
        ActivityController<PersonalActivity> centre = Robolectric.buildActivity(PersonalActivity.class).setup();
        PersonalActivity me = centre.get();
        waitFor(() -> "200".equals(((TextView) me.findViewById(R.id.tv_ownMoney)).getText().toString()));
        for (int i = 0; i < ids.length; i++) {
            me.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        }
        // with a pay password set, the entry resets it
        postRaw("custompay/setPayPassword", "token=" + token() + "&payPassword=123456");
        // Resuming makes the centre load again, now with a pay password on the server.
        centre.pause().resume();
        TextView money = me.findViewById(R.id.tv_ownMoney);
        // The balance is blanked first, so the wait below sees the new load finish rather than the
        // text from the earlier load.
        money.setText("");
        waitFor(() -> "200".equals(money.getText().toString()));
        me.findViewById(R.id.rl_dream_updatePass).performClick();
        // Once a pay password exists, the same entry opens FindPayPassActivity instead of
        // SetPayPassActivity.
        assertEquals(FindPayPassActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myRecordsByOrderType() throws Exception {
        login();
        IngRecordActivity ing = Robolectric.buildActivity(IngRecordActivity.class).setup().get();
        HadRecordActivity had = Robolectric.buildActivity(HadRecordActivity.class).setup().get();
        LuckRecordActivity luck = Robolectric.buildActivity(LuckRecordActivity.class).setup().get();
        // Counts the registered receivers before the record screen exists. The count after destroy
        // must be the same, so the screen unregisters all it registered.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        ActivityController<DreamRecordActivity> records = Robolectric.buildActivity(DreamRecordActivity.class).setup();
        DreamRecordActivity all = records.get();
        // Expected rows: 1 on the ongoing screen, 3 on the finished screen and 2 on the wins
        // screen. The record screen's four tabs must then hold 4, 1, 3 and 2.
        waitFor(() -> rows(ing.getWindow().getDecorView()) == 1 && rows(had.getWindow().getDecorView()) == 3
                && rows(luck.getWindow().getDecorView()) == 2);
        List<Fragment> tabs = tabs(all);
        assertEquals(4, tabs.size());
        waitFor(() -> rows(tabs.get(0).getView()) == 4 && rows(tabs.get(1).getView()) == 1 && rows(tabs.get(2).getView()) == 3 && rows(tabs.get(3).getView()) == 2);
        assertTrue(texts(ing.getWindow().getDecorView()).contains("智能手机"));
        String shown = texts(luck.getWindow().getDecorView());
        assertTrue(shown.contains("保温杯") && shown.contains("电影票"));
        // closed, the records leave none of their receivers behind
        records.pause().stop().destroy();
        // The full pause, stop and destroy sequence runs first, so the screen's teardown has had
        // its chance to unregister.
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    /** Whether a refresh layout still shows a spinner. */
    private static boolean spinning(View layout) {
        // Only direct children are checked, because the spinner is a ProgressBar directly under
        // the refresh layout.
        ViewGroup g = (ViewGroup) layout;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof ProgressBar && g.getChildAt(i).getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    @Test
    public void recordListsStopSpinningWhenTheNetworkFails() throws Exception {
        login();
        List<View> lists = new ArrayList<>();
        for (Class<? extends Activity> c : new Class[] {IngRecordActivity.class, HadRecordActivity.class, LuckRecordActivity.class, NoticeActivity.class}) {
            // Every screen and tab with a refresh layout is found by the shared mrl_refreshLayout
            // id.
            lists.add(Robolectric.buildActivity(c).setup().get().findViewById(R.id.mrl_refreshLayout));
        }
        for (Fragment f : tabs(Robolectric.buildActivity(DreamRecordActivity.class).setup().get())) lists.add(f.getView().findViewById(R.id.mrl_refreshLayout));
        // Of the charge record screen, only the first tab is added.
        lists.add(tabs(Robolectric.buildActivity(dm_ChargeRecordActivity.class).setup().get()).get(0).getView().findViewById(R.id.mrl_refreshLayout));
        // The first loads finish while still online, so any spinner seen later comes from the
        // offline pulls.
        settle();
        List<String> stuck = new ArrayList<>();
        offline(() -> {
            // A pull down of 400 asks for a refresh, and a pull up of 400 asks for the next page.
            // Both must end with no spinner when the request fails.
            for (int dy : new int[] {400, -400}) {
                for (View l : lists) pull(l, dy);
                settle();
                // A stuck list is recorded by its index and the kind of pull, for example "3 more"
                // for the fourth list's page load.
                for (int i = 0; i < lists.size(); i++) if (spinning(lists.get(i))) stuck.add(i + (dy > 0 ? " refresh" : " more"));
            }
        });
        // Comparing the list's text puts every stuck entry into a single assertion message.
        assertEquals("[]", stuck.toString());
    }

    @Test
    public void claimAPrizeThenTrackIt() throws Exception {
        login();
        LuckRecordActivity luck = Robolectric.buildActivity(LuckRecordActivity.class).setup().get();
        RecyclerView list = luck.findViewById(R.id.lv_dreamRecord_list);
        waitFor(() -> list.getChildCount() == 2);
        // newest first: 电影票 (106) not yet claimed
        View row = list.getChildAt(0);
        // Row 0 is the newest win, which the user has not yet claimed.
        assertTrue(texts(row).contains("电影票"));
        // On an unclaimed win, rl_function opens the claim screen; on a claimed win it opens the
        // shipping detail.
        row.findViewById(R.id.rl_function).performClick();
        DreamGetLuckActivity claim = next(luck, DreamGetLuckActivity.class);
        waitFor(() -> "小明".equals(((TextView) claim.findViewById(R.id.tv_own_username)).getText().toString()));
        claim.findViewById(R.id.tv_nowGet).performClick();
        waitFor(claim::isFinishing);
        waitFor(() -> true);
        // acceptGoods 1 on the server's record of issue 106 shows that the claim was stored.
        assertEquals(1, acceptGoods(106));
        // the record now leads to the shipping of the prize
        list.getChildAt(0).findViewById(R.id.rl_function).performClick();
        assertEquals(LuckDetailActivity.class.getName(), shadowOf(luck).getNextStartedActivity().getComponent().getClassName());
        // Row 1 was claimed before the test began, so its tap opens the detail.
        list.getChildAt(1).findViewById(R.id.rl_function).performClick();
        LuckDetailActivity track = next(luck, LuckDetailActivity.class);
        // The shipping detail has loaded once the no-logistics row is gone.
        waitFor(() -> track.findViewById(R.id.rl_noLogistics).getVisibility() == View.GONE);
        assertTrue(texts(track.getWindow().getDecorView()).contains("保温杯"));
    }

    private int acceptGoods(int issue) throws Exception {
        // Only page 1 of the orderType 3 records, with up to 20 entries, is searched.
        JSONArray a = new JSONObject(postRaw("order/dreamOrders", "token=" + token() + "&orderType=3&pageNo=1&pageSize=20")).getJSONArray("data");
        // Returns acceptGoods of the first record for the issue, or -1 when the issue is not on
        // that page.
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getInt("goodsissueId") == issue) return a.getJSONObject(i).getInt("acceptGoods");
        return -1;
    }

    @Test
    public void aPrizeWithoutAddressIsNotSent() throws Exception {
        login("13900000002", "654321");
        LuckRecordActivity luck = Robolectric.buildActivity(LuckRecordActivity.class).setup().get();
        RecyclerView list = luck.findViewById(R.id.lv_dreamRecord_list);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.rl_function).performClick();
        DreamGetLuckActivity claim = next(luck, DreamGetLuckActivity.class);
        // This account has no address, so the claim screen shows the row for adding one.
        waitFor(() -> claim.findViewById(R.id.rl_own_noaddress).getVisibility() == View.VISIBLE);
        claim.findViewById(R.id.tv_nowGet).performClick();
        assertEquals("亲，要填写地址才能给您发货哦~", ShadowToast.getTextOfLatestToast());
        // The refused claim leaves issue 105 unclaimed on the server.
        assertEquals(0, acceptGoods(105));
        // Tapping the no-address row leads to the screen for adding an address.
        claim.findViewById(R.id.rl_own_noaddress).performClick();
        assertEquals(AppendAddressActivity.class.getName(), shadowOf(claim).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chargeHistoryIncomeAndExpense() throws Exception {
        login();
        PersonalActivity me = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        me.findViewById(R.id.rl_dream_chargeRecord).performClick();
        dm_ChargeRecordActivity records = next(me, dm_ChargeRecordActivity.class);
        List<Fragment> tabs = tabs(records);
        // Tab 0 holds 2 income rows marked +, and tab 1 holds 4 expense rows marked −.
        waitFor(() -> rows(tabs.get(0).getView()) == 2 && rows(tabs.get(1).getView()) == 4);
        assertTrue(texts(tabs.get(0).getView()).contains("+"));
        assertTrue(texts(tabs.get(1).getView()).contains("-"));
    }

    @Test
    public void expenseRecordsPageOnAfterAFailedLoad() throws Exception {
        login();
        // 4 + 17 = 21 expenses; at 20 per page that gives 20 rows on page 1 and 1 on page 2.
        for (int i = 0; i < 17; i++) { // 4 seeded expenses and 17 buys: a second page of one
            String order = new JSONObject(postRaw("order/generateDreamOrder", "token=" + token() + "&goodsissueId=101&buyAmount=1&dreamWord=x")).getJSONArray("data").getString(0);
            postRaw("custompay/getCustomPayPrepay", "token=" + token() + "&orderId=" + order + "&payPassword=");
        }
        View expenses = tabs(Robolectric.buildActivity(dm_ChargeRecordActivity.class).setup().get()).get(1).getView();
        waitFor(() -> rows(expenses) == 20);
        View layout = expenses.findViewById(R.id.mrl_refreshLayout);
        // Offline, the pull for page 2 fails, and the layout must still stop spinning.
        offline(() -> pull(layout, -400));
        assertTrue(!spinning(layout));
        // back online, the next pull brings the page that failed
        pull(layout, -400);
        settle();
        // 21 = 20 + 1 rows, so the failed page was asked for again rather than skipped.
        assertEquals(21, rows(expenses));
    }

    @Test
    public void anotherUsersProfileFromTheBuyers() throws Exception {
        login();
        ActivityController<DreamDetailActivity> goods = Robolectric.buildActivity(DreamDetailActivity.class,
                new Intent().putExtra("goodsissueid", 101)).setup();
        DreamDetailActivity detail = goods.get();
        settle();
        Fragment joins = null;
        // The buyer list lives in the DreamDetailJoinFragment. The last match is kept, and joins
        // stays null, making the next line throw, if there is none.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) if (f instanceof DreamDetailJoinFragment) joins = f;
        RecyclerView buyers = joins.getView().findViewById(R.id.lv_dreamList);
        waitFor(() -> buyers.getChildCount() == 2);
        buyers.getChildAt(0).findViewById(R.id.ll_join).performClick();
        OtherActivity other = next(detail, OtherActivity.class);
        waitFor(() -> tabs(other).size() == 2);
        List<Fragment> tabs = tabs(other);
        // all of 阿花's shares (4 issues), her one win; each list ends in a loading footer
        waitFor(() -> rows(tabs.get(0).getView()) == 4 + 1 && rows(tabs.get(1).getView()) == 1 + 1);
        // The first tab lists every issue the user has shares in, and the second tab lists wins.
        assertTrue(texts(tabs.get(0).getView()).contains("话费充值卡"));
        assertTrue(texts(tabs.get(1).getView()).contains("充电宝"));
        assertTrue(!texts(tabs.get(1).getView()).contains("立即参与"));
        assertTrue(texts(other.getWindow().getDecorView()).contains("阿花"));
        // The badge is hidden for a user who is not a member.
        assertEquals(View.GONE, other.findViewById(R.id.iv_vipBg).getVisibility());
        // a member's VIP badge leads a member to the sign-in, a non-member to buying a pig
        goods.pause().resume();
        buyers.getChildAt(1).findViewById(R.id.ll_join).performClick();
        OtherActivity mine = next(detail, OtherActivity.class);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_vipBg).getVisibility());
        // loseTime is set to -1 first, so the wait below can tell when the tap has written the
        // value from the server.
        SpUtils.putLong(mine, "loseTime", -1L);
        mine.findViewById(R.id.iv_vipBg).performClick();
        waitFor(() -> SpUtils.getLong(mine, "loseTime", -1L) > 0);
        // 600 ms of looper time let the delayed start that follows the check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(DreamSignInActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        String old = token();
        login("13900000002", "654321");
        // The new token shows that the second login has been stored before the badge is tapped
        // again.
        waitFor(() -> !token().equals(old));
        SpUtils.putLong(mine, "loseTime", 1L); // the membership known on this phone has run out
        mine.findViewById(R.id.iv_vipBg).performClick();
        // The tap overwrites the 1 set above with 0 from the server, so the server's answer, not
        // the phone's value, decides the screen opened.
        waitFor(() -> SpUtils.getLong(mine, "loseTime", -1L) == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(DreamBuyPigActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    /** The logged-in user buys one share of the issue the given times, paid with coins as the order screen pays. */
    private void buyShares(int issue, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // Each share is a separate order, and the new order id is data[0] of the answer.
            String order = new JSONObject(postRaw("order/generateDreamOrder", "token=" + token() + "&goodsissueId=" + issue
                    + "&buyAmount=1")).getJSONArray("data").getString(0);
            postRaw("custompay/getCustomPayPrepay", "token=" + token() + "&orderId=" + order);
        }
    }

    /** Pulls a screen down to refresh its current list and lets the answer come in. */
    private static void pullToRefresh(PtrHandler screen) {
        // Calls the refresh callback directly and passes null for its frame, so this works only
        // while the screen's refresh does not use that argument.
        screen.onRefreshBegin(null);
        settle();
    }

    /** Scrolls a list from a little way up to its end and lets the page that loads come in. */
    private static void scrollToTheEnd(View list) {
        // Scrolling back up first makes the scroll to the end a real movement, even when the list
        // is already at its end.
        list.scrollBy(0, -1000);
        ((RecyclerView) list).smoothScrollToPosition(rows(list) - 1);
        // Each check advances the looper 500 ms, so the smooth scroll runs and the test continues
        // only once the list is idle.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return ((RecyclerView) list).getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
        });
    }

    @Test
    public void buyersPageOnAfterAFailedPageAndAfterComingBack() throws Exception {
        login();
        // The 2 buyers the issue already has plus 21 new rows give 23, split into pages of 20 and
        // 3.
        buyShares(101, 21);  // 23 buyers: a page of 20 and one of 3
        ActivityController<DreamDetailActivity> goods = Robolectric.buildActivity(DreamDetailActivity.class,
                new Intent().putExtra("goodsissueid", 101)).setup();
        DreamDetailActivity detail = goods.get();
        // ly_page2 switches to the buyers tab, which is the second of the app's fragments.
        detail.findViewById(R.id.ly_page2).performClick();
        settle();
        // the screen shows its lists anew each time it comes back: look the buyers' list up each time
        Supplier<View> buyers = () -> tabs(detail).get(1).getView().findViewById(R.id.lv_dreamList);
        // The list is looked up through the supplier each time, because the screen shows its lists
        // anew.
        waitFor(() -> rows(buyers.get()) == 20);
        // page 2 fails once: the next scroll to the end loads it again
        offline(() -> scrollToTheEnd(buyers.get()));
        // The offline scroll asked for page 2 and failed. This online scroll must ask for it again
        // instead of treating page 2 as loaded.
        scrollToTheEnd(buyers.get());
        assertEquals(23, rows(buyers.get()));
        // back on the screen the list starts again at page 1, and scrolling loads page 2
        goods.pause().resume();
        // After pause and resume, the lists are rebuilt from page 1, so the count is back to 20
        // before the next scroll.
        settle();
        assertEquals(20, rows(buyers.get()));
        scrollToTheEnd(buyers.get());
        assertEquals(23, rows(buyers.get()));
    }

    @Test
    public void anotherUsersListsRefreshAgainAfterAFailedRefresh() throws Exception {
        login();
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class,
                new Intent().putExtra("userId", 10001).putExtra("nickName", "小明")).setup().get();
        waitFor(() -> tabs(other).size() == 2);
        List<Fragment> tabs = tabs(other);
        // Counts include the loading footer: 4 issues plus the footer, and 2 wins plus the footer.
        waitFor(() -> rows(tabs.get(0).getView()) == 4 + 1 && rows(tabs.get(1).getView()) == 2 + 1);
        // Each tab fails one refresh offline: the first tab here, the second after ly_page2.
        offline(() -> pullToRefresh(other));
        other.findViewById(R.id.ly_page2).performClick();
        offline(() -> pullToRefresh(other));
        // online again both lists refresh: the issue bought since shows, no list stays loading
        buyShares(102, 1);
        // The new share of issue 102 adds a fifth issue, which the first tab must show after this
        // online refresh.
        pullToRefresh(other);
        RecyclerView wins = tabs.get(1).getView().findViewById(R.id.lv_dreamList);
        // With 2 wins plus the footer, position 2 is the footer, whose text shows whether the list
        // is still loading.
        wins.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(texts(wins).contains("正在加载"));
        other.findViewById(R.id.ly_page1).performClick();
        pullToRefresh(other);
        // 5 issues plus the footer, so the first tab refreshed after its failed refresh.
        assertEquals(5 + 1, rows(tabs.get(0).getView()));
    }

    @Test
    public void paySuccessShareAndMiscPages() {
        login();
        DreamPaySuccessActivity done = Robolectric.buildActivity(DreamPaySuccessActivity.class).setup().get();
        done.findViewById(R.id.tv_success_continue).performClick();
        Intent main = shadowOf(done).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Continuing returns to MainActivity on tab 1, which is passed as the int extra named tab.
        assertEquals(1, main.getIntExtra("tab", -1));
        done.findViewById(R.id.tv_success_lookRecord).performClick();
        next(done, DreamRecordActivity.class);
        PersonalActivity me = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        me.findViewById(R.id.ll_personalShare).performClick();
        DreamShareActivity share = next(me, DreamShareActivity.class);
        share.findViewById(R.id.tv_share).performClick();
        // The share button opens a popup, which is the application's latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ll_weixin).performClick();
        waitFor(() -> true);
        // The share from the weixin entry fails here, and the screen shows the failure tip and
        // closes the popup.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!popup.isShowing());
    }
}
