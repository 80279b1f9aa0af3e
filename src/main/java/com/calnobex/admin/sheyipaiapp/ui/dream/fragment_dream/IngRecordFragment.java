/*
 * Shows a paged list of dream orders fetched with orderType 1, in a ListView inside a
 * pull-to-refresh layout. onViewCreated hands the shared records list to the adapter, loads page
 * 1, and sets listeners. A pull refresh reloads page 1 and replaces the list, while a load-more
 * fetches nextPage and appends to it. Both paths go through loadRecords, whose callback updates
 * records, chooses between the list and the empty view on first-page loads, and stops whichever
 * refresh indicator started the request. Page views are reported to Umeng analytics on resume and
 * pause.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.ui.dream.adapter.IngRecordAdapter;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.AllRecord;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * --进行中的梦想记录
 */
public class IngRecordFragment extends Fragment {
    private MaterialRefreshLayout refreshLayout;
    private ListView listView;
    private IngRecordAdapter adapter;
    private RelativeLayout emptyView;
    /**
     * Page size sent with every request, for refreshes and load-mores alike.
     */
    private int pageSize = 20;
    /**
     * First page number. It is never changed, so a refresh always asks for page 1.
     */
    private int pageNo = 1;
    /**
     * Page the next load-more asks for. It starts at 2 because the first load already fetched page
     * 1, and it is reset to 2 on refresh. It advances only after a successful load-more: after
     * page 1, load-more asks for 2, and success makes it 3.
     */
    private int nextPage = 2;
    /**
     * Passed to the adapter by reference, so it is only changed in place (clear, addAll) and then
     * followed by notifyDataSetChanged, never replaced.
     */
    private ArrayList<AllRecord.Data> records = new ArrayList<>();

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };

    /*******************
     * --加载记录
     **************************/
    private void loadRecords(final int pageNo, int pageSize, final boolean isLoadMore) {
        // The token is read again on every call, so each request uses the value stored at that
        // moment.
        String token = SpUtils.getString(getActivity(), "token", "");
        // A TreeMap keeps the request parameters in key order.
        Map<String, String> map = new TreeMap<>();
        map.put("token", token);
        map.put("pageNo", pageNo + "");
        map.put("pageSize", pageSize + "");
        // orderType is 1 here. LuckRecordFragment sends 3 to the same endpoint, and that is the
        // only difference between the two requests.
        map.put("orderType", 1 + "");
        // The pageNo parameter shadows the field, so this sends whatever page the caller passed.
        HttpUtils.buildRequest(getActivity(), "https://203.0.113.10:8888/dream-app-web/app/order/dreamOrders", map).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // After an error the list and nextPage stay unchanged, so the next load-more asks
                // for the same page again.
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                if (isLoadMore) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // An empty body skips every list update but still falls through to stop the
                // refresh indicator below.
                if (!TextUtils.isEmpty(response.body())) {
                    AllRecord allRecord = JsonUtils.fromJson(response.body(), AllRecord.class);
                    if (!TextUtils.isEmpty(allRecord.state)) {
                        // A state of 0 is treated as success. Any other value shows the server's
                        // msg and leaves the list unchanged.
                        if (Integer.parseInt(allRecord.state) == 0) {
                            int size = allRecord.data.size();
                            // A first-page load replaces the list and uses this page's size to
                            // choose between the list and the empty placeholder. A load-more only
                            // appends, so an empty extra page leaves the visible list as it is.
                            if (!isLoadMore) {
                                records.clear();
                                if (size > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // This also advances after a load-more that returned zero items.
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
                // This runs for every outcome, including an empty body or an error state, so the
                // spinner that started this request always stops.
                if (isLoadMore) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so no layout parameters come from the
        // container.
        return View.inflate(CalnoBexApplication.context, R.layout.fragment_dream_recordlist, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.mrl_refreshLayout);
        listView = (ListView) view.findViewById(R.id.lv_dreamRecord_list);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_record_nothing);
        adapter = new IngRecordAdapter(getActivity(), records);
        listView.setAdapter(adapter);
        // Turns on the pull-up gesture that triggers onRefreshLoadMore.
        refreshLayout.setLoadMore(true);
        // The first load runs before the listener is set. It is not a load-more, so it ends with
        // finishRefresh.
        loadRecords(pageNo, pageSize, false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Reset before reloading so that the first load-more after a refresh asks for page
                // 2 again.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending message whose what is 1 when the fragment is destroyed.
        handler.removeMessages(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page span opened in onResume, under the same page name.
        MobclickAgent.onPageEnd("IngRecordFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("IngRecordFragment");
    }
}
