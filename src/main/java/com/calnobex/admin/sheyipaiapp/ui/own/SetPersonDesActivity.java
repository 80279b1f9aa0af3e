/*
 * Lets the user edit their personal description and save it to the server. initView binds the
 * title bar and text field, and initData relies on it having run first: it fills the field from
 * the "personalinformation" preference and wires the back and right-title clicks. The right-title
 * click posts the trimmed text with the stored token to the updateUser endpoint through a signed
 * request. On state 0 the response writes the same text back into the preference, which
 * UserInfoActivity rereads on resume, and closes the screen.
 */
package com.calnobex.admin.sheyipaiapp.ui.own;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.Getcode;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

public class SetPersonDesActivity extends BaseActivity {
    private EditText desEditText;
    private LinearLayout titleBackLayout;
    private TextView titleNameView;
    private TextView titleRightView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_setpersondes);
        titleBackLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleNameView = (TextView) findViewById(R.id.tv_title_name);
        titleNameView.setText("");
        titleRightView = (TextView) findViewById(R.id.tv_title_function2);
        titleRightView.setText("");
        titleRightView.setTextColor(getResources().getColor(R.color.colorAccent));
        desEditText = (EditText) findViewById(R.id.et_jianjie);
    }

    @Override
    protected void initData() {
        String personalInfo = PrefsUtils.getString(this, "personalinformation", "");
        desEditText.setText(personalInfo);
        // Puts the cursor after the stored text; the index equals the text length, so it is always
        // in range, including 0 for an empty preference.
        desEditText.setSelection(personalInfo.length());

        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDescription();
            }
        });
    }

    private void updateDescription() {
        final String token = PrefsUtils.getString(this, "token", "");
        // Text is trimmed before sending, and an all-blank entry is still sent as an empty
        // description because nothing checks for it.
        final String personalInfo = desEditText.getText().toString().trim();
        // TreeMap iterates keys in sorted order, so postWithSign receives personalInformation
        // before token whatever order they are put in.
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("personalInformation", personalInfo);
        RequestFactory.postWithSign(this, "https://api.example/app-web/app/user/updateUser", params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Only a non-empty HTTP 200 body is parsed; any other outcome gives no feedback
                // and leaves the screen open.
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    Getcode getcode = GsonUtils.fromJson(response.body(), Getcode.class);
                    // A response without a state is ignored silently and the screen stays open.
                    if (!TextUtils.isEmpty(getcode.state)) {
                        if (Integer.parseInt(getcode.state) == 0) {
                            ToastUtils.showToast(SetPersonDesActivity.this, "");
                            // Saves the captured final value, so the preference holds exactly what
                            // was sent, even if the field changed after the click.
                            PrefsUtils.putString(SetPersonDesActivity.this, "personalinformation", personalInfo);
                            finish();
                        } else {
                            // A non-zero state shows the server's own message, using the
                            // application context.
                            ToastUtils.showToast(CalnoBexApplication.context, getcode.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Network or HTTP failure shows a toast and keeps the screen open so the user can
                // retry.
                ToastUtils.showToast(CalnoBexApplication.context, "");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics sessions depend on onResume and onPause calls being paired; onPause reports
        // the matching end.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
