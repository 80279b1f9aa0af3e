/*
 * Shows a paged list of records fetched with type "0" from the recharge records endpoint, with
 * pull-to-refresh. The adapter runs in mode 0 over the shared records list. onViewCreated shows a
 * loading dialog and requests page 1. Pulling down reloads page 1 and replaces the rows; pulling
 * up requests nextPage and appends. Unlike the other lists, a success callback only parses the
 * body when the HTTP code is 200. Every callback still ends the refresh animation and dismisses
 * the dialog.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream;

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
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.ui.dream.adapter.ResumeRecordAdapter;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.ResumeRecord;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 收入记录
 */
public class IncomeRecordFrament extends Fragment {
    /**
     * The number of rows asked for per request.
     */
    private int pageSize = 20;
    /**
     * Never changed, so the first load and every pull-down request page 1.
     */
    private int pageNo = 1;
    /**
     * The next page a pull-up requests. It starts at 2 because page 1 is already shown, and it is
     * reset to 2 on pull-down.
     */
    private int nextPage = 2;
    private MaterialRefreshLayout refreshLayout;
    /**
     * Shared with the adapter, so it is changed in place and followed by notifyDataSetChanged.
     */
    private ArrayList<ResumeRecord.Data> records = new ArrayList<>();
    private ListView recordList;
    private ResumeRecordAdapter adapter;
    private RelativeLayout emptyView;
    private LoadingDialog2 loadingDialog;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(CalnoBexApplication.context, R.layout.fragment_dream_recordlist, null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics end event pairs with the start sent in onResume.
        MobclickAgent.onPageEnd("IncomeRecordFrament"); //统计页面
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("IncomeRecordFrament");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.mrl_refreshLayout);
        recordList = (ListView) view.findViewById(R.id.lv_dreamRecord_list);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_record_nothing);
        // Mode 0 here; the expense list passes 1 to the same adapter class.
        adapter = new ResumeRecordAdapter(getActivity(), records, 0);
        recordList.setAdapter(adapter);
        // Enables pull-up so that onRefreshLoadMore is delivered.
        refreshLayout.setLoadMore(true);
        loadingDialog = new LoadingDialog2(getActivity());
        loadingDialog.setMessage("加载中");
        // Shown before the first request and dismissed by whichever callback runs.
        loadingDialog.show();
        loadRecords(pageNo, pageSize, false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout refreshLayout) {
                // a refresh starts paging over from the first page
                nextPage = 2;
                loadRecords(pageNo, pageSize, false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout refreshLayout) {
                super.onRefreshLoadMore(refreshLayout);
                // For example, after three successful pull-ups nextPage is 5, so this asks for
                // page 5.
                loadRecords(nextPage, pageSize, true);
            }
        });
    }

    /**
     * isLoadMore is captured by the callback to decide between replacing and appending rows, and
     * which animation to end.
     */
    private void loadRecords(int pageNo, int pageSize, final boolean isLoadMore) {
        // Falls back to an empty token if none is stored.
        String token = SpUtils.getString(getActivity(), "token", "");
        // Parameters are kept in key order: pageNo, pageSize, token, type.
        Map<String, String> map = new TreeMap<>();
        map.put("token", token);
        map.put("type", "0");
        map.put("pageNo", pageNo + "");
        map.put("pageSize", pageSize + "");
        HttpUtils.buildRequest(getActivity(), "https://203.0.113.10:8888/dream-app-web/app/recharge/getRecordsInfo", map).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                // Finishes only the animation this request began.
                if (isLoadMore) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Any code other than 200 skips parsing entirely but still ends the animation and
                // dismisses the dialog.
                if (response.code() == 200) {
                    // An empty body is ignored in the same way.
                    if (!TextUtils.isEmpty(response.body())) {
                        ResumeRecord resumeRecord = JsonUtils.fromJson(response.body(), ResumeRecord.class);

                        if (!TextUtils.isEmpty(resumeRecord.state)) {
                            // State "0" is success; any other value shows the server's msg.
                            if (Integer.parseInt(resumeRecord.state) == 0) {
                                int size = resumeRecord.data.size();
                                // On a first-page load the rows are replaced and the empty view
                                // follows this page's size. For example, 5 rows hides emptyView
                                // and shows the list container.
                                if (!isLoadMore) {
                                    records.clear();
                                    if (size > 0) {
                                        emptyView.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                        refreshLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    // For example, a failed pull-up for page 4 leaves nextPage at
                                    // 4, so the next pull-up retries page 4.
                                    nextPage++;//加载成功才翻到下一页
                                }
                                // This leaves page 1 alone after a refresh, or extends the shown
                                // rows after a pull-up.
                                records.addAll(resumeRecord.data);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showToast(CalnoBexApplication.context, resumeRecord.msg);
                            }
                        } else {
                            // This toast appears when the parsed body has no state.
                            ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请刷新重试!");
                        }

                    }
                }
                // Runs after every success outcome, including non-200 codes and empty bodies.
                if (isLoadMore) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                loadingDialog.dismiss();
            }
        });
    }
}
