/*
 * Shows a paged list of another user's participation records, fetched with orderType 0 for the
 * user id given through setUserId. initView builds the list and adapter, attaches the shared
 * LoadingFooter and requests page 1; the scroll listener then requests nextPage, and initData
 * starts again from page 1. The footer's state also acts as the request lock: loadRecords refuses
 * to start while it is Loading, and load-more stops once it reaches TheEnd. Each row shows one of
 * two sub-layouts chosen by goodstate, and a tap opens DreamDetailActivity with the row's
 * goodsissueId.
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

import cn.bingoogolapple.progressbar.BGAProgressBar;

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
 * 他人主页下的所有记录页面
 */
public class OtherJoinRecordFragment extends BaseFragment{
    /**
     * Returns null until onCreateView has run initView.
     */
    @Override
    public View getRecyclerView() {
        return recyclerView;
    }

    private RecyclerView recyclerView;
    private View rootView;
    private JoinRecordAdapter adapter;
    /**
     * Rows asked for per request; every page, first or later, uses the same size.
     */
    private int pageSize = 20;
    private int pageNo = 1;
    /**
     * Page requested by the next load-more; it moves forward only after a non-empty page arrives,
     * so a failed or empty load asks for the same page again.
     */
    private int nextPage = 2;
    /**
     * Created once per fragment instance; its state gates every call to loadRecords.
     */
    private LoadingFooter loadingFooter;
    /**
     * Stays 0 unless setUserId is called, and is sent to the server as text.
     */
    private int userId;

    /**
     * Returns this so it can be chained after newInstance; it must run before the view is created,
     * because initView requests page 1 with the current value.
     */
    public OtherJoinRecordFragment setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public static OtherJoinRecordFragment newInstance() {
        return new OtherJoinRecordFragment();
    }

