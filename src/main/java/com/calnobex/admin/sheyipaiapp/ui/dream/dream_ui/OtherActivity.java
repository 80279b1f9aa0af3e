/*
 * Shows another user's profile from Intent extras, with two record tabs (join records and luck
 * records) in a ViewPager inside a scrollable header layout, all wrapped in a pull-to-refresh
 * frame. initViews binds the views and wires the refresh frame, and it must run before initData,
 * which reads the extras, fills the header, builds the two fragments and attaches the adapter. A
 * pull refreshes the fragment of the current page, and refreshComplete is the public hook that
 * ends the refresh. When the user is logged in, tapping the VIP badge may request a sign-in, spins
 * the badge, and half a second later opens either the sign-in page or the buy page through
 * messageHandler.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrodex.ScrollableLayout;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.base_dream.BaseFragment;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.pig.DreamBuyPigActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.pig.DreamSignInActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream.OtherJoinRecordFragment;
import com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream.OtherLuckRecordFragment;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;

/**
 * Acts as its own page listener, click listener and refresh handler, so all three kinds of
 * callback share the fields below.
 */
public class OtherActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PtrHandler {

    private TextView titleName, userName, page1Text, page2Text, page1Expand, page2Expand;
    private LinearLayout titleBack;
    private PtrClassicFrameLayout ptrLayout;
    private RelativeLayout page1Layout, page2Layout;
    private ImageView userIcon, vipBg;
    private ScrollableLayout scrollableLayout;
    private ViewPager viewPager;
    /**
     * Holds the tab fragments in page order. The adapter, onRefreshBegin and onPageSelected all
     * use the same index into this list.
     */
    private final ArrayList<BaseFragment> fragments = new ArrayList<>();
    /**
     * Set by a background thread started in initData, and stays 0 until that thread has run.
     */
    private long serverTime;

