/*
 * Lets the user set a payment password: both entries must be non-empty and equal after trimming,
 * then the password is sent to the server together with the stored session token. Clicking the
 * confirm button shows the loading dialog before submit() runs, so every exit from submit and its
 * callbacks either dismisses the dialog or leaves that to the handler. When the server replies
 * with a state of 0, the password is saved locally through EncryptUtils under "payPass", and
 * message 1 closes the screen two seconds later.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.os.Handler;
import android.os.Message;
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
import com.calnobex.admin.sheyipaiapp.utils.EncryptUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog2;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

public class SetPayPassActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private LinearLayout titleBack;
    private EditText passEdit;
    private EditText confirmPassEdit;
    private TextView confirmButton;
    private LoadingDialog2 loadingDialog;
    // Message 1 closes the screen a short while after the password was saved
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 1 is acted on; any other code is ignored.
            switch (msg.what){
                case 1:
                    loadingDialog.dismiss();
                    finish();
                    break;
            }
        }
    };

    /**
     * Checks run in order (empty first entry, empty confirmation, mismatch), and each failure
     * dismisses the dialog that onClick opened and shows a toast before any request is made.
     * Because both values are trimmed, " 123 " and "123" count as equal.
     */
    private void submit() {
        String newPass=passEdit.getText().toString().trim();
        String confirmPass=confirmPassEdit.getText().toString().trim();
        if(TextUtils.isEmpty(newPass)){
            loadingDialog.dismiss();
            ToastUtils.showToast(getApplicationContext(),"请先输入密码");
            return;
        }
        if(TextUtils.isEmpty(confirmPass)){
            loadingDialog.dismiss();
            ToastUtils.showToast(getApplicationContext(),"请再确认密码");
            return;
        }
        if(!TextUtils.equals(newPass,confirmPass)){
            loadingDialog.dismiss();
            ToastUtils.showToast(getApplicationContext(),"两次输入密码不一致!");
            return;
        }
        // With no stored token the empty default is still sent as the token parameter.
        String token=SpUtils.getString(this,"token","");
        // TreeMap keeps the keys sorted, so payPassword comes before token when the map is
        // iterated.
        Map<String,String> params=new TreeMap<>();
        params.put("token",token);
        params.put("payPassword",newPass);
        HttpUtils.buildRequest(this,"https://203.0.113.1:8888/dream-app-web/app/custompay/setPayPassword",params)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loadingDialog.dismiss();
                        ToastUtils.showToast(CalnoBexApplication.context,"网络繁忙，请稍后再试!");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only HTTP 200 with a non-empty body is parsed; any other reply just
                        // closes the dialog without a message.
                        if(response.code()==200&&!TextUtils.isEmpty(response.body())){
                            Getcode getcode = JsonUtils.fromJson(response.body(), Getcode.class);
                            // A state that parses to 0 means success; any other state, or an empty
                            // one, shows the server's msg instead.
                            if(!TextUtils.isEmpty(getcode.state)&&Integer.parseInt(getcode.state)==0){
                                SpUtils.putString(SetPayPassActivity.this,"payPass",EncryptUtils.encrypt(newPass));
                                // The dialog stays up during the 2000 ms wait, and the handler
                                // dismisses it when it finishes the activity.
                                handler.sendEmptyMessageDelayed(1,2000);
                            }else{
                                loadingDialog.dismiss();
                                ToastUtils.showToast(CalnoBexApplication.context,getcode.msg);
                            }
                        }else{
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dream_activity_setpass);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleBack = (LinearLayout) findViewById(R.id.ll_title_back);
        passEdit= (EditText) findViewById(R.id.et_setPass);
        confirmPassEdit= (EditText) findViewById(R.id.et_confirmPass);
        confirmButton= (TextView) findViewById(R.id.tv_confirm_pass);
        titleBack.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The dialog is shared by onClick, submit, both callbacks and the handler, so it must
        // exist before the confirm button can be pressed.
        loadingDialog=new LoadingDialog2(this);
        loadingDialog.setMessage("正在提交");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.tv_confirm_pass:
                // Shown before validation runs, which is why every early return in submit has to
                // dismiss it.
                loadingDialog.show();
                submit();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing all pending messages stops a delayed message 1 from dismissing the dialog and
        // finishing an activity that is already destroyed.
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session that onResume starts.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
