/*
 * Lists the user's orders requested with state "5" in pages of 20, shown through
 * EvaluateOrderAdapter with pull-to-refresh and load-more. A refresh asks for page 1 and, on a
 * success reply, replaces the contents of the orders list; a load-more asks for the page after
 * nextPage and appends to it. Errors and non-success states only show a toast, and every reply
 * ends the running indicator. After a non-empty page, a Handler loop re-notifies the adapter every
 * 500 ms until onDestroy removes its messages.
 */
package com.calnobex.admin.sheyipaiapp.ui.fragment;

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
import com.calnobex.admin.sheyipaiapp.adapter.EvaluateOrderAdapter;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.bean.GetOrderInfo;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class NOEvaluateFragment extends Fragment {
    private ListView orderList;
    private RelativeLayout emptyView;
    private MaterialRefreshLayout refreshLayout;
    private int pageSize = 20;
    /**
     * Read but never written: page 1 is what a refresh loads and the lower bound that load-more
     * counts up from.
     */
    private int pageNo = 1;
    /**
     * Tracks the newest page asked for by load-more. It is 0 at start, 1 after a refresh, and one
     * less after a failed load-more.
     */
    private int nextPage = 0;
    private EvaluateOrderAdapter adapter;
    /**
     * Shared by the adapter and the response callback; rows are removed only by a successful
     * refresh.
     */
    private ArrayList<GetOrderInfo.Data> orders = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Message 1 refreshes the adapter and reposts itself every 500 ms until the
                    // fragment is destroyed (a response that comes after onDestroy posts it once
                    // more, and then it stops).
                    adapter.notifyDataSetChanged();
                    if (getActivity() != null) handler.sendEmptyMessageDelayed(1, 500);
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent ViewGroup; the views inside it are fetched in onViewCreated.
        View view = View.inflate(CalnoBexApplication.context, R.layout.fragment_identify_list, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics timing for this page name; onPause ends it with the same string.
        MobclickAgent.onPageStart("NOEvaluateFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NOEvaluateFragment");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.mrl_refreshLayout);
        orderList = (ListView) view.findViewById(R.id.ls_list);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_order_nothing);
        // Created ahead of the first loadOrders call, so any reply has an adapter to notify.
        adapter = new EvaluateOrderAdapter(getActivity(), orders);
        orderList.setAdapter(adapter);
        refreshLayout.setLoadMore(true);

        // The initial load goes through the refresh path: page 1, list cleared on success, and the
        // empty view shown if nothing comes back.
        loadOrders(pageNo, pageSize, false);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // After this, the next load-more computes max(1,1)+1 = 2, matching the freshly
                // reloaded first page.
                nextPage = pageNo;
                loadOrders(pageNo, pageSize, false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // continue after the last page requested (page 2 after the first load or a refresh)
                nextPage = Math.max(nextPage, pageNo) + 1;
                // Example: after pages 2 and 3 have loaded, nextPage is 3, so the next pull asks
                // for page 4.
                loadOrders(nextPage, pageSize, true);
            }
        });
    }

    private void loadOrders(int pageNo, int pageSize, boolean isLoadMore) {
        String token = SpUtils.getString(getActivity(), "token", "");
        Map<String, String> params = new TreeMap<>();
        // The parameters go into a TreeMap, so they are held sorted by key rather than in
        // insertion order.
        params.put("token", token);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        // 待评价状态=5
        params.put("state", "5");
        params.put("power", "0");
        HttpUtils.buildRequest(getActivity(), "https://api.example/app-web/app/personal/getOrderInfo", params)
                .execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A toast; the list stays as it was and a failed page is asked for again by the
                // next load-more.
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                // Only load-more changes nextPage here, because a refresh resets it in onRefresh
                // before loading.
                if (isLoadMore) { nextPage--; refreshLayout.finishRefreshLoadMore(); } else refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(Response<String> response) {
                // A blank body shows nothing; f() or e() below still ends the pull.
                if (!TextUtils.isEmpty(response.body())) {
                    GetOrderInfo info = JsonUtils.fromJson(response.body(), GetOrderInfo.class);
                    if (!TextUtils.isEmpty(info.state)) {
                        // "0" is the success state. Any other numeric state puts info.msg in a
                        // toast and keeps the list.
                        if (Integer.parseInt(info.state) == 0) {
                            if (!isLoadMore) {
                                orders.clear();
                            }
                            // A success with rows hides the empty view, shows the refresh layout
                            // again and appends the rows.
                            if (info.data.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                orders.addAll(info.data);
                                adapter.notifyDataSetChanged();
                                handler.sendEmptyMessage(1);
                            } else {
                                // Only a refresh with no rows switches to the empty view; a
                                // load-more with no rows changes nothing.
                                if (!isLoadMore) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, info.msg);
                        }
                    } else {
                        ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请刷新重试!");
                    }
                }
                // Runs for every answer, whatever its body says.
                if (isLoadMore) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the queued message 1, so the 500 ms notify loop stops with the fragment.
        handler.removeMessages(1);
    }

}
