/*
 * Shows a paged list of another user's winning records, fetched with orderType 1 and otherwise
 * loaded like the participation list: page 1 on view creation or initData, nextPage on scroll,
 * with the LoadingFooter state blocking overlapping requests and stopping load-more after an empty
 * page. Each row shows the record name, first image, bought amount and formatted win time, hides
 * the function area, and opens DreamDetailActivity on tap; canClick lets through only one such tap
 * until onResume sets it back to true.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.ui.dream.base_dream.BaseFragment;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.AllRecord;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamDetailActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.OtherActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

/**
 * 他人主页的他人中奖记录页面
 */
public class OtherLuckRecordFragment extends BaseFragment{
    /**
     * Returns null until onCreateView has run initView.
     */
    @Override
    public View getRecyclerView() {
        return recyclerView;
    }

    private RecyclerView recyclerView;
    private View rootView;
    private LuckRecordAdapter adapter;
    private int pageSize = 20;
    private int pageNo = 1;
    /**
     * Page requested by the next load-more; it advances only when a non-empty page is appended.
     */
    private int nextPage = 2;
    private LoadingFooter loadingFooter;
    /**
     * Stays 0 unless setUserId is called before the view is created.
     */
    private int userId;

    /**
     * Returns this so it can be chained after newInstance.
     */
    public OtherLuckRecordFragment setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public static OtherLuckRecordFragment newInstance() {
        return new OtherLuckRecordFragment();
    }

