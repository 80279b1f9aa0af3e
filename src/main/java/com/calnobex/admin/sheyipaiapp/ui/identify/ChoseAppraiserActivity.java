/*
 * Shows sample appraisers in a RecyclerView set as the content of a two-tab drop-down menu, with
 * one tab listing appraiser levels and the other sort orders. initView sets up the title bar and
 * inflates the content view holding the list and its refresh layout. initData then builds both
 * drop-down lists, seeds four entries and schedules a Handler loop that grows the list in batches
 * of four. A menu pick relabels its tab and closes the menu, and the back button finishes the
 * screen. onDestroy clears every pending handler message.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.adapter.AppraiserListAdapter;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.widgets.DropDownAdapter;
import com.calnobex.admin.sheyipaiapp.widgets.DropDownMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChoseAppraiserActivity extends BaseActivity implements View.OnClickListener, AppraiserListAdapter.OnAppraiserClickListener {
    private TextView titleView;
    private LinearLayout backButton;
    private RecyclerView appraiserList;
    private ListView categoryList, sortList;
    private DropDownAdapter categoryAdapter, sortAdapter;
    private DropDownMenu dropDownMenu;
    private AppraiserListAdapter appraiserAdapter;
    private View contentView;
    private MaterialRefreshLayout refreshLayout;

    /**
     * Starts with four sample entries from initData. The handler loop adds four at a time while
     * the size is under 21, so the list ends at 24.
     */
    private ArrayList<AppraiserInfo> appraisers = new ArrayList<>();
    /**
     * One title per popupViews entry, in the same order: category list first, sort list second.
     */
    private String tabTitles[] = {"鉴定师分类", "智能排序"};
    private String categoryNames[] = {"不限", "资深", "专家", "高级", "中级", "初级"};
    private String sortNames[] = {"不限", "评分由高至低", "下单数量"};
    private List<View> popupViews = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Appends sample entries through filterAppraisers("") and then reposts itself
                    // every 3000 ms until the screen is destroyed.
                    filterAppraisers("");
                    handler.sendEmptyMessageDelayed(1, 3000);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_choseappraiser);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        titleView.setText("选择鉴定师");
        backButton = (LinearLayout) findViewById(R.id.ll_title_back);
        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);

        // Handed to the drop-down menu as its content in initData, which also uses refreshLayout,
        // so initView has to run before initData.
        contentView = View.inflate(this, R.layout.layout_choseappraiser, null);
        appraiserList = (RecyclerView) contentView.findViewById(R.id.rv_appraiser);
        refreshLayout = (MaterialRefreshLayout) contentView.findViewById(R.id.mrl_refreshLayout);
        refreshLayout.setLoadMore(true);
        appraiserList.setLayoutManager(new LinearLayoutManager(this));
        appraiserList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The first sample batch arrives 5 s after initData, and later batches follow every 3 s: 8
        // rows at 5 s, 12 at 8 s, 16 at 11 s, 20 at 14 s and 24 at 17 s.
        handler.sendEmptyMessageDelayed(1, 5000);
        categoryList = new ListView(this);
        sortList = new ListView(this);

        categoryList.setDividerHeight(0);
        sortList.setDividerHeight(0);

        categoryAdapter = new DropDownAdapter(this, Arrays.asList(categoryNames));
        sortAdapter = new DropDownAdapter(this, Arrays.asList(sortNames));

        categoryList.setAdapter(categoryAdapter);
        sortList.setAdapter(sortAdapter);

        // Added in the order of tabTitles, so setDropDownMenu receives titles and lists in
        // matching positions.
        popupViews.add(categoryList);
        popupViews.add(sortList);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every name in both arrays is non-empty, so filterAppraisers adds nothing here; a
                // pick only relabels the tab and closes the menu.
                dropDownMenu.setTabText(categoryNames[position]);
                filterAppraisers(categoryNames[position]);
                dropDownMenu.closeMenu();
            }
        });

        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dropDownMenu.setTabText(sortNames[position]);
                filterAppraisers(sortNames[position]);
                dropDownMenu.closeMenu();
            }
        });

        dropDownMenu.setDropDownMenu(Arrays.asList(tabTitles), popupViews, contentView);
        appraisers.add(new AppraiserInfo("鉴定师1", "不错不错", "1.5", "高级鉴定师fadfds", true));
        appraisers.add(new AppraiserInfo("鉴定师2", "很专业", "2.0", "专家鉴定师", true));
        appraisers.add(new AppraiserInfo("鉴定师3", "一般般", "4.2", "中级鉴定师", true));
        appraisers.add(new AppraiserInfo("鉴定师4", "噜噜噜", "3.8", "初级鉴定师", true));
        // The list passed here is the one filterAppraisers appends to before calling
        // notifyDataSetChanged.
        appraiserAdapter = new AppraiserListAdapter(this, appraisers);
        appraiserList.setAdapter(appraiserAdapter);
        // Neither gesture loads anything. The handlers only call finishRefresh() or finishRefreshLoadMore().
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshLayout.finishRefresh();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                refreshLayout.finishRefreshLoadMore();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                // Only the back button is registered with this listener, and it closes the screen.
                finish();
                break;
            default:
                break;
        }
    }

    // Appends sample appraisers when no filter is given, up to a small list size
    private void filterAppraisers(String filterMask) {
        // The size check runs before adding four, so sizes 4, 8, 12, 16 and 20 each grow by four,
        // and 24 is the last size reached.
        if (TextUtils.isEmpty(filterMask) && appraisers.size() < 21) {
            appraisers.add(new AppraiserInfo("鉴定师66", "不错不错", "4.9", "jlfakdj", true));
            appraisers.add(new AppraiserInfo("鉴定师22", "很专业", "3.2", "解放路看到鉴定师", true));
            appraisers.add(new AppraiserInfo("鉴定师77", "一般般", "4.9", "基拉空间的鉴定师", true));
            appraisers.add(new AppraiserInfo("鉴定师99", "噜噜噜", "4", "uoi鉴定师", true));
            appraiserAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAppraiserClick(View view, int position) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null clears every pending message and callback. That stops the 3000 ms loop, and
        // also the delayed first message if it has not fired yet.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Row data for one appraiser: name, comment, score and intro, with the score held as text such
     * as "4.9".
     */
    public class AppraiserInfo {
        public String name, comment, score, intro;

        public AppraiserInfo(String name, String comment, String score, String intro, boolean isProfessional) {
            this.name = name;
            this.comment = comment;
            this.score = score;
            this.intro = intro;
        }
    }
}
