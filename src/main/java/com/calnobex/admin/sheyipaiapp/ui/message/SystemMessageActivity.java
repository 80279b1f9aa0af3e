/*
 * Shows the user's system messages as a paged list with pull-to-refresh and pull-up load more.
 * initView binds the views, and initEvent requests the first page and wires the listeners.
 * loadMessages posts a signed page request, and its callback either replaces or extends the shared
 * messages list, records how many rows came back, and ends the matching refresh animation. The
 * adapter wraps that same list, so changes appear after notifyDataSetChanged. Tapping a row opens
 * a screen chosen by the message's ordertype.
 */
package com.calnobex.admin.sheyipaiapp.ui.message;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.SystemMessage;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnIdentifyActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnRecycleActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 系统信息列表
 */
public class SystemMessageActivity extends BaseActivity {

    private LinearLayout backLayout;

    private TextView titleView;

    private MaterialRefreshLayout refreshLayout;

    private ListView listView;

    private MessageAdapter adapter;

    /**
     * startPageNo is the first page, and nextPageNo is the page the next pull-up will request.
     * lastLoadCount is the size of the most recent successful page and decides whether more pages
     * may exist.
     */
    private int startPageNo = 1, nextPageNo = 2, pageSize = 20, lastLoadCount;

    /**
     * Backing list shared with the adapter. loadMessages changes it in place and never reassigns
     * it.
     */
    private ArrayList<SystemMessage.Data> messages = new ArrayList<>();

    private int currentIndex = -1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_systemmessage);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        titleView.setText("系统消息");
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.mrl_refreshLayout);
        listView = (ListView) findViewById(R.id.ls_SystemMessage);
        // Turns on the pull-up gesture that triggers onRefreshLoadMore.
        refreshLayout.setLoadMore(true);
    }

    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadMessages(startPageNo, pageSize, false);
        // The adapter receives this list object itself, so the later clear and addAll calls in
        // loadMessages show up in it.
        adapter = new MessageAdapter(messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // ordertype 0 opens OwnIdentifyActivity with showid 2, 1 opens OwnRecycleActivity,
                // and any other value does nothing.
                if (messages.get(position).ordertype==0){
                    Intent intent = new Intent(SystemMessageActivity.this, OwnIdentifyActivity.class);
                    intent.putExtra("showid", 2);
                    startActivity(intent);
                }else if (messages.get(position).ordertype==1){
                    Intent intent = new Intent(SystemMessageActivity.this, OwnRecycleActivity.class);
                    startActivity(intent);
                }
            }
        });
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // 刷新后从第二页重新开始加载更多
                nextPageNo = startPageNo + 1;
                loadMessages(startPageNo, pageSize, false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // A full last page suggests more rows remain. For example, with pageSize 20 the
                // first page returns 20 rows, so a pull-up asks for page 2 and nextPageNo becomes
                // 3. If page 2 returns 7 rows, lastLoadCount is 7 and the next pull-up only shows
                // the all-loaded toast. A refresh also sets lastLoadCount, so a short first page
                // stops load more too.
                if (lastLoadCount >= pageSize) {
                    loadMessages(nextPageNo, pageSize, true);
                    // Advanced right after the request starts. onError rolls it back by one, so a
                    // failed page is requested again on the next pull-up.
                    nextPageNo++;
                } else {
                    ToastUtils.showToast(SystemMessageActivity.this, "已加载全部");
                    refreshLayout.finishRefreshLoadMore();
                }
            }
        });
    }

    /**
     * 调用接口加载数据
     * @param pageNo 页码
     * @param pageSize 每页条数
     * @param append 是否追加到现有数据之后
     */
    private void loadMessages(int pageNo, int pageSize, final boolean append) {
        String token = PrefsUtils.getString(this, "token", "");
        // The TreeMap keeps the request parameters sorted by key.
        Map<String, String> paramMaps = new TreeMap<>();
        paramMaps.put("token", token);
        paramMaps.put("pageNo", "" + pageNo);
        paramMaps.put("pageSize", "" + pageSize);
        RequestFactory.postWithSign(this,
                "https://api.example/shop-app-web/app/message/queryUserMessage", paramMaps)
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if(!TextUtils.isEmpty(response.body())) {
                    SystemMessage result = GsonUtils.fromJson(response.body(), SystemMessage.class);
                    // state must be present and equal 0 for the rows to be used. Any other state
                    // shows the server's msg and leaves the list unchanged.
                    if (!TextUtils.isEmpty(result.state)) {
                        if (Integer.parseInt(result.state) == 0) {
                            if (!append) {
                                // A first-page load or refresh replaces the list, while a
                                // load-more page is added after the existing rows.
                                messages.clear();//清除原数据
                            }
                            messages.addAll(result.data);
                            // Set only on success, so a failed or rejected request leaves the
                            // previous count in force for the next pull-up check.
                            lastLoadCount = result.data.size();
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, result.msg);
                        }
                        // append selects which animation to end, the one that started this call,
                        // for both accepted and rejected states.
                        if (append) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                        }
                    } else {
                        ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请刷新重试!");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                if (append) {
                    nextPageNo--; // 没取到的这一页下次上拉再取
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * 适配器，适配数据
     */
    class MessageAdapter extends BaseAdapter{

        private ArrayList<SystemMessage.Data> data;

        private MessageAdapter(ArrayList<SystemMessage.Data> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return getMessage(position);
        }

        /**
         * 获取每一项
         * @param position 位置
         * @return 该位置的消息
         */
        public SystemMessage.Data getMessage(int position){
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated and their child views are cached in a ViewHolder tag. Recycled
            // rows reuse that tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(SystemMessageActivity.this, R.layout.item_sysmsg, null);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_msg_createTime);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_msg_img);
                viewHolder.stateView = (TextView) convertView.findViewById(R.id.tv_msg_state);
                viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_msg_des);
                viewHolder.orderView = (TextView) convertView.findViewById(R.id.tv_msg_orderid);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SystemMessage.Data item = getMessage(position);
            // The label comes from ordertype: 0 gives the appraisal notice and 1 gives the
            // recycling notice.
            if (item.ordertype==0){
                viewHolder.stateView.setText("鉴定通知");
            }else if (item.ordertype==1){
                viewHolder.stateView.setText("回收通知");
            }

            viewHolder.descView.setText(item.description);
            viewHolder.orderView.setText(item.orderid);
            viewHolder.timeView.setText(CommonUtils.formatTime(item.createtime));
            return convertView;
        }
    }

    class ViewHolder {
        TextView timeView;
        ImageView icon;
        TextView stateView;
        TextView descView;

        TextView orderView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen's resume to the Umeng analytics agent, paired with the pause report
        // in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
