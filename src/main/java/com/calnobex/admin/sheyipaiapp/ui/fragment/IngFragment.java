/*
 * Lists in-progress identification orders (state 0) with pull-to-refresh and pull-up paging at 20
 * per page. Every load goes through loadOrders, which replaces the list for page 1 or appends for
 * later pages, while nextPage and lastPageSize decide whether another page is requested. A
 * broadcast reloads from page 1. After any successful load, a handler refreshes the adapter every
 * 500 ms until the fragment's activity is gone.
 */
package com.calnobex.admin.sheyipaiapp.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.adapter.OrderIdentifyAdapter;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.bean.GetOrderInfo;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 进行中订单fragment（state 0）
 */
public class IngFragment extends Fragment {
    private MaterialRefreshLayout refreshLayout;
    private View emptyLayout;
    private OrderIdentifyAdapter adapter;
    /**
     * Page to request on the next pull-up. Page 1 is loaded on start and on refresh, so this
     * resets to 2 and is post-incremented with each load-more request.
     */
    private int nextPage = 2;
    /**
     * Row count of the last successful page. A full page of 20 allows another pull-up and anything
     * smaller ends paging; the initial 0 means a pull-up before any load just reports that
     * everything is loaded.
     */
    private int lastPageSize = 0;
    private ArrayList<GetOrderInfo.Data> orders = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the application context and no parent, so no layout params from the
        // container are applied.
        return View.inflate(CalnoBexApplication.context, R.layout.fragment_identify_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.mrl_refreshLayout);
        emptyLayout = view.findViewById(R.id.rl_order_nothing);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.ls_list);
        // The adapter is given the same orders list, so loadOrders only changes that list and
        // notifies.
        adapter = new OrderIdentifyAdapter(getActivity(), orders);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpacesItemDecoration(0, CommonUtils.dp2px(getActivity(), 12.0F)));
        // Registered here and unregistered in onDestroy; any "ShiwuAndSifaSend" broadcast triggers
        // a full reload.
        getActivity().registerReceiver(receiver, new IntentFilter("ShiwuAndSifaSend"));
        refreshLayout.setLoadMore(true);
        // First load: page 1, replacing any rows.
        loadOrders(1, false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Reset before reloading so the next pull-up asks for page 2 again.
                nextPage = 2;
                loadOrders(1, false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // 上一页满页时才继续加载下一页
                if (lastPageSize >= 20) {
                    // Post-increment requests the current page and advances the counter, e.g. page
                    // 2 now and page 3 next time; onError steps it back on failure.
                    loadOrders(nextPage++, true);
                } else {
                    ToastUtils.showToast(getActivity(), "已加载全部");
                    refreshLayout.finishRefreshLoadMore();
                }
            }
        });
    }

    /**
     * pageNo selects the page. isLoadMore decides both whether rows are appended and which refresh
     * indicator is finished afterwards.
     */
    private void loadOrders(int pageNo, final boolean isLoadMore) {
        Map<String, String> params = new TreeMap<>();
        params.put("token", PrefsUtils.getString(getActivity(), "token", ""));
        params.put("pageNo", pageNo + "");
        params.put("pageSize", "20");
        // state 0 selects in-progress orders; the other fixed values are sent unchanged on every
        // page.
        params.put("state", "0");
        params.put("power", "0");
        RequestFactory.postWithSign(getActivity(), "https://api.shop.example/app-web/app/personal/getOrderInfo", params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                GetOrderInfo info = GsonUtils.fromJson(response.body(), GetOrderInfo.class);
                // A null parse result or any state other than "0" leaves the list untouched, and
                // only the non-null case shows the server's message.
                if (info != null && "0".equals(info.state)) {
                    if (!isLoadMore) {
                        orders.clear();
                    }
                    orders.addAll(info.data);
                    // A page of 20 allows another pull-up, while a page of 7 makes the next
                    // pull-up show the all-loaded toast instead.
                    lastPageSize = info.data.size();
                    adapter.notifyDataSetChanged();
                    // Removing the pending tick first keeps a single 500 ms loop running, however
                    // many loads succeed.
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                    // An empty result hides the refresh layout and shows the empty view, so
                    // pulling to refresh is unavailable until a broadcast reload brings rows back.
                    boolean empty = orders.isEmpty();
                    emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
                    refreshLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
                } else if (info != null) {
                    ToastUtils.showToast(CalnoBexApplication.context, info.msg);
                }
                // The matching indicator is finished on every success path, including a failed
                // state, so the spinner always stops.
                if (isLoadMore) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                // 这一页没加载到：页码退回，下次上拉重试这一页
                if (isLoadMore) { nextPage--; refreshLayout.finishRefreshLoadMore(); } else refreshLayout.finishRefresh();
            }
        });
    }

    // 每500ms刷新一次列表
    private Handler handler = new Handler() {
        // Each tick notifies the adapter and, while the fragment is still attached to an activity,
        // schedules the next tick.
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
            // 页面销毁后不再循环（销毁后才到的回包也会发来一次）
            if (getActivity() != null) sendEmptyMessageDelayed(1, 500);
        }
    };

    // 寄出快递后重新加载（广播里的位置可能来自其他列表）
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same as pull-to-refresh: reset paging and reload page 1, replacing rows.
            nextPage = 2;
            loadOrders(1, false);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
        // Drops any pending tick so the refresh loop stops with the fragment.
        handler.removeMessages(1);
    }
}
