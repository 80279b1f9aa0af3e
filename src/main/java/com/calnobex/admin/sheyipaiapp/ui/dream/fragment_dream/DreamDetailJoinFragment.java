/*
 * Shows the paginated list of users taking part in one goods issue, whose id is set through
 * setGoodsIssueId before use. onCreateView builds a RecyclerView with an endless-scroll listener.
 * initData and every onResume fetch page 1 and replace the list, while scrolling near the end
 * fetches nextPage and appends it. Each response also asks a hosting DreamDetailActivity to
 * refresh its current page. Rows show avatar, name, VIP badge, amount and pay time, and tapping
 * one opens OtherActivity for that user, at most once per resume.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.ui.dream.base_dream.BaseFragment;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.JoinRecord;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamDetailActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.OtherActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

/**
 * 正在参与
 */
public class DreamDetailJoinFragment extends BaseFragment {

    private View rootView;
    private int pageSize = 20;
    private int pageNo = 1;
    /**
     * Here nextPage advances as soon as a load-more is sent and steps back on error, so it always
     * names the page to request next.
     */
    private int nextPage = 2;

    /**
     * Sent as goodsissueId with each request; it is 0 until setGoodsIssueId is called.
     */
    private int goodsIssueId;
    private JoinRecordAdapter joinAdapter;
    /**
     * Blocks repeated taps from opening OtherActivity more than once; onResume sets it back to
     * true when the user returns.
     */
    private boolean canClick = true;
    private RecyclerView recyclerView;

    public static DreamDetailJoinFragment newInstance() {
        return new DreamDetailJoinFragment();
    }

    /**
     * Returns the list view, which is null before onCreateView has run.
     */
    @Override
    public View getRecyclerView() {
        return recyclerView;
    }

    /**
     * Returns this so the call can be chained onto newInstance().
     */
    public DreamDetailJoinFragment setGoodsIssueId(int goodsIssueId) {
        this.goodsIssueId = goodsIssueId;
        return this;
    }

