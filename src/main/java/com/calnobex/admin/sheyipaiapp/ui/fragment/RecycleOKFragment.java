/*
 * Shows a paged, pull-to-refresh list of recycle orders fetched for one fixed state value.
 * onViewCreated wires the views and adapter, starts the first load of page 1, and registers
 * refresh and load-more handlers that both go through loadOrders. loadOrders posts a signed
 * request and, on success, either replaces or appends to orderList, switches between the list and
 * the empty view, and stops the spinner. nextPage and lastLoadCount carry paging state between
 * callbacks: the last page that loaded successfully, and the size of the last non-empty page.
 */
package com.calnobex.admin.sheyipaiapp.ui.fragment;

import android.os.Bundle;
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
import com.calnobex.admin.sheyipaiapp.adapter.RecycleOrderAdapter;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.bean.GetRecycleOrderInfo;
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

/**
 * 订单fragment
 * 主要实现订单列表的展示及相关操作
 */
public class RecycleOKFragment extends Fragment{

    private MaterialRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecycleOrderAdapter adapter;
    /**
     * The pageNo field stays 1. It is the page requested on the first load and on every
     * pull-to-refresh.
     */
    private int pageSize = 20;
    private int pageNo = 1;
    /**
     * Holds the last page number that loaded successfully; load-more asks for the page after it.
     */
    private int nextPage = 0;
    /**
     * Holds the row count of the most recent non-empty page. It stays 0 until a page with data
     * arrives, so load-more is refused until then.
     */
    private int lastLoadCount;
    private RelativeLayout emptyView;
    //存放所有订单信息的集合
    private ArrayList<GetRecycleOrderInfo.Data> orderList = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with the application context and no parent, and the unattached
        // view is returned for the fragment manager to add.
        return View.inflate(CalnoBexApplication.context, R.layout.fragment_identify_list2,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.mrl_refreshLayout);
        refreshLayout.setLoadMore(true);
        emptyView  = (RelativeLayout) view.findViewById(R.id.rl_order_nothing);
        recyclerView = (RecyclerView) view.findViewById(R.id.ls_list);
        // The adapter is built over orderList, and loadOrders calls notifyDataSetChanged after
        // adding rows to that list.
        adapter = new RecycleOrderAdapter(getActivity(), orderList);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Rows get no horizontal inset and a 12dp vertical gap, converted to pixels for the
        // decoration.
        int spaceLeft = CommonUtils.dp2px(getActivity(), 0.0F);
        int spaceTop = CommonUtils.dp2px(getActivity(), 12.0F);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spaceLeft, spaceTop));
        // The first load is started only after emptyView, refreshLayout and adapter are assigned,
        // because the success callback uses all three.
        loadOrders(pageNo, pageSize, false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                //这里执行下拉上拉刷新的操作，一般为页面数据的加载。
                nextPage = pageNo;
                // Refresh reloads page 1 as a non-load-more request, so orderList is cleared
                // before the new rows are added. Resetting nextPage makes the next load-more ask
                // for page 2.
                loadOrders(pageNo, pageSize, false);

            }
            //这个方法是当界面划到底部触发的事件

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

                // A full page of 20 means more rows may exist. For example, after pages 1 and 2
                // have loaded, nextPage is 2, so this requests max(2, 1) + 1 = 3.
                if(lastLoadCount >= 20){
                    loadOrders(Math.max(nextPage, pageNo) + 1, pageSize,true);
                }else{
                    ToastUtils.showToast(getActivity(), "已加载全部");
                    // No request is made, so the load-more spinner has to be stopped here.
                    refreshLayout.finishRefreshLoadMore();
                }

            }
        });
    }

    /**
     * 请求网络获取订单信息
     * @param pageNo 页码
     * @param pageSize 每页数量
     * @param isLoadMore 是否是加载更多
     */
    private void loadOrders(int pageNo, int pageSize, final boolean isLoadMore) {
        //准备请求参数
        String token = PrefsUtils.getString(getActivity(), "token", "");
        // The TreeMap passes the parameters to postWithSign sorted by key.
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("pageNo", pageNo +"");
        params.put("pageSize", pageSize +"");
        params.put("state", "1");
        params.put("power", "0");
        RequestFactory.postWithSign(getActivity(), "https://api.example/app-web/app/recover/getRecoverOrderInfo", params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if(!TextUtils.isEmpty(response.body())){
                    GetRecycleOrderInfo orderInfo = GsonUtils.fromJson(response.body(), GetRecycleOrderInfo.class);
                    if(!TextUtils.isEmpty(orderInfo.state)){
                        if(Integer.parseInt(orderInfo.state) == 0){
                            // Inside the callback, pageNo is the method parameter, not the field,
                            // so this records the page just fetched. For example, it is 3 after a
                            // load-more of page 3.
                            nextPage = pageNo;
                            //清空集合
                            if(!isLoadMore)orderList.clear();
                            //添加数据
                            if(orderInfo.data.size() > 0){
                                emptyView.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                orderList.addAll(orderInfo.data);
                                //判断这次加载数量
                                lastLoadCount = orderInfo.data.size();
                                adapter.notifyDataSetChanged();
                            }else if(orderList.size() <= 0){
                                // This is reached when the page had no rows and the list is also
                                // empty, as after a refresh that returns nothing. A load-more that
                                // returns no rows while older rows are shown changes nothing and
                                // leaves lastLoadCount as it was.
                                emptyView.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }else{
                            // A non-zero state shows the server's message and leaves the list and
                            // paging state untouched.
                            ToastUtils.showToast(CalnoBexApplication.context, orderInfo.msg);
                        }
                        if(isLoadMore)refreshLayout.finishRefreshLoadMore();
                        else refreshLayout.finishRefresh();
                    }else{
                        ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请刷新重试!");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // nextPage is not changed on failure, so the next load-more asks for the same page
                // again.
                if(isLoadMore)refreshLayout.finishRefreshLoadMore();
                else refreshLayout.finishRefresh();
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page start and end calls use the same name so the analytics pairs them across resume
        // and pause.
        MobclickAgent.onPageStart("RecycleOKFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RecycleOKFragment");
    }
}
