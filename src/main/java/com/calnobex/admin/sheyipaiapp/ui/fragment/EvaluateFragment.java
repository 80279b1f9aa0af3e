/*
 * Shows a paged list of orders, fetched with the signed order-info request whose state field is
 * "1", through OrderIdentifyAdapter2. onViewCreated wires the views, loads page 1, then registers
 * a receiver that reloads on "EvaluateSuccess". Pull-to-refresh reloads page 1 and replaces the
 * list, while pull-up appends nextPage. The orders list is shared by reference with the adapter,
 * and the paging fields carry state between the asynchronous callbacks. The handler re-notifies
 * the adapter every 500 ms until the fragment is detached, and onDestroy unregisters the receiver
 * and drops pending messages.
 */
package com.calnobex.admin.sheyipaiapp.ui.fragment;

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
import com.calnobex.admin.sheyipaiapp.adapter.OrderIdentifyAdapter2;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.bean.GetOrderInfo;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.SpacesItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class EvaluateFragment extends Fragment {
    private MaterialRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OrderIdentifyAdapter2 adapter;
    private RelativeLayout emptyLayout;
    /**
     * Sent with every request; the pull-up check compares against the literal 20, so both must
     * change together.
     */
    private int pageSize = 20;
    /**
     * Never changes here; full reloads always start from this page.
     */
    private int pageNo = 1;
    /**
     * The page the next pull-up will request: raised after each load-more call, lowered when that
     * call fails, and reset to pageNo + 1 on full reloads.
     */
    private int nextPage = 2;
    /**
     * Size of the last non-empty page received; a size under 20 ends paging.
     */
    private int lastPageSize = 0;
    /**
     * The same list the adapter holds, so it is changed in place.
     */
    private ArrayList<GetOrderInfo.Data> orders = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates an unattached view with the application context; inflater and container are not
        // used.
        return View.inflate(CalnoBexApplication.context, R.layout.fragment_identify_list, null);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.mrl_refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.ls_list);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_order_nothing);
        adapter = new OrderIdentifyAdapter2(getActivity(), orders);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        int leftRight = CommonUtils.dp2px(getActivity(), 0.0F);
        // A 12 dp vertical gap between rows, converted to pixels.
        int topBottom = CommonUtils.dp2px(getActivity(), 12.0F);
        recyclerView.addItemDecoration(new SpacesItemDecoration(leftRight, topBottom));

        refreshLayout.setLoadMore(true);
        // The first request goes out before the receiver is registered, so an "EvaluateSuccess"
        // broadcast sent before registration is not seen.
        loadOrders(pageNo, pageSize, false);
        registerReceivers();
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resets paging so the next pull-up asks for page 2 of the rebuilt list.
                nextPage = pageNo + 1;
                loadOrders(pageNo, pageSize, false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // 上一页满页时才继续加载下一页
                if (lastPageSize >= 20) {
                    // Example: 20 items on page 1 let a pull-up fetch page 2 and move nextPage to
                    // 3. If page 2 has 12 items, lastPageSize becomes 12 and the next pull-up only
                    // toasts.
                    loadOrders(nextPage, pageSize, true);
                    // Raised before the reply arrives; onError lowers it again, so a failed page
                    // is requested again on the next pull-up.
                    nextPage++;
                } else {
                    ToastUtils.showToast(getActivity(), "已加载全部");
                    refreshLayout.finishRefreshLoadMore();
                }
            }
        });

    }

    /**
     * 加载订单列表数据
     */
    private void loadOrders(final int pageNo, int pageSize, final boolean isLoadMore) {
        // A missing token defaults to an empty string and is still sent.
        String token = PrefsUtils.getString(getActivity(), "token", "");
        // A TreeMap orders the parameters by key, giving a fixed iteration order.
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        params.put("state", "1");
        params.put("power","0");
        RequestFactory.postWithSign(getActivity(), "https://api.shop.example/app-web/app/personal/getOrderInfo", params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // An empty body changes nothing but the indicator.
                if (!TextUtils.isEmpty(response.body())) {
                    GetOrderInfo getOrderInfo = GsonUtils.fromJson(response.body(), GetOrderInfo.class);
                    if (!TextUtils.isEmpty(getOrderInfo.state)) {
                        // Only state 0 counts as success; other values show the server's msg.
                        if (Integer.parseInt(getOrderInfo.state) == 0) {
                            if (!isLoadMore) {
                                // Full reloads replace the list; load-more appends to it.
                                orders.clear();
                            }
                            if (getOrderInfo.data.size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                orders.addAll(getOrderInfo.data);
                                // Updated only by non-empty pages.
                                lastPageSize = getOrderInfo.data.size();
                                if (orders.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    // Starts the repeating notify loop in handler.
                                    handler.sendEmptyMessage(1);
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // An empty first page swaps in the empty placeholder; an empty
                                // later page leaves the screen as it is.
                                if (!isLoadMore) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context,getOrderInfo.msg);
                        }
                    } else {
                        ToastUtils.showToast(CalnoBexApplication.context,"网络繁忙，请刷新重试!");
                    }
                }

                // Stops the refresh or load-more indicator to match the request kind.
                if (isLoadMore) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context,"网络繁忙，请稍后再试!");
                // 这一页没加载到：页码退回，下次上拉重试这一页
                if (isLoadMore) { nextPage--; refreshLayout.finishRefreshLoadMore(); } else refreshLayout.finishRefresh();
            }
        });
    }

    // 每500ms刷新一次列表
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 does work: it redraws the list and queues the next round.
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    // 页面销毁后不再循环（销毁后才到的回包也会发来一次）
                    if (getActivity() != null) handler.sendEmptyMessageDelayed(1, 500);
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A full reload, the same as pull-to-refresh: page 1 replaces the list and nextPage
            // restarts at 2.
            if (action.equals("EvaluateSuccess")) {
                nextPage = pageNo + 1;
                loadOrders(pageNo, pageSize, false);
            }
        }
    };

    public void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("EvaluateSuccess");

        // Needs a non-null activity, which holds while this is called from onViewCreated.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes registerReceivers; removing pending message 1 ends the notify loop.
        getActivity().unregisterReceiver(receiver);
        handler.removeMessages(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking under "EvaluateFragment", ended under the same name in onPause.
        MobclickAgent.onPageStart("EvaluateFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EvaluateFragment");
    }
}