    public void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.lv_dreamList);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        adapter = new LuckRecordAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // The footer is made once per instance and kept if the view is created again.
        if (loadingFooter ==null){
            loadingFooter = new LoadingFooter(getContext());
            adapter.setFooterView(loadingFooter);
        }
        loadRecords(pageNo,pageSize,false);
    }
    /**
     * Near the end of the list, asks for nextPage; loadRecords ignores it while loading or after
     * the last page.
     */
    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener(2) {
        @Override
        public void onLoadMore(View view) {
            super.onLoadMore(view);
            loadRecords(nextPage,pageSize,true);
        }
    };

    @Override
    public void initData() {
        // Resets both counters so paging after a refresh starts at page 2 again.
        pageNo = 1;
        nextPage = 2;
        loadRecords(pageNo,pageSize,false);
    }
    /**
     * Ends the host's refresh indicator only when the host is an OtherActivity.
     */
    public void onDataLoaded(){
        if (getActivity() instanceof OtherActivity) {
            ((OtherActivity) getActivity()).refreshComplete();
        }
    }
    /**
     * @param isLoadMore 是否为加载更多
     */
    private void loadRecords(int pageNo, int pageSize,final boolean isLoadMore) {
        // Prevents a second request while one is running.
        if (loadingFooter.getState() ==LoadingFooter.State.Loading){
            return;
        }
        // Only load-more stops at TheEnd; a refresh still runs, and its success sets the footer
        // back to Normal.
        if(isLoadMore){
            if (loadingFooter.getState() ==LoadingFooter.State.TheEnd){
                return;
            }
        }
        loadingFooter.setState(LoadingFooter.State.Loading);
        // A TreeMap iterates keys sorted: orderType, pageNo, pageSize, userId.
        Map<String,String> params = new TreeMap<>();
        params.put("userId",userId+"");
        // orderType 1 is the only difference from the participation list's request, which sends 0.
        params.put("orderType","1");
        params.put("pageNo",pageNo+"");
        params.put("pageSize",pageSize+"");
        HttpUtils.buildRequest(getActivity(),"https://203.0.113.10:8888/dream-app-web/app/order/otherDreamOrders",params)
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Unlocks the footer on any success callback, whatever the code or state.
                loadingFooter.setState(LoadingFooter.State.Normal);
                if (response.code() ==200){
                    onDataLoaded();
                    if (!TextUtils.isEmpty(response.body())){
                        AllRecord record = JsonUtils.fromJson(response.body(), AllRecord.class);
                        // State "0" is success; other states only show msg as a toast.
                        if (!TextUtils.isEmpty(record.state) && Integer.parseInt(record.state)==0){
                            if (!isLoadMore){
                                // A refresh replaces the list.
                                adapter.clearData();
                                loadingFooter.setState(LoadingFooter.State.Normal);
                                adapter.addData(record.data,true);
                            }else {
                                adapter.setFooterView(loadingFooter);
                                // An empty page sets TheEnd, so later load-more calls return early
                                // until a refresh succeeds.
                                if (record.data.size()<1){
                                    adapter.addData(record.data,false);
                                    loadingFooter.updateState(LoadingFooter.State.TheEnd,true);
                                }else {
                                    // Example: page 2 returns rows, they are appended and nextPage
                                    // goes from 2 to 3.
                                    adapter.prepareAppend();
                                    adapter.addData(record.data,true);
                                    nextPage++;
                                }
                            }
                        }else {
                            ToastUtils.showToast(CalnoBexApplication.context,record.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On error the footer is unlocked and nextPage kept, so the next scroll retries
                // that page.
                onDataLoaded();
                loadingFooter.setState(LoadingFooter.State.Normal);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent view, so no parent container is involved in building the item
        // layout.
        rootView = inflater.inflate(R.layout.fragment_dream_list, null);
        initView(rootView);
        return rootView;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same page name.
        MobclickAgent.onPageEnd("DreamDetailJoinFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables row taps when the fragment returns, e.g. after the detail screen opened by a
        // tap is closed.
        canClick = true;
        MobclickAgent.onPageStart("DreamDetailJoinFragment");
    }
    /**
     * Guards row taps: the click handler sets it false after opening a detail screen.
     */
    private boolean canClick = true;
    public class LuckRecordAdapter extends BaseRecyclerAdapter<AllRecord.Data>{
        @Override
        public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dream_item_allrecord,parent, false);
            return new LuckRecordHolder(view);
        }

        @Override
        public void onBindItemHolder(final RecyclerView.ViewHolder holder, int position) {
            LuckRecordHolder lHolder = (LuckRecordHolder) holder;
            // The row is read at the holder's current layout position, while the image below uses
            // the position argument.
            final AllRecord.Data value = dataList.get(holder.getLayoutPosition());
            lHolder.nameText.setText(value.orderName);
            // Only the first comma-separated entry of orderPic is shown; an empty orderPic leaves
            // the image unchanged.
            if (!TextUtils.isEmpty(dataList.get(position).orderPic)){
                String[] url = dataList.get(position).orderPic.split(",");
                if (!TextUtils.isEmpty(url[0]) && url[0].contains("http")){
                    DisplayUtils.loadImage(url[0],lHolder.recordImage);
                }else {
                    DisplayUtils.loadImage(""+url[0],lHolder.recordImage);
                }
            }
            // Concatenated into a string so setText does not treat the number as a resource id.
            lHolder.joinNumText.setText(""+value.buyAmount);
            // The state text shows the win time as formatted by DisplayUtils.
            lHolder.stateText.setText(""+ DisplayUtils.formatTime(value.winTime));
            // Winning rows show no function area.
            lHolder.functionLayout.setVisibility(View.GONE);
            lHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lets only the first tap through; later taps do nothing until onResume resets
                    // canClick.
                    if (canClick) {
                        Intent intent = new Intent(getActivity(), DreamDetailActivity.class);
                        // The position is read at tap time, so it still fits if rows moved after
                        // binding.
                        intent.putExtra("goodsissueid", dataList.get(holder.getLayoutPosition()).goodsissueId);
                        startActivity(intent);
                        canClick = false;
                    }
                }
            });
        }
        /**
         * Holds only the views a winning row uses from the shared item layout.
         */
        private class LuckRecordHolder extends RecyclerView.ViewHolder{
            private final ImageView recordImage;
            private final TextView joinNumText;
            private final TextView stateText;
            private final TextView nameText;
            private final RelativeLayout contentLayout;
            private final RelativeLayout functionLayout;

            public LuckRecordHolder(View itemView) {
                super(itemView);
                recordImage = itemView.findViewById(R.id.iv_record_img);
                joinNumText = itemView.findViewById(R.id.tv_record_joinNum);
                stateText = itemView.findViewById(R.id.tv_record_state);
                nameText = itemView.findViewById(R.id.tv_record_name);
                contentLayout = itemView.findViewById(R.id.rl_1);
                functionLayout = itemView.findViewById(R.id.rl_function);
            }
        }

    }
}
