/*
 * Lists the user's messages page by page with pull-to-refresh and load-more. Paging works as
 * follows: pageNo stays 1 for refresh, while nextPage serves load-more and advances only after a
 * successful append. On each successful refresh it sets the activity result to RESULT_OK with the
 * first returned message's createtime under currentMillisecond, or an empty string when there are
 * none. MessageAdapter draws each row's date, time and content from the shared messages list.
 * Tapping a row's detail area opens DreamDetailActivity with that message's goodsissueid.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.DreamMessage;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.LogUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class NoticeActivity extends BaseActivity {
    private LinearLayout backView;
    private TextView titleView;
    private MaterialRefreshLayout refreshLayout;
    private ListView listView;
    private MessageAdapter adapter;
    /**
     * Shown once in initData, then dismissed after every response, success or error.
     */
    private LoadingDialog loadingDialog;

    private int pageNo = 1;
    /**
     * Page asked for by load-more: reset to 2 on refresh and advanced only after a successful
     * load-more, so a failed attempt asks for the same page again.
     */
    private int nextPage = 2;
    private int pageSize = 20;

    /**
     * MessageAdapter keeps this same list reference. Clearing or appending here and then calling
     * notifyDataSetChanged is what updates the rows.
     */
    private ArrayList<DreamMessage.Data> messages = new ArrayList<>();

    /**
     * Fetches one page; isLoadMore false replaces messages and sets the activity result, true
     * appends. The pageNo parameter shadows the field.
     */
    private void loadMessages(int pageNo, int pageSize, final boolean isLoadMore) {

        String token = SpUtils.getString(this, "token", "");
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");

        // Asynchronous; the callbacks below use adapter, messages and refreshLayout once the
        // response arrives.
        HttpUtils.buildRequest(this, "https://203.0.113.10:8888/dream-app-web/app/message/dreamMessages", params).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // nextPage is untouched on failure, so the next load-more asks for the same page.
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                if (isLoadMore) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Non-200 codes are only logged below, and messages stays as it was.
                if (response.code() == 200) {
                    //请求成功
                    if (!TextUtils.isEmpty(response.body())) {
                        DreamMessage dreamMessage = JsonUtils.fromJson(response.body(), DreamMessage.class);
                        if (!TextUtils.isEmpty(dreamMessage.state)) {
                            // A state that parses to 0 counts as success; other values show the
                            // server's msg and leave the list unchanged.
                            if (Integer.parseInt(dreamMessage.state) == 0) {
                                //清空整个列表
                                if (!isLoadMore) {
                                    messages.clear();
                                    // The result is set on every successful refresh, never on
                                    // load-more, and the last one set before finish is what the
                                    // caller receives. Example: if the first returned message has
                                    // createtime T, the extra currentMillisecond is T; with no
                                    // messages it is an empty string.
                                    Intent intent = new Intent();
                                    if (dreamMessage.data.size() > 0) {
                                        intent.putExtra("currentMillisecond", dreamMessage.data.get(0).createtime);
                                    } else {
                                        intent.putExtra("currentMillisecond", "");
                                    }
                                    setResult(RESULT_OK, intent);
                                } else {
                                    // An empty page still advances nextPage.
                                    nextPage++;//加载成功才翻到下一页
                                }
                                messages.addAll(dreamMessage.data);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showToast(CalnoBexApplication.context, dreamMessage.msg);
                            }
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请刷新重试!");
                        }
                    }
                } else {
                    LogUtils.logDebug("calnobex-error", "error_code:" + response.code());
                }
                // Runs after every onSuccess outcome, so the indicator always stops.
                if (isLoadMore) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                loadingDialog.dismiss();

            }
        });
    }

    private int selectedIndex = -1;


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_systemmessage);
        backView = (LinearLayout) findViewById(R.id.ll_title_back);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        titleView.setText("消息");
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.mrl_refreshLayout);
        listView = (ListView) findViewById(R.id.ls_SystemMessage);
        refreshLayout.setLoadMore(true);
    }

    @Override
    protected void initData() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The request completes later, and its callback calls adapter, which the next line assigns
        // within this same call.
        loadMessages(pageNo, pageSize, false);
        adapter = new MessageAdapter(messages);
        listView.setAdapter(adapter);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Reset so the first load-more after a refresh asks for page 2.
                nextPage = 2;
                loadMessages(pageNo, pageSize, false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                loadMessages(nextPage, pageSize, true);
            }
        });
    }


    /**
     * ListView adapter over the activity's messages list; getItem returns the message at a
     * position and getItemId returns the position itself.
     */
    class MessageAdapter extends BaseAdapter {
        private ArrayList<DreamMessage.Data> messages;

        private MessageAdapter(ArrayList<DreamMessage.Data> messages) {
            this.messages = messages;
        }

        public DreamMessage.Data getMessage(int position) {
            return messages.get(position);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return getMessage(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so it does not stay with a message when the list
            // changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NoticeViewHolder holder;
            // Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new NoticeViewHolder();
                convertView = View.inflate(NoticeActivity.this, R.layout.dream_item_notice, null);
                holder.createTimeView = (TextView) convertView.findViewById(R.id.tv_notice_createTime);
                holder.stateView = (TextView) convertView.findViewById(R.id.tv_notice_state);
                holder.createTime2View = (TextView) convertView.findViewById(R.id.tv_notice_createTime2);
                holder.desView = (TextView) convertView.findViewById(R.id.tv_notice_des);
                holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.rl_notice_detail);
                convertView.setTag(holder);
            } else {
                holder = (NoticeViewHolder) convertView.getTag();
            }
            // The same createtime is formatted twice, once as a date and once as a time, into two
            // views.
            holder.createTimeView.setText(DisplayUtils.formatDate(getMessage(position).createtime));
            holder.createTime2View.setText(DisplayUtils.formatTime(getMessage(position).createtime));
            holder.desView.setText(getMessage(position).messagecontent);
            // A new listener is set on every bind, so a recycled row opens the message at its
            // current position rather than the one it first showed.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看详情
                    Intent intent = new Intent(NoticeActivity.this, DreamDetailActivity.class);
                    intent.putExtra("goodsissueid", getMessage(position).goodsissueid);
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }


    /**
     * Caches one row's views and is kept in that row's tag.
     */
    class NoticeViewHolder {
        TextView createTimeView;
        TextView stateView;
        TextView createTime2View;
        TextView desView;
        RelativeLayout detailLayout;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent.onPause here and onResume below mark the span in which the screen is
        // visible for analytics.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
