/*
 * Drives the appraiser screens end to end under Robolectric. The team page opens a profile through
 * an avatar click, and the profile loads its reviews and hands them to the full review list. A
 * profile opened with an appraiser and an order id offers online ordering, and the
 * choose-appraiser list grows on a timer. Screens are chained by taking the intent each click
 * starts and building the next activity from it, so every step checks the extras the next screen
 * relies on. One test removes an appraiser from the api field's store list, and later screens in
 * that test read that list.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.AppTest;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.bean.Appraiser;
import com.calnobex.admin.sheyipaiapp.bean.AppraiserEvaluate;
import com.calnobex.admin.sheyipaiapp.widgets.StarLinearLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The appraiser team, an appraiser's profile and reviews, ordering online from an appraiser, choosing an appraiser. */
public class AppraiserTeamTest extends AppTest {

    /**
     * Reads the displayed text of a TextView by id; a view of another type fails with a
     * ClassCastException.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the team page and the profile behind the given avatar. */
    private static AppraiserDetailActivity profile(int avatar) {
        AppraiserEnterActivity team = Robolectric.buildActivity(AppraiserEnterActivity.class).setup().get();
        // The avatar is clicked again on each waitFor pass, because it starts a screen only once
        // the team has loaded. peekNextStartedActivity leaves the intent queued, so the
        // getNextStartedActivity below still returns it.
        waitFor(() -> {
            team.findViewById(avatar).performClick();
            return shadowOf(team).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(team).getNextStartedActivity();
        assertEquals(AppraiserDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The profile must arrive marked as opened from the team page; such a profile is expected
        // to hide the online-order row.
        assertEquals(1, intent.getIntExtra("fromTeam", 0));
        return Robolectric.buildActivity(AppraiserDetailActivity.class, intent).setup().get();
    }

    @Test
    public void teamProfileAndAllReviews() {
        AppraiserDetailActivity detail = profile(R.id.iv1);
        assertEquals("王鉴定", text(detail, R.id.tv_appraiser_name));
        assertEquals("5.0分", text(detail, R.id.tv_appraiser_grade));
        // A score of 5 must fill the star widget exactly; the delta of 0 allows no rounding.
        assertEquals(5f, ((StarLinearLayout) detail.findViewById(R.id.sv_appraiser_star)).getScore(), 0);
        assertEquals("擅长品类：箱包,腕表", text(detail, R.id.tv_desType));
        assertEquals("从业十五年\n箱包腕表专家", text(detail, R.id.tv_appraiser_introduce));
        assertEquals("¥198", text(detail, R.id.tv_appraiser_price));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_appraiser_qualificationType1).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_appraiser_qualificationType2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_appraiser_qualificationType3).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_onlineOrder).getVisibility());

        // Reviews arrive after setup, so the count is polled; until it reads 1 the preview adapter
        // may still be empty.
        waitFor(() -> text(detail, R.id.tv_evaluateNum).equals("1"));
        ListView preview = detail.findViewById(R.id.plv_evaluate);
        // getView with a null convertView inflates a fresh row, so the row is checked apart from
        // the on-screen layout.
        View row = preview.getAdapter().getView(0, null, preview);
        assertEquals("鉴定很快，很专业", ((TextView) row.findViewById(R.id.tv_des)).getText().toString());
        assertEquals(5f, ((StarLinearLayout) row.findViewById(R.id.evaluate_star)).getScore(), 0);

