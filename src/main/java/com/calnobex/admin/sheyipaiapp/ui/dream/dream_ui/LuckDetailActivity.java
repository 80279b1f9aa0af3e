/*
 * Shows a won order's picture, name, join count and pay time from the AllRecord.Data passed in the
 * intent, then fetches its courier tracking entries. The entries go into logisticsList, which the
 * inner LogisticsAdapter also holds. The response handler drops the server's first entry, marks
 * the new first entry so it is drawn with a red dot, and shows the list. When fewer than two
 * entries arrive, an empty-state view is shown instead.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.AllRecord;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.Logistics;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.LogUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * @desc：中奖物流查看
 */

public class LuckDetailActivity extends BaseActivity {
    private ListView listView;
    private RelativeLayout emptyLayout;
    /**
     * Shared with LogisticsAdapter and only ever appended to. loadLogistics is called once from
     * initData, so entries are not added twice.
     */
    private ArrayList<Logistics.Data> logisticsList = new ArrayList<>();
    private LogisticsAdapter adapter;

    private ImageView goodsImage;
    private TextView nameText;
    private TextView joinCountText;
    private TextView timeText;
    private TextView titleText;
    private LinearLayout backLayout;

    @Override
    protected void initView() {
        setContentView(R.layout.dream_activity_luckdetail);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        listView = (ListView) findViewById(R.id.lv_logistics);

        goodsImage = (ImageView) findViewById(R.id.iv_luckDetail_img);
        nameText = (TextView) findViewById(R.id.tv_luckDetail_name);
        joinCountText = (TextView) findViewById(R.id.tv_luckDetail_joinCount);
        timeText = (TextView) findViewById(R.id.tv_luckDetail_createTime);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_noLogistics);
    }

    @Override
    protected void initData() {

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LuckDetailActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        // The caller must put the record under LuckRecordActivity.EXTRA_RECORD; its fields are
        // read directly below.
        AllRecord.Data data = (AllRecord.Data) intent.getSerializableExtra(LuckRecordActivity.EXTRA_RECORD);

        // orderPic is a comma-separated list, and only the first entry is displayed. Example:
        // "a.jpg,b.jpg" gives "a.jpg". The contains("http") test decides which of the two
        // loadImage calls runs.
        String[] picUrl = data.orderPic.split(",");
        if (picUrl[0].contains("http")) {
            DisplayUtils.loadImage(picUrl[0], goodsImage);
        } else {
            DisplayUtils.loadImage("" + picUrl[0], goodsImage);
        }
        nameText.setText(data.orderName);
        joinCountText.setText(data.buyAmount + "");
        timeText.setText(data.payTime);

        adapter = new LogisticsAdapter(logisticsList);
        listView.setAdapter(adapter);

        // The record's goodsissueId is sent as the orderId parameter of the tracking request.
        loadLogistics(data.goodsissueId + "");
    }

    private void loadLogistics(String goodsIssueId) {
        String token = SpUtils.getString(this, "token", "");
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("orderId", goodsIssueId);
        params.put("userType", "1");
        // Failures only show a toast; the list and the empty view keep their initial state.
        HttpUtils.buildRequest(this, "https://203.0.113.10:8888/dream-app-web/app/order/getCourierInfo", params).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, "");
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Only a 200 response is parsed; any other status is just logged below.
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        Logistics logistics = JsonUtils.fromJson(response.body(), Logistics.class);
                        if (!TextUtils.isEmpty(logistics.state)) {
                            if (Integer.parseInt(logistics.state) == 0) {
                                // At least two entries are needed because the first is discarded,
                                // so a single entry counts as no tracking. Example: 3 entries
                                // arrive, 2 are shown, and the first of those gets the red dot.
                                if (logistics.data != null && logistics.data.size() > 1) {
                                    logisticsList.addAll(logistics.data);
                                    // After this removal, index 0 holds what was the server's
                                    // second entry.
                                    logisticsList.remove(0);//去掉接口返回的第一条记录
                                    // Only this entry is flagged, and getView draws the red dot
                                    // from the flag.
                                    logisticsList.get(0).setFirst(true);//第一条数据显示红点
                                    adapter.notifyDataSetChanged();
                                    listView.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                }else{
                                    listView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // A non-zero state shows the server's message and leaves both
                                // views as they were.
                                ToastUtils.showToast(CalnoBexApplication.context, logistics.msg);
                            }
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, "");
                        }
                    }
                } else {
                    LogUtils.logError("demoapp-error", "error_code:" + response.code());
                }
            }
        });
    }

    //订单物流列表适配器
    class LogisticsAdapter extends BaseAdapter {

        /**
         * This is the same list object as logisticsList, so entries the activity adds appear after
         * notifyDataSetChanged.
         */
        private ArrayList<Logistics.Data> items;

        public LogisticsAdapter(ArrayList<Logistics.Data> items) {
            this.items = items;
        }

        public Logistics.Data getLogistics(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getLogistics(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled: a new view is inflated only when convertView is null, and its child
         * views are cached in a ViewHolder stored as the tag. The icon is set in both branches so
         * that a recycled row does not keep the red dot of an earlier entry.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(LuckDetailActivity.this, R.layout.dream_item_logistics, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_logistics_this);
                holder.descText = (TextView) convertView.findViewById(R.id.tv_logistic_des);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_logistic_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Logistics.Data data = getLogistics(position);
            holder.descText.setText(data.context);
            holder.timeText.setText(data.ftime);

            if (data.isFirst()) {
                holder.icon.setImageDrawable(getResources().getDrawable(R.mipmap.red_dot));
            }else{
                holder.icon.setImageDrawable(getResources().getDrawable(R.mipmap.gray_dot));
            }
            return convertView;
        }
    }

    /**
     * Caches a row's icon and two text views so that getView does not call findViewById again for
     * recycled rows.
     */
    class ViewHolder {
        ImageView icon;
        TextView descText;
        TextView timeText;
    }
}
