/*
 * Shows the user's orders as a paged list with pull-to-refresh and load-more, asking the server
 * for orders with state "4". Each request posts the stored token, a page number, a page size of 20
 * and fixed state and power values, and the JSON reply is parsed into GetOrderInfo. A refresh
 * reloads page 1 and replaces the shared orders list, while a load-more appends the next page; the
 * nextPage counter ties the two gestures and the error path together. Once a non-empty page
 * arrives, a Handler loop keeps re-notifying the adapter, and analytics timing brackets each
 * visible period.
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
import com.calnobex.admin.sheyipaiapp.adapter.OrderListAdapter;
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

public class AllOrderFragment extends Fragment {
    private ListView orderList;
    private RelativeLayout emptyView;
    private OrderListAdapter adapter;
    private MaterialRefreshLayout refreshLayout;
    private int pageSize = 20;
    /**
     * Never reassigned, so it stays 1: a refresh always reloads page 1 and a load-more never asks
     * for less than page 2.
     */
    private int pageNo = 1;
    /**
     * Last page number requested by a load-more, 0 before any; a refresh sets it back to 1 and a
     * failed load-more steps it back by one.
     */
    private int nextPage = 0;

    /**
     * Every row shown in the list. It changes only when the server answers with state 0: a refresh
     * clears it, and either gesture appends to it.
     */
    private ArrayList<GetOrderInfo.Data> orders = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each message 1 refreshes the adapter and posts itself again 500 ms later, so
                    // the refresh repeats until the fragment is destroyed (a response that comes
                    // after onDestroy posts it once more, and then it stops).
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
        View view = View.inflate(CalnoBexApplication.context, R.layout.fragment_identify_list, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics library times each visible spell of
        // this page under one name.
        MobclickAgent.onPageStart("AllOrderFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AllOrderFragment");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.mrl_refreshLayout);
        orderList = (ListView) view.findViewById(R.id.ls_list);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_order_nothing);
        // Built before the first request, so the response callback always finds an adapter to
        // notify.
        adapter = new OrderListAdapter(getActivity(), orders);
        orderList.setAdapter(adapter);
        refreshLayout.setLoadMore(true);

        // The first load is a refresh of page 1 (isLoadMore false), so an empty first answer shows
        // the empty view.
        loadOrders(pageNo, pageSize, false);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // The list is rebuilt from page 1, so the next load-more must start again at page
                // 2; setting nextPage to 1 ensures that.
                nextPage = pageNo;
                loadOrders(pageNo, pageSize, false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // continue after the last page requested (page 2 after the first load or a refresh)
                nextPage = Math.max(nextPage, pageNo) + 1;
                // Trace: from nextPage 0 this gives max(0,1)+1 = 2, then 3. If page 3 fails,
                // nextPage falls back to 2 and the next pull asks for 3 again.
                loadOrders(nextPage, pageSize, true);
            }
        });
    }

    private void loadOrders(int pageNo, int pageSize, boolean isLoadMore) {
        String token = SpUtils.getString(getActivity(), "token", "");
        // A TreeMap keeps the parameters in key order: pageNo, pageSize, power, state, token.
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        // "4" is the only parameter value that differs from the request NOEvaluateFragment sends,
        // which uses "5".
        params.put("state", "4");
        params.put("power", "0");
        HttpUtils.buildRequest(getActivity(), "https://api.example/app-web/app/personal/getOrderInfo", params)
                .execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // Shows a toast and keeps the list; a failed page is asked for again by the next
                // load-more.
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                if (isLoadMore) { nextPage--; refreshLayout.finishRefreshLoadMore(); } else refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(Response<String> response) {
                // An empty body shows no toast; f() or e() below still ends the pull.
                if (!TextUtils.isEmpty(response.body())) {
                    GetOrderInfo info = JsonUtils.fromJson(response.body(), GetOrderInfo.class);
                    if (!TextUtils.isEmpty(info.state)) {
                        // State "0" means success. Any other number shows the server's msg and
                        // leaves the list untouched.
                        if (Integer.parseInt(info.state) == 0) {
                            if (!isLoadMore) {
                                // Cleared only after a successful reply, so a failed refresh keeps
                                // the old rows on screen.
                                orders.clear();
                            }
                            if (info.data.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                orders.addAll(info.data);
                                adapter.notifyDataSetChanged();
                                // Sent for each non-empty page; it starts the 500 ms re-notify
                                // loop in the handler.
                                handler.sendEmptyMessage(1);
                            } else {
                                // An empty page blanks the screen only on refresh. An empty
                                // load-more, such as one past the last page, leaves the list and
                                // views unchanged.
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
                // Reached for every answer, whatever its body says.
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
        // Ends the 500 ms adapter loop at destruction.
        handler.removeMessages(1);
    }
}
