/*
 * Shows goods from the server as a paged list, requested with "popular" set to 0 (popularity
 * order, per the inline note), and opens a detail screen when a row is tapped. onCreateView calls
 * initView, which wires up the RecyclerView, the adapter, the scroll listener and a LoadingFooter,
 * and then asks for page 1. initData resets paging and asks for page 1 again, and the scroll
 * listener asks for nextPage. loadData uses the footer's state as a lock, so only one request runs
 * at a time and no load-more is sent once the end is marked. initView creates the footer before
 * its own first loadData call, since loadData reads it.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream;

import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.ui.dream.base_dream.BaseFragment;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.DreamGoods;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamActvity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamDetailActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

public class PopularFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private PopularAdapter adapter;
    private LoadingFooter loadingFooter;
    /**
     * Rows per request. loadData's pageSize parameter shadows this field, and every caller passes
     * this value.
     */
    private int pageSize = 20;
    /**
     * Page number for a first load or a refresh. It stays 1, because the only write is in initData
     * and it writes 1.
     */
    private int pageNo = 1;
    /**
     * Page asked for by the next load-more. It advances only after a load-more returns rows, so an
     * error or an empty page leaves it unchanged. initData puts it back to 2.
     */
    private int nextPage = 2;
    /**
     * Shared by every row. A tap clears it, so later taps do nothing until onResume sets it again,
     * and a fast double tap cannot open two detail screens.
     */
    private boolean clickEnabled = true;

    /**
     * When the listener reports the list end, the parent's onLoadMore runs first and then the next
     * page is requested as a load-more.
     */
    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener(2) {
        @Override
        public void onLoadMore(View view) {
            super.onLoadMore(view);
            loadData(nextPage, pageSize, true);
        }
    };

    /**
     * Requests one page. With isLoadMore false the page replaces the list; with it true the page
     * is appended. Results arrive later on the callback, not when the method returns.
     */
    private void loadData(int currentPage, int pageSize, final boolean isLoadMore) {
        // Loading means a request is still in flight, so overlapping scroll events or refreshes
        // are dropped instead of sending duplicates.
        if (loadingFooter.getState() == LoadingFooter.State.Loading) {
            return;
        }
        // Once the end is marked, only load-more calls stop. A first load or a refresh still runs,
        // and its success puts the footer back to Normal.
        if (isLoadMore && loadingFooter.getState() == LoadingFooter.State.TheEnd) {
            return;
        }

        // Set before sending. Both callbacks set Normal again, so the lock is released on error as
        // well as on success.
        loadingFooter.setState(LoadingFooter.State.Loading);

        // A TreeMap iterates its keys in sorted order, here pageNo, pageSize, popular.
        Map<String, String> param = new TreeMap<>();
        //popular: 0 人气排序 1 进度排序
        param.put("popular", "0");
        param.put("pageNo", currentPage + "");
        param.put("pageSize", pageSize + "");
        HttpUtils.buildRequest(getActivity(), "https://203.0.113.10:8888/dream-app-web/app/goods/dreamGoods", param)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Hides the refresh indicator and frees the footer so the next scroll
                        // retries. nextPage is left alone, so the retry asks for the same page.
                        dismissLoading();
                        loadingFooter.setState(LoadingFooter.State.Normal);
                        ToastUtils.showToast(CalnoBexApplication.context, "");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Released for any response, before the status check, so a non-200 reply
                        // cannot leave the footer stuck in Loading.
                        loadingFooter.setState(LoadingFooter.State.Normal);
                        // Only status 200 reaches the parsing below; other codes leave the list
                        // unchanged.
                        if (response.code() == 200) {
                            dismissLoading();
                            if (!TextUtils.isEmpty(response.body())) {
                                DreamGoods dreamGoods = JsonUtils.fromJson(response.body(), DreamGoods.class);
                                // A state of "0" means success, and any other state shows the
                                // server's msg. The emptiness check runs before parseInt.
                                if (!TextUtils.isEmpty(dreamGoods.state) && Integer.parseInt(dreamGoods.state) == 0) {
                                    if (!isLoadMore) {//首次加载或刷新
                                        // First load or refresh: the old rows are removed before
                                        // the new page is added.
                                        adapter.clearData();
                                        loadingFooter.setState(LoadingFooter.State.Normal);
                                        adapter.addData(dreamGoods.data, true);
                                    } else {
                                        // The footer is attached again before appending.
                                        adapter.setFooterView(loadingFooter);
                                        // An empty page marks the end. The footer turns TheEnd,
                                        // which makes later load-more calls return early, and
                                        // nextPage does not advance.
                                        if (dreamGoods.data.size() < 1) {
                                            loadingFooter.updateState(LoadingFooter.State.TheEnd, true);
                                            adapter.addData(dreamGoods.data, false);
                                        } else {
                                            adapter.prepareAppend();
                                            adapter.addData(dreamGoods.data, true);
                                            // Example: after page 1, the first load-more asks for
                                            // page 2. If page 2 returns rows, nextPage becomes 3
                                            // for the next scroll.
                                            nextPage++;
                                        }
                                    }
                                } else {
                                    ToastUtils.showToast(CalnoBexApplication.context,dreamGoods.msg);
                                }
                            }
                        }

                    }

                });
    }

    public static PopularFragment newInstance() {
        return new PopularFragment();
    }

    /**
     * Returns null until initView has run.
     */
    @Override
    public View getRecyclerView() {
        return recyclerView;
    }

    /**
     * Order matters here. The adapter is set before the footer is attached to it, and the footer
     * exists before loadData reads its state. The footer is made once per fragment instance, so a
     * later call keeps the existing one.
     */
    public void initView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lv_dreamList);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adapter = new PopularAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        if (loadingFooter == null) {
            loadingFooter = new LoadingFooter(getContext());
            adapter.setFooterView(loadingFooter);
        }
        // Loads page 1 as a non-load-more, so the list is replaced.
        loadData(pageNo, pageSize, false);
    }


    /**
     * Resets both page counters and reloads page 1, which replaces the rows shown.
     */
    @Override
    public void initData() {
        pageNo = 1;
        nextPage = 2;
        loadData(pageNo, pageSize, false);
    }

    /**
     * Hides the host's refresh indicator only when the host is a DreamActvity; otherwise it does
     * nothing.
     */
    public void dismissLoading() {
        if (getActivity() instanceof DreamActvity) {
            ((DreamActvity) getActivity()).hideRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, then wired up by initView before it is returned.
        rootView = inflater.inflate(R.layout.fragment_dream_list, null);
        initView(rootView);
        return rootView;
    }

    /**
     * Binds the DreamGoods.Data items held in the base adapter's dataList to dream_item_home2
     * rows.
     */
    public class PopularAdapter extends BaseRecyclerAdapter<DreamGoods.Data> {

        @Override
        public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dream_item_home2, parent, false);
            return new PopularGoodsViewHolder(view);
        }

        @Override
        public void onBindItemHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PopularGoodsViewHolder holder = (PopularGoodsViewHolder) viewHolder;
            // The item is read at the holder's layout position, not at the position argument.
            final DreamGoods.Data data = dataList.get(viewHolder.getLayoutPosition());
            holder.listName.setText(data.goodsName);
            // picUrl may hold several comma-separated URLs, and only the first is shown:
            // "a.jpg,b.jpg" gives "a.jpg", and a value with no comma gives itself.
            String[] urls = data.picUrl.split(",");
            if (urls[0].contains("http")) {
                DisplayUtils.loadImage(urls[0], holder.listImg);
            } else {
                DisplayUtils.loadImage("" + urls[0], holder.listImg);

            }
            // The current price is shown in its plain string form, while the original price goes
            // through formatPrice.
            holder.nowPrice.setText(data.price+"");
            // An original price of 0 means none is shown. The text is cleared so a recycled row
            // does not keep another item's price.
            if (data.origPrice != 0) {
                holder.oldPrice.setText(DisplayUtils.formatPrice(data.origPrice));
                holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // setFlags replaces the paint's whole flag set, so after this call both
                // strike-through and anti-aliasing are on.
                holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                holder.oldPrice.setText("");
            }

            // The bar runs from 0 to totalAmount and shows the units taken, which is totalAmount
            // minus goodstock. With 1000 in total and 250 left, it shows 750.
            holder.progressBar.setMax(data.totalAmount);
            int hadJoinNum = data.totalAmount - data.goodstock;
            holder.progressBar.setProgress(hadJoinNum);
            // 进度不足0.01%时按0.01%显示
            if (hadJoinNum > 0 && hadJoinNum < data.totalAmount * 0.0001) {
                holder.rate.setText("0.01%");
            } else if (data.totalAmount != 0) {
                holder.rate.setText(DisplayUtils.formatPrice((hadJoinNum / (double) data.totalAmount * 100)) + "%");

            }
            holder.needNum.setText(data.joinCount+"");
            // A goodstock of 0 shows the formatted winTime; any other stock clears the text for
            // recycled rows.
            if (data.goodstock == 0) {
                holder.createTime.setText(DisplayUtils.formatTime(data.winTime));
            } else {
                holder.createTime.setText("");
            }
            // A new listener is set on every bind and captures this row's data, so a tap opens the
            // detail screen for the item currently shown, passing goodsissueId under
            // "goodsissueid".
            holder.llView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 防止重复点击，onResume时恢复
                    if (clickEnabled) {
                        Intent intent = new Intent(getActivity(), DreamDetailActivity.class);
                        intent.putExtra("goodsissueid", data.goodsissueId);
                        startActivity(intent);
                        // Cleared after the activity starts, so further taps on any row are
                        // ignored until onResume.
                        clickEnabled = false;
                    }
                }
            });
        }

        /**
         * Looks up the row's child views once per inflated row, so binds do not repeat
         * findViewById.
         */
        private class PopularGoodsViewHolder extends RecyclerView.ViewHolder {
            private final TextView listName;
            private final ImageView listImg;
            private final TextView nowPrice;
            private final TextView oldPrice;
            private final BGAProgressBar progressBar;
            private final TextView rate;
            private final TextView needNum;
            private final TextView createTime;
            private final LinearLayout llView;

            public PopularGoodsViewHolder(View inflate) {
                super(inflate);
                llView = (LinearLayout) inflate.findViewById(R.id.ll_View);
                listName = (TextView) inflate.findViewById(R.id.tv_listName);
                listImg = (ImageView) inflate.findViewById(R.id.iv_listImg);
                nowPrice = (TextView) inflate.findViewById(R.id.tv_nowPrice);
                oldPrice = (TextView) inflate.findViewById(R.id.tv_oldPrice);
                progressBar = (BGAProgressBar) inflate.findViewById(R.id.pb_rate);
                rate = (TextView) inflate.findViewById(R.id.tv_rate);
                needNum = (TextView) inflate.findViewById(R.id.tv_needNum);
                createTime = (TextView) inflate.findViewById(R.id.tv_createTime);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started under the same name.
        MobclickAgent.onPageEnd("PopularFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables row taps, for example on returning from the detail screen.
        clickEnabled = true;
        MobclickAgent.onPageStart("PopularFragment");
    }
}