    public void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.lv_dreamList);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        adapter = new JoinRecordAdapter();
        recyclerView.setAdapter(adapter);
        // scrollListener is a field initializer, so it already exists when construction finishes
        // and is never null here.
        recyclerView.addOnScrollListener(scrollListener);
        // The null check means a second view creation on the same instance keeps the existing
        // footer instead of making a new one.
        if (loadingFooter ==null){
            loadingFooter = new LoadingFooter(getContext());
            adapter.setFooterView(loadingFooter);
        }
        // First load after view creation: pageNo is 1, and isLoadMore false makes the result
        // replace the list.
        loadRecords(pageNo,pageSize,false);
    }

    /**
     * When the list nears its end, asks for nextPage; loadRecords drops the call while a request
     * is running or after the last page.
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
        // Resetting both counters means the first load-more after a refresh asks for page 2 again.
        pageNo = 1;
        nextPage = 2;
        loadRecords(pageNo,pageSize,false);
    }
    /**
     * Ends the host's pull-to-refresh indicator, but only when the host is an OtherActivity; other
     * hosts are left alone.
     */
    public void onDataLoaded(){
        if (getActivity() instanceof OtherActivity) {
            ((OtherActivity) getActivity()).refreshComplete();
        }
    }
    /**
     * 加载参与记录
     * @param isLoadMore 是否为加载更多
     */
    private void loadRecords(int pageNo, int pageSize,final boolean isLoadMore) {
        // Drops a call while a request is running, so fast scrolling cannot send the same page
        // twice.
        if (loadingFooter.getState() ==LoadingFooter.State.Loading){
            return;
        }
        // Only load-more stops at TheEnd; a refresh still goes through, and its success sets the
        // footer back to Normal so paging works again.
        if(isLoadMore){
            if (loadingFooter.getState() ==LoadingFooter.State.TheEnd){
                return;
            }
        }
        // Set before the request is sent, so scroll events during the request are ignored by the
        // check above.
        loadingFooter.setState(LoadingFooter.State.Loading);
        // A TreeMap iterates its keys in sorted order: orderType, pageNo, pageSize, userId.
        Map<String,String> params = new TreeMap<>();
        params.put("userId",userId+"");
        // orderType is the only parameter that differs from the winning-record list, which sends
        // 1.
        params.put("orderType","0");
        params.put("pageNo",pageNo+"");
        params.put("pageSize",pageSize+"");
        HttpUtils.buildRequest(getActivity(),"https://203.0.113.10:8888/dream-app-web/app/order/otherDreamOrders",params)
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Unlocks the footer first, so any success callback, including non-200 codes or a
                // failing state, allows the next request.
                loadingFooter.setState(LoadingFooter.State.Normal);
                // A non-200 code leaves the list unchanged and does not call onDataLoaded.
                if (response.code() ==200){
                    onDataLoaded();
                    if (!TextUtils.isEmpty(response.body())){
                        AllRecord record = JsonUtils.fromJson(response.body(), AllRecord.class);
                        // A state of "0" means the page is usable; any other state only shows the
                        // server's msg as a toast.
                        if (!TextUtils.isEmpty(record.state) && Integer.parseInt(record.state)==0){
                            if (!isLoadMore){
                                // A refresh replaces the whole list rather than appending to it.
                                adapter.clearData();
                                loadingFooter.setState(LoadingFooter.State.Normal);
                                adapter.addData(record.data,true);
                            }else {
                                // Attaches the footer again before rows are added, so it stays
                                // after the newest row.
                                adapter.setFooterView(loadingFooter);
                                // An empty page marks the end; load-more calls then return early
                                // until a refresh succeeds.
                                if (record.data.size()<1){
                                    adapter.addData(record.data,false);
                                    loadingFooter.updateState(LoadingFooter.State.TheEnd,true);
                                }else {
                                    // Example: after page 1, nextPage is 2; if page 2 returns 20
                                    // rows they are appended and nextPage becomes 3.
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
                // An error also ends the host's refresh and unlocks the footer; nextPage is
                // unchanged, so the next scroll retries the same page.
                onDataLoaded();
                loadingFooter.setState(LoadingFooter.State.Normal);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container for layout parameters but not attached, because the
        // fragment adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_dream_list, container,false);
        initView(rootView);
        return rootView;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Page tracking is paired with onPageStart in onResume under the same name.
        MobclickAgent.onPageEnd("OtherJoinRecordFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset whenever the fragment comes back to the foreground.
        canClick = true;
        MobclickAgent.onPageStart("OtherJoinRecordFragment");
    }
    private boolean canClick = true;
    /**
     * Binds AllRecord.Data rows into the shared dream_item_allrecord layout.
     */
    public class JoinRecordAdapter extends BaseRecyclerAdapter<AllRecord.Data>{

        @Override
        public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dream_item_allrecord,parent, false);
            return new JoinRecordHolder(view);
        }

        @Override
        public void onBindItemHolder(RecyclerView.ViewHolder holder, final int position) {
            JoinRecordHolder jHolder = (JoinRecordHolder) holder;
            // orderPic holds a comma-separated list and only the first entry is shown, e.g.
            // "a.jpg,b.jpg" loads "a.jpg"; an empty orderPic leaves the image view as it was.
            if (!TextUtils.isEmpty(dataList.get(position).orderPic)){
                String[] url = dataList.get(position).orderPic.split(",");
                if (!TextUtils.isEmpty(url[0]) && url[0].contains("http")){
                    DisplayUtils.loadImage(url[0],jHolder.recordImage);
                }else {
                    DisplayUtils.loadImage(""+url[0],jHolder.recordImage);
                }
            }
            // Numbers are turned into strings first, because TextView.setText(int) would treat an
            // int as a string resource id.
            jHolder.joinNumText.setText(""+dataList.get(position).buyAmount);
            jHolder.nameText.setText(dataList.get(position).orderName);
            // goodstate 1 shows the in-progress block with a progress bar and a join button.
            if (1 == dataList.get(position).goodstate){
                //进行中
                jHolder.stateText.setText("");
                jHolder.hadLayout.setVisibility(View.GONE);
                jHolder.ingLayout.setVisibility(View.VISIBLE);
                // Joined count is total minus stock left; e.g. totalAmount 100 and goodstock 30
                // show 70 and fill the bar to 70 of 100.
                jHolder.hadJoinNumText.setText(""+(dataList.get(position).totalAmount -dataList.get(position).goodstock));
                jHolder.rateProgressBar.setMax(dataList.get(position).totalAmount);
                jHolder.rateProgressBar.setProgress(dataList.get(position).totalAmount -dataList.get(position).goodstock);
                //立即参与
                jHolder.nowJoinText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DreamDetailActivity.class);
                        intent.putExtra("goodsissueid",dataList.get(position).goodsissueId);
                        getActivity().startActivity(intent);
                    }
                });
            }else if (2 ==dataList.get(holder.getLayoutPosition()).goodstate) {
                //已开奖
                jHolder.stateText.setText("" + dataList.get(position).payTime);
                jHolder.hadLayout.setVisibility(View.VISIBLE);
                jHolder.ingLayout.setVisibility(View.GONE);
                // The winner label is built by DisplayUtils from the row's nickName and userId.
                jHolder.winnerText.setText(DisplayUtils.formatUserName(dataList.get(position).nickName,dataList.get(position).userId));
                jHolder.joinNum2Text.setText(""+dataList.get(position).buyAmount);
                jHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DreamDetailActivity.class);
                        intent.putExtra("goodsissueid",dataList.get(position).goodsissueId);
                        getActivity().startActivity(intent);
                    }
                });
            }
        }
        /**
         * Holds views for both item states, so one holder type can show either state by toggling
         * ingLayout and hadLayout.
         */
        private class JoinRecordHolder extends RecyclerView.ViewHolder{
            private ImageView recordImage;
            private TextView joinNumText;
            private TextView stateText;
            private TextView nameText;
            private RelativeLayout contentLayout;
            private RelativeLayout ingLayout;
            private TextView hadJoinNumText;
            private BGAProgressBar rateProgressBar;
            private TextView nowJoinText;
            private RelativeLayout hadLayout;
            private TextView winnerText;
            private TextView joinNum2Text;


            /**
             * Looks up all views once per holder, so binding only changes text, images and
             * visibility.
             */
            public JoinRecordHolder(View itemView) {
                super(itemView);
                recordImage = itemView.findViewById(R.id.iv_record_img);
                joinNumText = itemView.findViewById(R.id.tv_record_joinNum);
                stateText = itemView.findViewById(R.id.tv_record_state);
                nameText = itemView.findViewById(R.id.tv_record_name);
                contentLayout = itemView.findViewById(R.id.rl_1);

                //进行中
                ingLayout = itemView.findViewById(R.id.rl_ing);
                hadJoinNumText = itemView.findViewById(R.id.tv_record_hadJoinNum);
                rateProgressBar = itemView.findViewById(R.id.pb_record_rate);
                nowJoinText = itemView.findViewById(R.id.tv_record_nowjoin);

                //已开奖
                hadLayout = itemView.findViewById(R.id.rl_had);
                winnerText = itemView.findViewById(R.id.tv_record_winner);
                joinNum2Text = itemView.findViewById(R.id.tv_record_joinNum2);
            }
        }

    }
}