    @Override
    protected void initViews() {
        setContentView(R.layout.dream_activity_other);

        titleName = (TextView) findViewById(R.id.tv_title_name);
        titleBack = (LinearLayout) findViewById(R.id.ll_title_back);
        userName = (TextView) findViewById(R.id.tv_userName);
        userIcon = (ImageView) findViewById(R.id.iv_userIcon);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.pfl_root);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.sl_root);
        viewPager = (ViewPager) findViewById(R.id.vp_scroll);
        page1Layout = (RelativeLayout) findViewById(R.id.ly_page1);
        page1Text = (TextView) findViewById(R.id.tv_page1);
        page1Text.setText("");
        page2Layout = (RelativeLayout) findViewById(R.id.ly_page2);

        page2Text = (TextView) findViewById(R.id.tv_page2);
        page2Text.setText("");
        page1Expand = (TextView) findViewById(R.id.tv_page1_expand);
        page2Expand = (TextView) findViewById(R.id.tv_page2_expand);
        vipBg= (ImageView) findViewById(R.id.iv_vipBg);

        // Lets a new pull begin as soon as the last one ends, keys the stored last-update time to
        // this activity, sends refresh callbacks to this class, and keeps the header shown while
        // refreshing.
        ptrLayout.setEnabledNextPtrAtOnce(true);
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(this);
        ptrLayout.setKeepHeaderWhenRefresh(true);
        // The material header gets 15 px of top padding and 10 px of bottom padding. It is both
        // the header view and a UI handler, so it draws the pull progress.
        MaterialHeader header = new MaterialHeader(this);
        header.setPadding(0, 15, 0, 10);
        header.setPtrFrameLayout(ptrLayout);
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);

        page1Layout.setOnClickListener(this);
        page2Layout.setOnClickListener(this);
        titleBack.setOnClickListener(this);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Guards against a pull before initData has filled the list. With both tabs present,
        // current item 1 refreshes the luck-record fragment.
        if (fragments.size() > viewPager.getCurrentItem()) {
            fragments.get(viewPager.getCurrentItem()).refresh();
        }
    }

    @Override
    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
        // A pull is accepted only when the scrollable layout reports it can refresh and the
        // content is at its top. Otherwise the gesture stays a scroll.
        if (scrollableLayout.canPtr()) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        } else {
            return false;
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String nickName = intent.getStringExtra("nickName");
        String headUrl = intent.getStringExtra("headUrl");
        // Is -1 when the extra is absent. The value is passed to formatUserName and to both
        // fragments.
        int userId = intent.getIntExtra("userId", -1);
        int vipBgId = intent.getIntExtra("", -1);
        titleName.setText(DisplayUtils.formatUserName(nickName, userId));
        userName.setText(DisplayUtils.formatUserName(nickName, userId));
        // fetched off the main thread, compared against the stored lose time later
        new Thread(new Runnable() {
            @Override
            public void run() {
                serverTime= DisplayUtils.getCurrentTime();
            }
        }).start();

        // A URL containing "http" is loaded as given. Otherwise the raw extra is loaded with ""
        // prepended, which by string concatenation turns a missing extra into the text null rather
        // than a null reference.
        if (!TextUtils.isEmpty(headUrl) && headUrl.contains("http")) {
            DisplayUtils.loadImage(headUrl, userIcon);
        } else {
            DisplayUtils.loadImage("" + intent.getStringExtra("headUrl"), userIcon);
        }
        // Only a positive id loads a VIP image; -1 from a missing extra, or 0, hides the badge.
        if(vipBgId>0){
            DisplayUtils.loadVipImage(this,vipBgId,vipBg);
        }else{
            vipBg.setVisibility(View.GONE);
        }
        vipBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OwnActivity.isLoggedIn()) {
                    // A sign-in is requested when no lose time is stored (the default -1) or the
                    // stored time is earlier than serverTime. For example, a stored 1000 against a
                    // serverTime of 2000 sends the request, while a stored 3000 does not.
                    if (SpUtils.getLong(OtherActivity.this, "loseTime", -1L) < 0|SpUtils.getLong(OtherActivity.this, "loseTime", -1L)<serverTime) {
                        DreamActvity.requestSignInPig(SpUtils.getString(OtherActivity.this, "token", ""));
                    }
                    DreamSignInActivity.spinView(vipBg, 3.0F, 500L);
                    // The 500 ms delay equals the duration passed to spinView, so navigation
                    // follows the animation.
                    messageHandler.sendEmptyMessageDelayed(1, 500L);
                } else {
                    startActivity(new Intent(OtherActivity.this, LoginActivity.class));
                }
            }
        });
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of these adds fixes the tab order, and it must agree with the indexes 0 and 1
        // used for ly_page1 and ly_page2 in onClick and onPageSelected.
        fragments.add(OtherJoinRecordFragment.newInstance().setUserId(userId));
        fragments.add(OtherLuckRecordFragment.newInstance().setUserId(userId));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // Starts with the first fragment as the scroll target, since onPageSelected is not called
        // for the page shown at start.
        scrollableLayout.getHelper().setCurrentScrollableContainer(fragments.get(0));

    }

    /**
     * Ends the refresh begun in onRefreshBegin. The null check covers a call made before initViews
     * has bound the frame.
     */
    public void refreshComplete() {
        if (null != ptrLayout) {
            ptrLayout.refreshComplete();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.ly_page1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.ly_page2:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Points the scrollable layout at the fragment now shown, so scrolling and the pull check
        // in checkCanDoRefresh use the visible list.
        scrollableLayout.getHelper().setCurrentScrollableContainer(fragments.get(position));
        // Page 0 shows the first tab's marker and black text and grays the second tab; any other
        // position does the reverse.
        if (position == 0) {
            page1Expand.setVisibility(View.VISIBLE);
            page1Text.setTextColor(getResources().getColor(R.color.black));
            page2Expand.setVisibility(View.GONE);
            page2Text.setTextColor(getResources().getColor(R.color.gray));
        } else {
            page1Expand.setVisibility(View.GONE);
            page1Text.setTextColor(getResources().getColor(R.color.gray));
            page2Expand.setVisibility(View.VISIBLE);
            page2Text.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A position at or past the list size yields null.
            return getCount() > position ? fragments.get(position) : null;
        }
    }


    /**
     * Created as a field, so it binds to the looper of the thread that builds the activity,
     * normally the main thread, where it can start activities.
     */
    private Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Opens the sign-in page with the cached pig type and lose time when either
                    // the static lose time or the stored one is positive. For example, a static 0
                    // with a stored -1 opens the buy page instead.
                    if(DreamActvity.pigLoseTime > 0|SpUtils.getLong(OtherActivity.this,"loseTime",-1L)>0){
                        Intent intent=new Intent(OtherActivity.this,DreamSignInActivity.class);
                        intent.putExtra("", DreamActvity.pigType);
                        intent.putExtra("loseTime", DreamActvity.pigLoseTime);
                        startActivity(intent);
                    }else{
                        startActivity(new Intent(OtherActivity.this,DreamBuyPigActivity.class));
                    }
                    break;
            }
        }   
    };

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }
}
