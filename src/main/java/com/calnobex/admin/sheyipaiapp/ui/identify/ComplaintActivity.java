/*
 * Order complaint form. The submit button reads the trimmed text, rejects it when empty, and posts
 * it with the token and the "orderId" extra to the feedback endpoint through
 * RequestFactory.postWithSign. A response with state "0" shows a confirmation and closes the
 * screen. Any other parsed state shows the server message and keeps the text for another try.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.GetManagerInfo;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 订单投诉：填写投诉内容，随订单号走用户反馈接口提交
 */
public class ComplaintActivity extends BaseActivity {
    private EditText complaintEdit;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_complaint);
        ((TextView) findViewById(R.id.tv_title_name)).setText("投诉");
        complaintEdit = (EditText) findViewById(R.id.et_complaint);
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_complaint_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComplaint();
            }
        });
    }

    /**
     * Runs only from the submit button, and each tap sends its own request.
     */
    private void submitComplaint() {
        // Trimming makes whitespace-only input count as empty, so "   " is refused with the
        // fill-in toast and no request is made.
        String content = complaintEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, "请填写投诉内容");
            return;
        }
        Map<String, String> params = new TreeMap<>();
        params.put("token", PrefsUtils.getString(this, "token", ""));
        // The order id comes from the intent that started this screen; without that extra, a null
        // value goes into the map.
        params.put("orderId", getIntent().getStringExtra("orderId"));
        params.put("description", content);
        RequestFactory.postWithSign(this, "https://api.shop.example/app-web/app/personal/userFeedBack", params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Only the state and msg fields of the parsed result are used here.
                GetManagerInfo result = GsonUtils.fromJson(response.body(), GetManagerInfo.class);
                // A null parse result shows nothing and leaves the screen open with the text
                // intact.
                if (result != null && "0".equals(result.state)) {
                    ToastUtils.showToast(CalnoBexApplication.context, "投诉已提交");
                    // Closing only after success means a failed submit keeps the typed text for a
                    // retry.
                    finish();
                } else if (result != null) {
                    ToastUtils.showToast(CalnoBexApplication.context, result.msg);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Network errors show the shared message from CommonUtils and leave the screen
                // open.
                ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
            }
        });
    }
}
