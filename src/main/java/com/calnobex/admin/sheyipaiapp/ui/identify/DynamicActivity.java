/*
 * Shows a paged list of news items with pull-to-refresh and load-more. Pages of 20 are requested;
 * a refresh reloads page 1 and replaces the list, while load-more fetches the next page and
 * appends it. pageNo tracks the last page asked for and lastPageSize the size of the last page
 * received, and together they decide whether load-more sends another request.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.adapter.Dynamic2Adapter;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.Dynamic;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class DynamicActivity extends BaseActivity {

    private TextView titleView;
    private LinearLayout backLayout;
    private ListView listView;
    private MaterialRefreshLayout refreshLayout;

    /**
     * Backing list shared with the adapter; it is changed in place and the adapter notified, never
     * replaced.
     */
    private ArrayList<Dynamic.Data> dynamicList = new ArrayList<>();
    private Dynamic2Adapter adapter;

    /**
     * Last page index requested, starting at 1.
     */
    private int pageNo = 1;
    /**
     * Item count of the most recent successful page; it is 0 before the first response, so
     * load-more reports everything loaded until data arrives.
     */
    private int lastPageSize = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_dynamic);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        titleView.setText("鉴定动态");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        listView = (ListView) findViewById(R.id.lv_dynamic);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.mrl_refreshLayout);
        // Enables the load-more gesture alongside pull-to-refresh.
        refreshLayout.setLoadMore(true);
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new Dynamic2Adapter(this, dynamicList);
        listView.setAdapter(adapter);
        loadDynamics(pageNo, false);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting to 1 here means a later load-more continues from page 2.
                pageNo = 1;
                loadDynamics(pageNo, false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Another page is requested only when the last page held more than 10 items: a
                // full page of 20 allows it, while 10 or fewer shows the all-loaded toast and ends
                // the gesture.
                if (lastPageSize > 10) {
                    loadDynamics(pageNo + 1, true);
                    // pageNo advances when the request starts; a failed request steps it back. The
                    // request itself uses the index passed in.
                    pageNo++;
                } else {
                    ToastUtils.showToast(DynamicActivity.this, "已加载全部");
                    refreshLayout.finishRefreshLoadMore();
                }
            }
        });

    }

    /**
     * pageIndex is the page to fetch; append decides whether the result is added to the current
     * list or replaces it.
     */
    private void loadDynamics(final int pageIndex, final boolean append) {
        Map<String, String> map = new TreeMap<>();
        map.put("pageNo",pageIndex + "");
        map.put("pageSize","20");
        RequestFactory.postWithSign(CalnoBexApplication.context, "https://api.example/app-web/app/news/getNewsInfoList",map).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    Dynamic dynamic = GsonUtils.fromJson(response.body(), Dynamic.class);
                    if (!TextUtils.isEmpty(dynamic.state)) {
                        if (Integer.parseInt(dynamic.state) == 0) {
                            if(!append) {
                                // Clearing only when not appending makes a refresh replace the
                                // list rather than duplicate page 1.
                                dynamicList.clear();
                            }
                            // Recorded after a refresh as well, so the load-more check always
                            // reflects the most recent page.
                            lastPageSize = dynamic.data.size();
                            dynamicList.addAll(dynamic.data);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, dynamic.msg);
                        }
                    } else {
                        ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
                    }
                    // Both indicators are ended because either a refresh or a load-more may have
                    // started this request.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishRefreshLoadMore();
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Only an append advanced pageNo before the request, so only then is it stepped
                // back; a refresh leaves it at 1.
                if (append) pageNo--;
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
                ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
