/*
 * Shows the signed-in user's records as a paged list with pull-to-refresh and load-more. initViews
 * finds the views and sets up the RecyclerView. initData then registers a broadcast receiver,
 * shows a loading dialog, attaches the adapter and asks for page 1. A refresh asks for pageNo
 * again and replaces records; load-more asks for nextPage, appends, and advances nextPage only
 * when the server reports success. The receiver marks matching records as goods accepted in place,
 * and the static isForeground flag is true only while the screen is resumed.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.adapter.AllRecordAdapter;
import com.calnobex.admin.sheyipaiapp.ui.dream.base_dream.SpaceItemDecoration;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.AllRecord;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 幸运记录
 */
public class LuckRecordActivity extends BaseActivity {

    private TextView titleView;
    private LinearLayout backView;
    private MaterialRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AllRecordAdapter adapter;
    private RelativeLayout emptyView;

    /**
     * 所有中奖记录
     */
    private ArrayList<AllRecord.Data> records = new ArrayList<>();
    /**
     * Created and shown once in initData but dismissed after every response, success or error, so
     * later responses only dismiss a dialog that is already hidden.
     */
    private LoadingDialog loadingDialog;

    private int pageSize = 20;//默认每页大小
    /**
     * Never changed, so a refresh always asks for page 1; onRefresh passes this field, not
     * nextPage.
     */
    private int pageNo = 1;//默认第一页
    /**
     * Page that the next load-more asks for. Example: after a refresh it is 2; a successful
     * load-more appends page 2 and makes it 3; a failed one leaves it at 2, so the next attempt
     * asks for page 2 again.
     */
    private int nextPage = 2;//默认下一页

    /**
     * Action the receiver listens for; it holds the same text as ACTION_ACCEPT_GOODS but is not
     * final, and registerRecordReceiver and onReceive both read it.
     */
    public static String recordAction = "LuckRecordIntent";
    // 确认收货广播即 recordAction；luckRecordKey 也是领奖页的记录 extra 键，EXTRA_RECORD 是详情页的记录 extra 键
    public static final String ACTION_ACCEPT_GOODS = "LuckRecordIntent", luckRecordKey = ACTION_ACCEPT_GOODS, EXTRA_RECORD = "luckRecord";

    /**
     * Static, so it is shared by every instance: set true in onResume and false in onPause.
     */
    public static boolean isForeground = false;


    /**
     * 加载数据
     *
     * @param isLoadMore 是否加载更多
     */
    private void loadRecords(int pageNo, int pageSize, final boolean isLoadMore) {
        // A missing token is sent as an empty string, and the server's reply then decides the
        // outcome.
        String token = SpUtils.getString(this, "token", "");
        // TreeMap keeps the parameters sorted by key: orderType, pageNo, pageSize, token.
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        params.put("orderType", "3");

        // The request is asynchronous; the callbacks below change records and the views once the
        // response arrives.
        HttpUtils.buildRequest(this, "https://203.0.113.10:8888/dream-app-web/app/order/dreamOrders", params).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On failure nextPage is left alone, so the next load-more asks for the same page.
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                if (isLoadMore) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                // A non-200 code or an empty body changes nothing and goes straight to stopping
                // the indicator below.
                if (response.code() == 200) {
                    //请求成功
                    if (!TextUtils.isEmpty(response.body())) {
                        AllRecord allRecord = JsonUtils.fromJson(response.body(), AllRecord.class);
                        if (!TextUtils.isEmpty(allRecord.state)) {
                            // A state that parses to 0 counts as success; any other value shows
                            // the server's msg and leaves records as they were.
                            if (Integer.parseInt(allRecord.state) == 0) {
                                //清空整个列表
                                if (!isLoadMore) {
                                    records.clear();
                                    //判断是否需要展示空页面
                                    if (allRecord.data.size() > 0) {
                                        emptyView.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                        refreshLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    // An empty load-more page still counts as success, so nextPage
                                    // moves past it.
                                    nextPage++;//加载成功才翻到下一页
                                }
                                records.addAll(allRecord.data);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showToast(CalnoBexApplication.context, allRecord.msg);
                            }
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请刷新重试!");
                        }
                    }
                }
                // Runs after every onSuccess outcome, including server errors, so the spinner
                // always stops.
                if (isLoadMore) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.dream_activity_record);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        titleView.setText("幸运记录");
        backView = (LinearLayout) findViewById(R.id.ll_title_back);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.mrl_refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.lv_dreamRecord_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        //设置item间距
        int space = DisplayUtils.dp2px(this, 0.0F);
        int margin = DisplayUtils.dp2px(this, 12.0F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, margin));
        emptyView = (RelativeLayout) findViewById(R.id.rl_record_nothing);
        refreshLayout.setLoadMore(true);
    }

    @Override
    protected void initData() {
        registerRecordReceiver();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new AllRecordAdapter(this, records);
        recyclerView.setAdapter(adapter);

        // The first load is a refresh, so it clears records and decides whether the empty view
        // shows.
        loadRecords(pageNo, pageSize, false);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Reset so the first load-more after a refresh asks for page 2 again.
                nextPage = 2;
                loadRecords(pageNo, pageSize, false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                loadRecords(nextPage, pageSize, true);
            }
        });

    }

    private BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(recordAction)) {
                // Broadcasts that arrive before any records have loaded are dropped.
                if (adapter != null && records.size() > 0) {
                    // A missing extra gives -1, which matches only a record whose goodsissueId is
                    // -1. The loop does not stop at the first match, so every record with this id
                    // is updated and redrawn.
                    int goodsissueId = intent.getIntExtra("goodsissueId", -1);
                    for (int i = 0; i < records.size(); i++) {
                        if (goodsissueId == records.get(i).goodsissueId) {
                            //设置改条数据的acceptGoods 为 1
                            records.get(i).setAcceptGoods(1);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };

    public void registerRecordReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(recordAction);
        registerReceiver(recordReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver that initData registered.
        unregisterReceiver(recordReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        isForeground = true;
    }
}
