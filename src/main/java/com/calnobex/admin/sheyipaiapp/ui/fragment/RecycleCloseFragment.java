/*
 * Shows a paged list of orders from the recover order endpoint, filtered by state 5, with
 * pull-to-refresh and pull-up paging. onViewCreated binds the RecyclerView to the shared orders
 * list, starts the first load and installs the refresh listener. loadOrders posts a signed
 * request, and its callback updates orders, the empty view and the spinners. Here nextPage records
 * the last page the server confirmed rather than the next one to ask for, and lastLoadCount
 * decides whether a pull-up sends a request at all.
 */
package com.calnobex.admin.sheyipaiapp.ui.fragment;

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

public class RecycleCloseFragment extends Fragment {

    private RecyclerView recyclerView;
    private MaterialRefreshLayout refreshLayout;
    private RecycleOrderAdapter adapter;
    private int pageSize = 20;
    private int pageNo = 1;
    /**
     * Last page confirmed by a successful response; it is 0 before any load. A failed request
     * leaves it unchanged, so the next pull-up retries the same page.
     */
    private int nextPage = 0;
    private RelativeLayout emptyView;
    /**
     * Size of the last non-empty page. A value of 20 or more permits another pull-up; before any
     * rows arrive it is 0.
     */
    private int lastLoadCount;
    private ArrayList<GetRecycleOrderInfo.Data> orders = new ArrayList<>();
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(CalnoBexApplication.context, R.layout.fragment_identify_list2, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.mrl_refreshLayout);
        refreshLayout.setLoadMore(true);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_order_nothing);
        recyclerView = (RecyclerView) view.findViewById(R.id.ls_list);
        // The adapter reads the same orders instance that loadOrders clears and appends to, so it
        // must stay the same object.
        adapter = new RecycleOrderAdapter(getActivity(),orders);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        int horizontalSpace = CommonUtils.dp2px(getActivity(),0);
        int verticalSpace = CommonUtils.dp2px(getActivity(), 12);
        recyclerView.addItemDecoration(new SpacesItemDecoration(horizontalSpace,verticalSpace));
        // The first load runs in refresh mode: it clears orders and ends the refresh spinner.
        loadOrders(pageNo,pageSize,false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Sets nextPage to 1, so the next pull-up asks for page 2 whatever was loaded
                // before.
                nextPage = pageNo;
                loadOrders(pageNo,pageSize,false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Example: before anything loads, max(0, 1) + 1 = 2. Once page 2 succeeds,
                // nextPage is 2 and the following pull-up asks for page 3; a short page of 7 rows
                // stops further requests.
                if(lastLoadCount >= 20){
                    // continue after the last page loaded
                    loadOrders(Math.max(nextPage, pageNo) + 1,pageSize,true);
                }else{
                    ToastUtils.showToast(getActivity(),"已加载全部");
                    refreshLayout.finishRefreshLoadMore();
                }
            }
        });
    }

    private void loadOrders(int page, int size,boolean isLoadMore){
        String token = PrefsUtils.getString(getActivity(),"token","");
        // TreeMap hands the parameters to postWithSign in key order. state and power are fixed
        // filter values for every page.
        Map<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("pageNo",""+page);
        params.put("pageSize",""+size);
        params.put("state","5");
        params.put("power","0");
        RequestFactory.postWithSign(getActivity(), "https://api.example/app-web/app/recover/getRecoverOrderInfo",params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if(!TextUtils.isEmpty(response.body())){
                    GetRecycleOrderInfo getOrderInfo = GsonUtils.fromJson(response.body(),GetRecycleOrderInfo.class);
                    if(!TextUtils.isEmpty(getOrderInfo.state)){
                        if(Integer.parseInt(getOrderInfo.state) == 0){

                            // The page is recorded only after a zero state, so the pull-up
                            // arithmetic advances only past pages the server accepted.
                            nextPage = page;
                            if(!isLoadMore){
                                orders.clear();
                            }
                            if(getOrderInfo.data.size()>0){
                                emptyView.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                orders.addAll(getOrderInfo.data);
                                lastLoadCount = getOrderInfo.data.size();
                                adapter.notifyDataSetChanged();
                                handler.sendEmptyMessage(1);
                            }else{
                                // This checks the whole list rather than the mode. An empty
                                // pull-up keeps the rows already shown, while an empty refresh has
                                // just cleared orders and so shows the empty view.
                                if(orders.size() <= 0){
                                    emptyView.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                            }
                        }else{
                            ToastUtils.showToast(CalnoBexApplication.context,getOrderInfo.msg);
                        }
                        // Ends whichever spinner started this call, whether the server accepted
                        // the request or returned a message.
                        if(isLoadMore){
                            refreshLayout.finishRefreshLoadMore();
                        }else{
                            refreshLayout.finishRefresh();
                        }
                    }else{
                        ToastUtils.showToast(CalnoBexApplication.context,"网络繁忙，请刷新重试!");
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On failure, orders and nextPage stay as they were, so the next pull-up asks for
                // the same page again.
                if(isLoadMore){
                    refreshLayout.finishRefreshLoadMore();
                }else{
                    refreshLayout.finishRefresh();
                }
                ToastUtils.showToast(CalnoBexApplication.context,"网络繁忙，请稍后再试!");
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1);
    }

    //友盟页面统计
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visible stretch
        // counts as one page view.
        MobclickAgent.onPageStart("RecycleCloseFragment");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RecycleCloseFragment");
    }


}
