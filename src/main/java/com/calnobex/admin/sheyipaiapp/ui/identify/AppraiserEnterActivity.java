/*
 * Shows the appraisal team page: seven fixed avatar views, a link to EntryInfoActivity, and taps
 * that open AppraiserDetailActivity for the matching appraiser. initData requests the first page
 * of up to ten appraisers with the stored token and appends them to appraisers, the list that
 * onClick later indexes by avatar position. A tap is acted on only once the list holds an entry at
 * that position, so taps made before the response arrives, or beyond the returned count, do
 * nothing. Every detail page is opened with fromTeam 1, which hides the online-order block there.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.Appraiser;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * 类描述：鉴定团队入驻
 */

public class AppraiserEnterActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private LinearLayout backLayout;
    private ImageView avatar1;
    private ImageView avatar2;
    private ImageView avatar3;
    private ImageView avatar4;
    private ImageView avatar5;
    private ImageView avatar6;
    private ImageView avatar7;

    private TextView enterInfoText;

    /**
     * Filled only by the appraiser request; the avatar at position i (iv1 is 0) maps to entry i.
     */
    private ArrayList<Appraiser.Data>  appraisers = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_appraiserenter);

        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("鉴定团队");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        enterInfoText = (TextView) findViewById(R.id.tv_entryInfo);

        avatar1 = (ImageView) findViewById(R.id.iv1);
        avatar2 = (ImageView) findViewById(R.id.iv2);
        avatar3 = (ImageView) findViewById(R.id.iv3);
        avatar4 = (ImageView) findViewById(R.id.iv4);
        avatar5 = (ImageView) findViewById(R.id.iv5);
        avatar6 = (ImageView) findViewById(R.id.iv6);
        avatar7 = (ImageView) findViewById(R.id.iv7);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppraiserEnterActivity.this.finish();
            }
        });
        enterInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppraiserEnterActivity.this, EntryInfoActivity.class);
                startActivity(intent);
            }
        });

        // All seven avatars share the onClick below, which tells them apart by view id.
        avatar1.setOnClickListener(this);
        avatar2.setOnClickListener(this);
        avatar3.setOnClickListener(this);
        avatar4.setOnClickListener(this);
        avatar5.setOnClickListener(this);
        avatar6.setOnClickListener(this);
        avatar7.setOnClickListener(this);
    }

    /**
     * 加载鉴定师信息
     */
    @Override
    protected void initData() {
        // The token is read from preferences and is empty if none is stored.
        String token = PrefsUtils.getString(AppraiserEnterActivity.this, "token", "");
        Map<String, String> map = new TreeMap<String, String>();
        map.put("token", token);
        // type, intelligentSort, pageNo and pageSize are fixed, so only the first ten results are
        // ever fetched, and at most seven of them can be reached through the avatars.
        map.put("type", "1");
        map.put("intelligentSort", "3");//排序类型
        map.put("pageNo", "1");//当前页
        map.put("pageSize", "10");//每页个数
        RequestFactory.postWithSign(AppraiserEnterActivity.this, "https://api.example/app-web/app/dispatch/appraisers", map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A 200 response with an empty body changes nothing and shows no message,
                        // leaving avatar taps inert.
                        if (response.code() == 200){
                            if (!TextUtils.isEmpty(response.body())) {
                                // A null result or a missing state shows the generic error; a
                                // non-zero state shows the server's msg.
                                Appraiser appraiser = GsonUtils.fromJson(response.body(), Appraiser.class);
                                if (appraiser != null && !TextUtils.isEmpty(appraiser.state)) {
                                    if (Integer.parseInt(appraiser.state) == 0) {
                                        // Results are appended to whatever the list already holds
                                        // rather than replacing it.
                                        appraisers.addAll(appraiser.data);
                                    } else {
                                        ToastUtils.showToast(CalnoBexApplication.context, appraiser.msg);
                                    }
                                } else {
                                    ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
                                }
                            }
                        }else {
                            ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // 点到的头像要有对应的鉴定师（服务端可能不足七位）
        if (appraisers.size() > Arrays.asList(R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5, R.id.iv6, R.id.iv7).indexOf(view.getId())){
            // Each case sends the entry at the avatar's own index together with fromTeam 1, which
            // the detail page uses to hide its order block.
            switch (view.getId()) {
                case R.id.iv1:
                    Intent intent1 = new Intent(AppraiserEnterActivity.this, AppraiserDetailActivity.class);
                    intent1.putExtra("appraiserInfo", appraisers.get(0));
                    intent1.putExtra("fromTeam", 1);
                    startActivity(intent1);
                    break;
                case R.id.iv2:
                    Intent intent2 = new Intent(AppraiserEnterActivity.this, AppraiserDetailActivity.class);
                    intent2.putExtra("appraiserInfo", appraisers.get(1));
                    intent2.putExtra("fromTeam", 1);
                    startActivity(intent2);
                    break;
                case R.id.iv3:
                    Intent intent3 = new Intent(AppraiserEnterActivity.this, AppraiserDetailActivity.class);
                    intent3.putExtra("appraiserInfo", appraisers.get(2));
                    intent3.putExtra("fromTeam", 1);
                    startActivity(intent3);
                    break;
                case R.id.iv4:
                    Intent intent4 = new Intent(AppraiserEnterActivity.this, AppraiserDetailActivity.class);
                    intent4.putExtra("appraiserInfo", appraisers.get(3));
                    intent4.putExtra("fromTeam", 1);
                    startActivity(intent4);
                    break;
                case R.id.iv5:
                    Intent intent5 = new Intent(AppraiserEnterActivity.this, AppraiserDetailActivity.class);
                    intent5.putExtra("appraiserInfo", appraisers.get(4));
                    intent5.putExtra("fromTeam", 1);
                    startActivity(intent5);
                    break;
                case R.id.iv6:
                    Intent intent6 = new Intent(AppraiserEnterActivity.this, AppraiserDetailActivity.class);
                    intent6.putExtra("appraiserInfo", appraisers.get(5));
                    intent6.putExtra("fromTeam", 1);
                    startActivity(intent6);
                    break;
                case R.id.iv7:
                    Intent intent7 = new Intent(AppraiserEnterActivity.this, AppraiserDetailActivity.class);
                    intent7.putExtra("appraiserInfo", appraisers.get(6));
                    intent7.putExtra("fromTeam", 1);
                    startActivity(intent7);
                    break;
                default:
                    break;
            }
        }
    }

    //友盟统计
    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired, with MobclickAgent.onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    //友盟统计
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
