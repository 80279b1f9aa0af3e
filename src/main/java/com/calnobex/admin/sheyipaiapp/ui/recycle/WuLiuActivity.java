/*
 * Shows the shipment tracking screen for one order passed in the launching intent. initViews binds
 * the widgets, and initData, which reads those fields, picks the source by the "isOrder" extra:
 * value 1 means a GetOrderInfo.Data whose order id is posted to getCourierInfo; any other value
 * means a GetRecycleOrderInfo.Data whose express company is resolved through a SAX-parsed asset
 * before the company code and courier number are posted to recoverCourier. Both request callbacks
 * fill the header from the first returned entry, keep the remaining entries in logisticsData (the
 * list LogisticsAdapter reads), refresh the adapter and switch between the scroll view and the
 * no-logistics layout.
 */
package com.calnobex.admin.sheyipaiapp.ui.recycle;

import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.GetOrderInfo;
import com.calnobex.admin.sheyipaiapp.bean.GetRecycleOrderInfo;
import com.calnobex.admin.sheyipaiapp.bean.Logistics;
import com.calnobex.admin.sheyipaiapp.ui.recycle.wuliu.Province;
import com.calnobex.admin.sheyipaiapp.ui.recycle.wuliu.ProvinceXmlHandler;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.LogUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.PowerListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class WuLiuActivity extends BaseActivity {

    private TextView titleText;
    private LinearLayout backLayout;

    private ImageView orderImage;
    private TextView stateText;
    private TextView companyText;
    private TextView orderIdText;
    private PowerListView logisticsListView;
    private LogisticsAdapter adapter;
    private RelativeLayout noLogisticsLayout;

    /**
     * Shared backing list: both request callbacks append to it and the adapter holds this same
     * instance, so a callback's changes reach the list view once notifyDataSetChanged is called.
     */
    private ArrayList<Logistics.Data>logisticsData = new ArrayList<>();
    private ScrollView scrollView;
    /**
     * Text for the toasts shown when a response carries no state or the request fails.
     */
    private String emptyText = "";

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_wuliu);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        scrollView = (ScrollView) findViewById(R.id.sv_view);
        logisticsListView = (PowerListView) findViewById(R.id.lv_logistics);
        orderImage = (ImageView) findViewById(R.id.iv_wuliuOrderImg);
        stateText = (TextView) findViewById(R.id.tv_wuliuState);
        companyText = (TextView) findViewById(R.id.tv_wuliuCompany);
        orderIdText = (TextView) findViewById(R.id.tv_wuliuOrderId);
        noLogisticsLayout = (RelativeLayout) findViewById(R.id.rl_noLogistics);
    }

    @Override
    protected void initData() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WuLiuActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent, which falls into the recycle-order branch
        // below.
        int isOrder = intent.getIntExtra("isOrder",-1);

        if (isOrder == 1){
            GetOrderInfo.Data info = (GetOrderInfo.Data)intent.getSerializableExtra("getOrderInfo");
            if (info != null) {
                // Only the first comma-separated picture is shown; for example "a.jpg,b.jpg" gives
                // "a.jpg", and a value without commas yields a one-element array holding the whole
                // string.
                String[] pictures = info.orderpic.split(",");
                if (pictures[0].contains("http")) {
                    CommonUtils.loadImage(pictures[0], orderImage);
                } else {
                    CommonUtils.loadImage("" + pictures[0], orderImage);
                }
                orderIdText.setText(info.orderid);
                // The company label is not set here; the courier-info callback fills it from the
                // first returned entry.
                loadCourierInfo(info.orderid);
            }
        }else{
            GetRecycleOrderInfo.Data info = (GetRecycleOrderInfo.Data)intent.getSerializableExtra("recycleDetail");
            if (info != null) {
                String[] pictures = info.orderpic.split(",");
                if (pictures[0].contains("http")) {
                    CommonUtils.loadImage(pictures[0], orderImage);
                } else {
                    CommonUtils.loadImage("" + pictures[0], orderImage);
                }
                // getCompanyName returns an empty string when the code is not found, so the
                // company label stays blank in that case.
                companyText.setText(getCompanyName(info.expressCompany));
                orderIdText.setText(info.orderid);
                // Passes the raw expressCompany value; recoverByCompany accepts it as either a
                // company name or a company code.
                recoverByCompany(info.expressCompany,info.couriernum);
            }

        }
        // Created after the request has been started; it wraps logisticsData by reference, so it
        // sees whatever the callbacks add.
        adapter = new LogisticsAdapter(logisticsData);
        logisticsListView.setAdapter(adapter);
    }

    /**
     * Requests the tracking history by order id; the parameters go into a TreeMap, so they reach
     * postWithSign sorted by key as orderId, token, userType.
     */
    private void loadCourierInfo(String order) {
        String token = PrefsUtils.getString(WuLiuActivity.this,"token","");
        Map<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("orderId",order);
        params.put("userType","0");
        RequestFactory.postWithSign(WuLiuActivity.this, "https://api.acme.example/acme-app-web/app/logistics/getCourierInfo",params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only an HTTP 200 with a non-empty body is parsed; other codes are just
                        // logged, and a 200 with an empty body changes nothing.
                        if (response.code() == 200){
                            if (!TextUtils.isEmpty(response.body())){
                                Logistics logistics = GsonUtils.fromJson(response.body(), Logistics.class);
                                // A missing state shows the generic toast; state 0 is the success
                                // path and any other number shows the server's msg.
                                if (!TextUtils.isEmpty(logistics.state)){
                                    if (Integer.parseInt(logistics.state) == 0){
                                        // A null or empty data list leaves the list and the view
                                        // visibility as they were.
                                        if (logistics.data!=null&&logistics.data.size()>0){

                                            logisticsData.addAll(logistics.data);
                                            if (logistics.data.get(0).state!=null){
                                                // The summary entry's state string is parsed to an
                                                // int and mapped to display text by
                                                // CommonUtils.getStateText.
                                                stateText.setText(CommonUtils.getStateText(Integer.parseInt(logistics.data.get(0).state)));
                                            }else{
                                                stateText.setText("");
                                            }
                                            if (logistics.data.get(0).com!=null&&!TextUtils.isEmpty(logistics.data.get(0).com)){
                                                companyText.setText(getCompanyName(logistics.data.get(0).com));
                                            }else{
                                                companyText.setText("");
                                            }
                                            // the first entry only carries the summary, it is not listed
                                            logisticsData.remove(0);
                                            // Example, starting from an empty list: three returned
                                            // entries leave two rows after the summary is dropped,
                                            // and the first row is drawn with the red dot; a
                                            // single returned entry leaves no rows, so the
                                            // no-logistics layout is shown instead.
                                            if (logisticsData.size()>0){
                                                logisticsData.get(0).setFirst(true);
                                                adapter.notifyDataSetChanged();
                                                scrollView.setVisibility(View.VISIBLE);
                                                noLogisticsLayout.setVisibility(View.GONE);
                                            }else {
                                                scrollView.setVisibility(View.GONE);
                                                noLogisticsLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }else {
                                        ToastUtils.showToast(CalnoBexApplication.context,logistics.msg);
                                    }
                                }else {
                                    ToastUtils.showToast(CalnoBexApplication.context,emptyText);
                                }
                            }
                        }else {
                            LogUtils.logDebug("acme-error","error_code:"+response.code());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // super.onError runs first, then the toast with emptyText is shown.
                        ToastUtils.showToast(CalnoBexApplication.context,emptyText);
                    }
                });
    }

    // Looks up the express company name for a company code in the bundled XML asset.
    protected String getCompanyName(String companyCode) {
        // Stays empty when parsing throws (any Throwable is caught and printed) or when no entry's
        // number equals the code.
        String companyName = "";
        AssetManager assetManager = getAssets();
        try {
            // The asset is parsed again on every call; nothing is cached between getCompanyName
            // and recoverByCompany.
            InputStream inputStream = assetManager.open("");
            SAXParserFactory factory = SAXParserFactory.newInstance();

            SAXParser parser = factory.newSAXParser();

            ProvinceXmlHandler handler = new ProvinceXmlHandler();

            parser.parse(inputStream, handler);

            inputStream.close();

            List<Province> provinces = handler.getProvinces();
            // The loop does not stop at a match, so when several entries share the code, the last
            // one's name is returned.
            for (int i = 0; i < provinces.size(); i++) {

                // TextUtils.equals treats two nulls as equal, so a null code matches an entry
                // whose number is null.
                if (TextUtils.equals(companyCode,provinces.get(i).getNum())){
                    companyName = provinces.get(i).getName();
                }

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return companyName;
    }

    // Accepts either a company name or a company code and requests the tracking info with the code.
    private void recoverByCompany(String expressCompany,String courierNum) {
            // Parses the same company asset as getCompanyName and compares the given value with
            // both the name and the number of each entry.
            AssetManager assetManager = getAssets();
        try {
            InputStream inputStream = assetManager.open("");
            SAXParserFactory factory = SAXParserFactory.newInstance();

            SAXParser parser = factory.newSAXParser();

            ProvinceXmlHandler handler = new ProvinceXmlHandler();

            parser.parse(inputStream, handler);

            inputStream.close();

            List<Province> provinces = handler.getProvinces();
            for (int i = 0; i < provinces.size(); i++) {

                // A name match sends the entry's code, and a code match sends the value unchanged.
                // For example, for an entry with name N and number C, an input of N or C both lead
                // to recoverCourier(C, courierNum). Each matching entry starts its own request,
                // and if nothing matches or parsing throws, no request is made and the screen
                // keeps its initial state.
                if (TextUtils.equals(expressCompany,provinces.get(i).getName())){
                    recoverCourier(provinces.get(i).getNum(),courierNum);
                }
                if (TextUtils.equals(expressCompany,provinces.get(i).getNum())){
                    recoverCourier(expressCompany,courierNum);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the tracking history by company code and courier number; the TreeMap hands the keys
     * to postWithSign sorted as courierNum, expressCompany, token.
     */
    private void recoverCourier(String expressCompany, String courierNum) {
        String token = PrefsUtils.getString(WuLiuActivity.this,"token","");
        Map<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("expressCompany",expressCompany);
        params.put("courierNum",courierNum);
        RequestFactory.postWithSign(WuLiuActivity.this, "https://api.acme.example/acme-app-web/app/logistics/recoverCourier",params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Handled like the loadCourierInfo callback, except that the company label
                        // keeps the value set in initData and is not overwritten from the summary
                        // entry.
                        if (response.code() == 200){
                            if (!TextUtils.isEmpty(response.body())){
                                Logistics logistics = GsonUtils.fromJson(response.body(), Logistics.class);
                                if (!TextUtils.isEmpty(logistics.state)){
                                    if (Integer.parseInt(logistics.state) == 0){
                                        if (logistics.data!=null&&logistics.data.size()>0){

                                            logisticsData.addAll(logistics.data);
                                            if (logistics.data.get(0).state!=null){
                                                stateText.setText(CommonUtils.getStateText(Integer.parseInt(logistics.data.get(0).state)));
                                            }else{
                                                stateText.setText("");
                                            }
                                            // the first entry only carries the summary, it is not listed
                                            logisticsData.remove(0);
                                            if (logisticsData.size()>0){
                                                logisticsData.get(0).setFirst(true);
                                                adapter.notifyDataSetChanged();
                                                scrollView.setVisibility(View.VISIBLE);
                                                noLogisticsLayout.setVisibility(View.GONE);
                                            }else {
                                                scrollView.setVisibility(View.GONE);
                                                noLogisticsLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }else {
                                        ToastUtils.showToast(CalnoBexApplication.context,logistics.msg);
                                    }
                                }else {
                                    ToastUtils.showToast(CalnoBexApplication.context,emptyText);
                                }
                            }
                        }else {
                            LogUtils.logDebug("acme-error","error_code:"+response.code());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showToast(CalnoBexApplication.context,emptyText);
                    }
                });
    }


    /**
     * Adapter over the activity's logistics list; it keeps the reference it is given, and each row
     * shows an entry's context text, its ftime and a dot icon.
     */
    class LogisticsAdapter extends BaseAdapter{
        private ArrayList<Logistics.Data>logisticsItems;

        @Override
        public Object getItem(int position) {
            return getLogisticsItem(position);
        }

        public LogisticsAdapter(ArrayList<Logistics.Data> logisticsItems) {
            this.logisticsItems = logisticsItems;
        }

        @Override
        public int getCount() {
            return logisticsItems.size();
        }
        public Logistics.Data getLogisticsItem(int position){
            return logisticsItems.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The position serves as the id because rows have no separate key.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is offered and caches its child views in a
            // ViewHolder tag, so reused rows skip the findViewById lookups.
            if(view == null){
                view = View.inflate(WuLiuActivity.this, R.layout.dream_item_logistics,null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) view.findViewById(R.id.iv_logistics_this);
                viewHolder.descText = (TextView) view.findViewById(R.id.tv_logistic_des);
                viewHolder.timeText = (TextView) view.findViewById(R.id.tv_logistic_time);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)view.getTag();
            }
            Logistics.Data item = getLogisticsItem(position);
            viewHolder.descText.setText(item.context);
            viewHolder.timeText.setText(item.ftime);
            // Only an entry flagged with setFirst gets the red dot; both branches set the drawable
            // because recycled views keep their previous icon.
            if (item.isFirst()){
                viewHolder.icon.setImageDrawable(getResources().getDrawable(R.mipmap.red_dot));
            }else{
                viewHolder.icon.setImageDrawable(getResources().getDrawable(R.mipmap.gray_dot));
            }

            return view;
        }
    }
    /**
     * Holds a row's child views; getView stores it as the row's tag.
     */
    class ViewHolder{
        ImageView icon;
        TextView descText;
        TextView timeText;
    }
}
