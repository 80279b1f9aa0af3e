/*
 * Shows the user's ongoing orders (orderType "1") in a pull-to-refresh list with paging. It works
 * the same way as the history list: page 1 is loaded at start and on each pull-down, and load-more
 * appends page nextPage. The records list is shared with IngRecordAdapter and is changed in place
 * before the adapter is notified. Unlike the history screen, the success callback does not check
 * the HTTP status and parses any non-empty body.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.adapter.IngRecordAdapter;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.AllRecord;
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
 * @desc：正在抽奖界面
 */

public class IngRecordActivity extends BaseActivity {

    private MaterialRefreshLayout refreshLayout;
    private ListView listView;
    private RelativeLayout emptyLayout;

    /**
     * Backing list shared with IngRecordAdapter. A successful first-page load replaces its
     * contents, and a successful load-more appends to it.
     */
    private ArrayList<AllRecord.Data> records = new ArrayList<>();
    private IngRecordAdapter adapter;
    private TextView titleText;
    private LinearLayout backLayout;
    private LoadingDialog loadingDialog;

    /**
     * pageNo stays fixed at 1 for refreshes. nextPage starts at 2, grows by one after each
     * successful load-more, and returns to 2 on pull-down. Example: two successful load-mores
     * fetch pages 2 and 3 and leave nextPage at 4.
     */
    private int pageSize = 20;
    private int pageNo = 1;
    private int nextPage = 2;

    @Override
    protected void initView() {
        setContentView(R.layout.dream_activity_record2);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.mrl_refreshLayout);
        listView = (ListView) findViewById(R.id.lv_dreamRecord_list);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_record_nothing);
    }

    @Override
    protected void initData() {

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IngRecordActivity.this.finish();
            }
        });

        // The adapter receives the records list itself, not a copy, so later clear/addAll calls
        // followed by notifyDataSetChanged redraw the list.
        adapter = new IngRecordAdapter(this, records);
        listView.setAdapter(adapter);
        refreshLayout.setLoadMore(true);

        loadingDialog = new LoadingDialog(this);
        // The dialog covers only this first request; refresh and load-more rely on the layout's
        // own indicators, although both callbacks still dismiss the dialog.
        loadingDialog.show();
        loadRecords(pageNo, pageSize, false);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting nextPage before the page-1 reload means the next load-more starts
                // again from page 2.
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

    /**
     * The page arguments hide the same-named fields. isLoadMore chooses replace or append and
     * which indicator to finish.
     */
    private void loadRecords(int pageNo, int pageSize, final boolean isLoadMore) {

        String token = SpUtils.getString(this, "token", "");
        // A TreeMap sends the parameters in key order.
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        params.put("orderType", "1");// 1、进行列表 2、历史列表
        HttpUtils.buildRequest(this, "https://203.0.113.10:8888/dream-app-web/app/order/dreamOrders", params).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                // No status-code check is made here. Any response that reaches onSuccess with a
                // non-empty body is parsed as AllRecord.
                if (!TextUtils.isEmpty(response.body())) {
                    AllRecord allRecord = JsonUtils.fromJson(response.body(), AllRecord.class);
                    if (!TextUtils.isEmpty(allRecord.state)) {
                        // A state of 0 is success. Any other numeric state shows the server's msg
                        // and keeps the current rows.
                        if (Integer.parseInt(allRecord.state) == 0) {
                            // For a first-page load, the empty view is shown only when the
                            // returned page has no rows. Load-more never changes visibility.
                            if (!isLoadMore) {
                                records.clear();
                                if (allRecord.data.size() > 0) {
                                    emptyLayout.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // nextPage moves on only after a successful load-more, so a failed
                                // page is asked for again next time.
                                nextPage++;//加载成功才翻到下一页
                            }
                            records.addAll(allRecord.data);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, allRecord.msg);
                        }
                    } else {
                        ToastUtils.showToast(CalnoBexApplication.context, "");
                    }
                }
                // This runs after every parsing path, so the indicator matching this request is
                // finished whatever the result was.
                if (isLoadMore) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, "");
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
    protected void onPause() {
        super.onPause();
        // Forwards pause and resume to the MobclickAgent analytics session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