        detail.findViewById(R.id.tv_allEvaluate).performClick();
        Intent all = shadowOf(detail).getNextStartedActivity();
        // The full list receives the reviews as a serializable list extra holding the same single
        // review the preview counted.
        assertEquals(1, ((List<?>) all.getSerializableExtra("evaluateIntent")).size());
        EvaluateActivity reviews = Robolectric.buildActivity(EvaluateActivity.class, all).setup().get();
        ListView list = reviews.findViewById(R.id.lv_evaluate);
        assertEquals(1, list.getAdapter().getCount());
        String shown = texts(list.getAdapter().getView(0, null, list));
        // The expected date is built from the review's createTime in the JVM default zone. shown
        // is the failure message, so a mismatch prints the row's text.
        assertTrue(shown, shown.contains("阿花") && shown.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1735800000000L))));

        // A fresh team page checks the entry-info link, which starts its screen on the click
        // itself without waiting for data.
        AppraiserEnterActivity team = Robolectric.buildActivity(AppraiserEnterActivity.class).setup().get();
        team.findViewById(R.id.tv_entryInfo).performClick();
        assertEquals(EntryInfoActivity.class.getName(), shadowOf(team).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReviewRowReusedAfterOneWithoutTextShowsItsText() {
        // Gson reads the unquoted keys and single quotes leniently. The first review has an empty
        // evaluation and the second has text, so the first row hides its text view.
        ArrayList<AppraiserEvaluate.Data> two = new Gson().fromJson("{data:[{nickName:'阿花',evaluation:'',createTime:1735900000000},"
                + "{nickName:'小明',evaluation:'很专业',createTime:1735800000000}]}", AppraiserEvaluate.class).data;
        ListView list = Robolectric.buildActivity(EvaluateActivity.class, new Intent().putExtra("evaluateIntent", two))
                .setup().get().findViewById(R.id.lv_evaluate);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.tv_des).getVisibility());
        // Passing the first row back as convertView reuses it. The adapter must make tv_des
        // visible again for a review with text, or the reused row would stay GONE from the first
        // review.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_des).getVisibility());
        assertEquals("很专业", ((TextView) row.findViewById(R.id.tv_des)).getText().toString());
    }

    @Test
    public void anAppraiserWithoutReviewsAndTheLastAvatar() {
        // The fourth avatar's appraiser has no reviews, so once the count reads 0 both the preview
        // list and the all-reviews link are hidden.
        AppraiserDetailActivity detail = profile(R.id.iv4);
        assertEquals("赵腕表", text(detail, R.id.tv_appraiser_name));
        assertEquals("擅长品类：腕表", text(detail, R.id.tv_desType));
        waitFor(() -> text(detail, R.id.tv_evaluateNum).equals("0"));
        assertEquals(View.GONE, detail.findViewById(R.id.plv_evaluate).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_allEvaluate).getVisibility());
        // The seventh avatar still opens a profile here, while the store holds seven appraisers.
        assertEquals("周鞋靴", text(profile(R.id.iv7), R.id.tv_appraiser_name));
        // 只有六位鉴定师时第七个头像不打开什么
        ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(api, "store"), "appraisers")).remove(6);
        AppraiserEnterActivity six = Robolectric.buildActivity(AppraiserEnterActivity.class).setup().get();
        settle();
        while (shadowOf(six).getNextStartedActivity() != null) ; // the screens opened above
        six.findViewById(R.id.iv7).performClick();
        assertNull(shadowOf(six).getNextStartedActivity());
        // The sixth avatar still opens its profile after the removal.
        assertEquals("孙服装", text(profile(R.id.iv6), R.id.tv_appraiser_name));
    }

    @Test
    public void orderOnlineFromAnAppraiser() {
        // The appraiser comes from JSON rather than from the team page, with userId 20003 so the
        // pay intent can be traced back to it.
        Appraiser.Data appraiser = new com.google.gson.Gson().fromJson("{data:[{userId:20003,appraiserName:'张在线',"
                + "appraiserDes:'',appraiserType:'2',qualificationType:'1',appraiserPrice:38.0,serviceStar:4.5}]}", Appraiser.class).data.get(0);
        // There is no fromTeam extra, and there is an online_orderid extra, so the online-order
        // row is visible, unlike on the team profile.
        AppraiserDetailActivity detail = Robolectric.buildActivity(AppraiserDetailActivity.class, new Intent()
                .putExtra("appraiserInfo", appraiser).putExtra("online_orderid", "")).setup().get();
        waitFor(() -> text(detail, R.id.tv_evaluateNum).equals("1"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_onlineOrder).getVisibility());
        detail.findViewById(R.id.ll_onlineOrder).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen gets detailid 1001 and the same appraiser, checked by userId after the
        // round trip through serialization.
        assertEquals(1001, pay.getIntExtra("detailid", 0));
        assertEquals(20003, ((Appraiser.Data) pay.getSerializableExtra("appraiserInfo")).userId);
    }

    @Test
    public void chooseAnAppraiserListGrowsAndFiltersOnlyRelabel() {
        ChoseAppraiserActivity chose = Robolectric.buildActivity(ChoseAppraiserActivity.class).setup().get();
        RecyclerView list = chose.findViewById(R.id.rv_appraiser);
        // The list starts with 4 items and holds 8 after 5 seconds of virtual looper time, so rows
        // are added by delayed messages rather than on scroll.
        assertEquals(4, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(8, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("鉴定师1"));

        ViewGroup menu = chose.findViewById(R.id.dropDownMenu);
        TextView tab = (TextView) ((ViewGroup) menu.getChildAt(0)).getChildAt(0);
        assertEquals("鉴定师分类", tab.getText().toString());
        tab.performClick();
        // These are index paths into the drop-down menu's views: child 0 holds the tabs, and child
        // 1 holds at index 2 the popup lists, the first of which belongs to the first tab.
        ViewGroup popups = (ViewGroup) ((ViewGroup) menu.getChildAt(1)).getChildAt(2);
        ListView categories = (ListView) popups.getChildAt(0);
        assertEquals(View.VISIBLE, categories.getVisibility());
        // Picking position 2 in the category popup only relabels the tab and closes the popup; the
        // count stays 8, so the list is neither reloaded nor narrowed.
        categories.performItemClick(null, 2, 2);
        assertEquals("专家", tab.getText().toString());
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals(8, list.getAdapter().getItemCount());

        // Another 30 seconds of looper time brings the list to 24.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(24, list.getAdapter().getItemCount());
        // left with back: the list stops growing
        ActivityController<ChoseAppraiserActivity> left = Robolectric.buildActivity(ChoseAppraiserActivity.class).setup();
        left.get().findViewById(R.id.ll_title_back).performClick();
        // The screen is destroyed before any looper time passes, so its pending growth messages
        // must be cancelled; the count still at 4 after 5 seconds shows none of them ran.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(4, ((RecyclerView) left.get().findViewById(R.id.rv_appraiser)).getAdapter().getItemCount());
    }
}
