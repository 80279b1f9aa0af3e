/*
 * Lists the user's dream-order records in a pull-to-refresh RecyclerView with page-based
 * load-more, and marks records as goods-accepted when a broadcast arrives. onViewCreated registers
 * the receiver and builds the views, which shows a loading dialog and fetches page 1. Pull-down
 * refetches page 1, and load-more fetches nextPage. Every fetch goes through loadRecords, which
 * fills the shared records list that the adapter renders and stops the refresh animation that
 * started the request. The receiver is unregistered in onDestroy.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.ui.dream.adapter.AllRecordAdapter;
import com.calnobex.admin.sheyipaiapp.ui.dream.base_dream.SpaceItemDecoration;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.AllRecord;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.LuckRecordActivity;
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
 * 全部竞梦记录
 */

public class AllRecordFragment extends Fragment {

    private MaterialRefreshLayout refreshLayout;
    private RecyclerView recordList;
    private RelativeLayout emptyView;
    private AllRecordAdapter recordAdapter;

    /**
     * pageNo stays 1 for every refresh, while nextPage is the page the next load-more requests.
     * Example: after the first load nextPage is 2, and two successful load-mores request pages 2
     * and 3 and leave it at 4.
     */
    private int pageSize = 20;
    private int pageNo = 1;
    private int nextPage = 2;

    /**
     * The adapter holds this same list, so it is changed in place and followed by a notify call
     * rather than replaced.
     */
    private ArrayList<AllRecord.Data> records = new ArrayList<>();
    private LoadingDialog loadingDialog;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    /**
     * Fetches one page with orderType 0 and the stored token, or an empty token when none is
     * saved. isOnLoadMore decides whether the page replaces or extends records, and which of the
     * two refresh animations is stopped when the response returns.
     */
    private void loadRecords(int pageNo, int pageSize, final boolean isOnLoadMore) {
        String token = SpUtils.getString(getActivity(), "token", "");
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        params.put("orderType", "0");
        HttpUtils.buildRequest(getActivity(), "https://203.0.113.1:8888/dream-app-web/app/order/dreamOrders", params).execute(new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                ToastUtils.showToast(CalnoBexApplication.context, "");
                // On failure the matching indicator is stopped and the dialog dismissed, exactly
                // as on success, so the spinner never stays up after an error.
                if (isOnLoadMore) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (!TextUtils.isEmpty(response.body())) {
                    AllRecord allRecord = JsonUtils.fromJson(response.body(), AllRecord.class);
                    // A missing state counts as failure. State 0 means success, and any other
                    // number shows the server's msg without touching the list.
                    if (TextUtils.isEmpty(allRecord.state)) {
                        ToastUtils.showToast(CalnoBexApplication.context, "");
                    } else {
                        if (Integer.parseInt(allRecord.state) == 0) {
                            // A refresh replaces the list and swaps between the empty placeholder
                            // and the list based on whether page 1 is empty. A load-more only
                            // appends and never changes visibility, so an empty later page leaves
                            // the list shown.
                            if (!isOnLoadMore) {
                                records.clear();
                                if (allRecord.data.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                            } else {
                                nextPage++;//加载成功才翻到下一页
                            }

                            records.addAll(allRecord.data);
                            recordAdapter.notifyDataSetChanged();

                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, allRecord.msg);
                        }
                    }
                }
                // Reached for empty bodies and non-zero states too, so the indicator that started
                // this request is stopped whenever a successful response returns.
                if (isOnLoadMore) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                // The dialog is only shown before the first load, but it is dismissed after every
                // response, including refreshes and load-mores.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Marks records whose goodsissueId matches the broadcast extra as accepted and redraws only
     * those rows. A missing extra yields -1.
     */
    private BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LuckRecordActivity.ACTION_ACCEPT_GOODS)) {
                // Skips the update before initView has created the adapter or while nothing is
                // loaded.
                if (recordAdapter != null && records.size() > 0) {
                    int goodsid = intent.getIntExtra("goodsissueId", -1);

                    // Runs over the whole list instead of stopping at the first match, so
                    // duplicate ids are all updated.
                    for (int i = 0; i < records.size(); i++) {
                        if (goodsid == records.get(i).goodsissueId) {
                            records.get(i).setAcceptGoods(1);
                            recordAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };

    /**
     * Must stay paired with the unregisterReceiver call in onDestroy, because both use the host
     * activity.
     */
    public void registerRecordReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LuckRecordActivity.ACTION_ACCEPT_GOODS);
        getActivity().registerReceiver(recordReceiver, intentFilter);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the application context and no parent, so the root's layout params are not
        // resolved against a container.
        return View.inflate(CalnoBexApplication.context, R.layout.fragment_dream_recordlist2, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1);
        // Releases the receiver that registerRecordReceiver attached to the activity in
        // onViewCreated.
        getActivity().unregisterReceiver(recordReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AllRecordFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AllRecordFragment");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerRecordReceiver();
        initView(view);
    }

    private void initView(View view) {
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.mrl_refreshLayout);
        recordList = (RecyclerView) view.findViewById(R.id.lv_dreamRecord_list);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_record_nothing);
        recordAdapter = new AllRecordAdapter(getActivity(), records);
        recordList.setAdapter(recordAdapter);
        // Turns on the load-more gesture that leads to onRefreshLoadMore below.
        refreshLayout.setLoadMore(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recordList.setLayoutManager(layoutManager);
        // Spacing of 0 dp horizontally and 12 dp vertically between rows, converted to pixels for
        // the screen density.
        int horizontalSpace = DisplayUtils.dp2px(getActivity(), 0.0F);
        int verticalSpace = DisplayUtils.dp2px(getActivity(), 12.0F);
        recordList.addItemDecoration(new SpaceItemDecoration(horizontalSpace, verticalSpace));


        // Shown before the first request and dismissed by whichever loadRecords callback runs.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        loadRecords(pageNo, pageSize, false);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resets nextPage to 2, since the list is about to be replaced by page 1 and
                // load-more must continue from page 2.
                nextPage = pageNo + 1;
                loadRecords(pageNo, pageSize, false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Requests nextPage without advancing it; only a successful response increments
                // it, so a failed load-more retries the same page.
                loadRecords(nextPage, pageSize, true);
            }
        });
    }
}