    public void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lv_dreamList);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        joinAdapter = new JoinRecordAdapter();
        recyclerView.setAdapter(joinAdapter);
        // The listener drives load-more paging from the scroll position, calling onLoadMore below.
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Set to false after the first empty load-more page, so the end-of-list toast and the addData
     * call with false run only once; onResume resets it.
     */
    private boolean hasMore = true;
    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener(2) {
        @Override
        public void onLoadMore(View currentView) {
            super.onLoadMore(currentView);
            // Sends nextPage and then advances it; the error callback steps it back. Example: with
            // nextPage 2 this requests page 2 and sets 3, and a failure returns it to 2.
            loadJoinRecords(nextPage, pageSize, true);
            nextPage++;
        }
    };

    @Override
    public void initData() {
        // Restarts paging so this request fetches page 1 and the next load-more asks for page 2.
        pageNo = 1;
        nextPage = 2;
        loadJoinRecords(pageNo, pageSize, false);
    }

    /**
     * Fetches one page of participants for goodsIssueId. isOnLoadMore decides whether results
     * replace or extend the adapter's data, and whether an error must undo the nextPage increment.
     */
    private void loadJoinRecords(int pageNo, int pageSize, final boolean isOnLoadMore) {
        String token = SpUtils.getString(getActivity(), "token", "");
        Map<String, String> joinParams = new TreeMap<>();
        joinParams.put("token", token);
        joinParams.put("goodsissueId", goodsIssueId + "");
        joinParams.put("pageNo", pageNo + "");
        joinParams.put("pageSize", pageSize + "");
        HttpUtils.buildRequest(getActivity(), "https://203.0.113.1:8888/dream-app-web/app/goods/dreamDynamics", joinParams).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // The host activity's refreshCurrentPage is called on failure as well as on a 200
                // response.
                updateActivityStatus();
                if (isOnLoadMore) {
                    nextPage--;
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Only HTTP 200 is processed; any other code leaves the list and the host activity
                // untouched.
                if (response.code() == 200) {
                    updateActivityStatus();

                    if (!TextUtils.isEmpty(response.body())) {
                        JoinRecord joinRecord = JsonUtils.fromJson(response.body(), JoinRecord.class);
                        // A missing or non-zero state shows the server's msg instead of changing
                        // the list.
                        if (!TextUtils.isEmpty(joinRecord.state) && Integer.parseInt(joinRecord.state) == 0) {

                            // A first-page load clears and refills the adapter. A non-empty
                            // load-more page is appended with true, while an empty one marks the
                            // end and is passed once with false.
                            if (!isOnLoadMore) {
                                joinAdapter.clearData();
                                joinAdapter.addData(joinRecord.data, true);
                            } else {
                                if (joinRecord.data.size() < 1) {
                                    if (hasMore) {
                                        ToastUtils.showToast(CalnoBexApplication.context, "");
                                        joinAdapter.addData(joinRecord.data, false);
                                        hasMore = false;
                                    }
                                } else {
                                    joinAdapter.addData(joinRecord.data, true);
                                }
                            }
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, joinRecord.msg);
                        }
                    }


                }
            }
        });
    }

    public void updateActivityStatus() {
        if (getActivity() instanceof DreamDetailActivity) {

            ((DreamDetailActivity) getActivity()).refreshCurrentPage();

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dream_list, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Renders dataList inherited from BaseRecyclerAdapter; the fragment replaces or extends that
     * data through clearData and addData.
     */
    class JoinRecordAdapter extends BaseRecyclerAdapter<JoinRecord.Data> {

        @Override
        public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.dream_item_join, parent, false);
            return new JoinViewHolder(root);
        }

        @Override
        public void onBindItemHolder(final RecyclerView.ViewHolder holder, int position) {
            final JoinViewHolder joinViewHolder = (JoinViewHolder) holder;
            final JoinRecord.Data data = dataList.get(position);
            joinViewHolder.nameText.setText(DisplayUtils.formatUserName(data.nickName, data.userId));
            // An avatar URL containing "http" loads as given and any other goes through the
            // concatenated branch; an empty one shows the bundled head_portrait image.
            if (!TextUtils.isEmpty(data.headUrl)) {
                if (data.headUrl.contains("http")) {
                    DisplayUtils.loadImage(data.headUrl, joinViewHolder.iconImage);
                } else {
                    DisplayUtils.loadImage("" + data.headUrl, joinViewHolder.iconImage);
                }
            } else {
                joinViewHolder.iconImage.setImageDrawable(getResources().getDrawable(R.mipmap.head_portrait));
            }

            // A positive pigType loads a VIP badge. Hiding the badge in the other case keeps a
            // recycled holder from showing a previous row's badge.
            if (data.pigType > 0) {
                DisplayUtils.loadVipImage(getActivity(), data.pigType,joinViewHolder.vipBg);
            } else {
                joinViewHolder.vipBg.setVisibility(View.GONE);
            }
            joinViewHolder.numText.setText(data.buyAmount + "");
            joinViewHolder.timeText.setText(data.payTime);

            // The listener captures this row's data. After the first launch canClick is false, so
            // later taps on any row do nothing until onResume.
            joinViewHolder.joinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canClick) {
                        Intent intent = new Intent(getActivity(), OtherActivity.class);
                        intent.putExtra("userId", data.userId);
                        intent.putExtra("headUrl", data.headUrl);
                        intent.putExtra("nickName", data.nickName);
                        intent.putExtra("", data.pigType);
                        getActivity().startActivity(intent);
                        canClick = false;
                    }
                }
            });

        }

        /**
         * Looks up the row's child views once per inflated row so that binding does not search the
         * view tree again.
         */
        private class JoinViewHolder extends RecyclerView.ViewHolder {

            private final TextView nameText;
            private final ImageView iconImage;
            private final TextView numText;
            private final TextView timeText;
            private final LinearLayout joinLayout;
            private final ImageView vipBg;

            public JoinViewHolder(View view) {
                super(view);

                nameText = (TextView) view.findViewById(R.id.tv_join_name);
                iconImage = (ImageView) view.findViewById(R.id.iv_join_icon);
                numText = (TextView) view.findViewById(R.id.tv_join_num);
                timeText = (TextView) view.findViewById(R.id.tv_join_createtime);
                joinLayout = (LinearLayout) view.findViewById(R.id.ll_join);
                vipBg = (ImageView) view.findViewById(R.id.iv_vipBg);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DreamDetailJoinFragment");
    }

    /**
     * Each resume re-enables row clicks, clears the end-of-list flag, resets nextPage to 2 and
     * reloads page 1, so the list is fetched again when returning from OtherActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        canClick = true;
        hasMore = true;
        nextPage = 2;
        loadJoinRecords(pageNo, pageSize, false);
        MobclickAgent.onPageStart("DreamDetailJoinFragment");
    }
}
