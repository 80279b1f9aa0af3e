/*
 * Runs one form for two flows, chosen by the int extra "code": 1 registers a new account, and 2
 * resets the password and hides the invite field. The user first requests a verification code for
 * the phone: sendCode posts the phone with a type, and on a state of "0" it starts a 60-second
 * countdown that locks the code button. submit then checks the fields and posts them to the
 * register or password-update endpoint. On success it opens LoginActivity with the credentials and
 * closes this screen. The agreement flag, toggled by the checkbox icon, gates submission.
 */
package com.calnobex.admin.sheyipaiapp.ui.own;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.Getcode;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

public class RegistAndFindpassActivity extends BaseActivity implements View.OnClickListener{

    private EditText phoneEdit;
    private TextView getCodeButton;
    private EditText codeEdit;
    private EditText passwordEdit;
    private ImageView agreeIcon;
    private TextView serviceText;
    private TextView registButton;
    private TextView hasRegistText;//已有账号
    /**
     * Flow selector read from the "code" extra, -1 when absent; only 1 and 2 set the title, the
     * submit URL and the code type.
     */
    private int mode;

    private TextView titleText;
    private ImageView titleFunctionIcon;
    private LinearLayout backLayout;

    /**
     * 是否同意服务协议
     * Starts true, so the user can submit without touching the checkbox. toggleAgree flips it.
     */
    private boolean agreed = true;
    /**
     * Created in initData and started by a successful sendCode; it drives the code button's text
     * and clickability.
     */
    private VerifyCodeTimer countDownTimer;
    private EditText inviteEdit;
    private LinearLayout inviteLayout;
    private LoadingDialog loadingDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_regist_findpass);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleFunctionIcon = (ImageView) findViewById(R.id.iv_title_function1);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        phoneEdit = (EditText) findViewById(R.id.et_rf_phone);
        getCodeButton = (TextView) findViewById(R.id.tv_rf_getCode);
        codeEdit = (EditText) findViewById(R.id.et_rf_code);
        passwordEdit = (EditText) findViewById(R.id.et_rf_pass);
        agreeIcon = (ImageView) findViewById(R.id.iv_agreeService);
        serviceText = (TextView) findViewById(R.id.tv_service);
        registButton = (TextView) findViewById(R.id.tv_rf_regist);
        hasRegistText = (TextView) findViewById(R.id.tv_hadRegist);
        inviteEdit = (EditText) findViewById(R.id.et_rf_invatePer);
        inviteLayout = (LinearLayout) findViewById(R.id.ll_invate);

        mode = getIntent().getIntExtra("code", -1);
        if ( mode == 1){
            titleText.setText("注册");
            registButton.setText("注册");
        }
        else if ( mode == 2){
            titleText.setText("找回密码");
            registButton.setText("找回密码");
            // Reset mode hides the invite row, but submit still reads the hidden box and sends its
            // text as invitationCode.
            inviteLayout.setVisibility(View.GONE);
        }

        backLayout.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        agreeIcon.setOnClickListener(this);
        registButton.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        hasRegistText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 60000 ms in total with a tick every 1000 ms, so the button counts down for about sixty
        // seconds.
        countDownTimer = new VerifyCodeTimer(1000*60, 1000);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_service:
                Intent intent = new Intent(this, ServiceActivity.class);
                intent.putExtra("webTitle", "示例商城用户服务协议");
                intent.putExtra("webUrl", "https://h5.example/h5/Luxurious/registratio-protocol.html");
                startActivity(intent);
                break;
            case R.id.tv_rf_getCode:
                sendCode();
                break;
            case R.id.iv_agreeService:
                toggleAgree();
                break;
            case R.id.tv_rf_regist:
                // Submission runs only when agreed is true and CommonUtils.isNetworkAvailable()
                // reports true.
                if (agreed && CommonUtils.isNetworkAvailable()){
                    submit();
                }
                else {
                    ToastUtils.showToast(getApplicationContext(),"请先阅读服务协议");
                }
                break;
            case R.id.tv_hadRegist:
                startActivity(new Intent(this,LoginActivity.class));
                break;
            case R.id.ll_title_back:
                finish();
                break;
        }
    }

    /**
     * 提交注册 || 找回密码
     */
    private void submit() {

        final String phone = phoneEdit.getText().toString().trim();
        final String code = codeEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        final String inviteCode = inviteEdit.getText().toString().trim();
        if ( TextUtils.isEmpty(phone)){
            ToastUtils.showToast(getApplicationContext(),"手机号不能为空");
        }
        else {
            // Only the first character is checked, and it must be the digit 1.
            if ( phone.charAt(0) != '1'){
                ToastUtils.showToast(getApplicationContext(),"请输入正确的手机号");
            }
            else if ( TextUtils.isEmpty( code )){
                ToastUtils.showToast(getApplicationContext(),"请先输入验证码");
            }
            else if ( password.length()<6){
                ToastUtils.showToast(getApplicationContext(),"密码至少6位");
            }
            else if ( TextUtils.isEmpty( password )){
                ToastUtils.showToast(getApplicationContext(), "请先输入密码");
            }
            else {
                // Shown before the request and dismissed in both onSuccess and onError.
                loadingDialog.show();
                // TreeMap iterates its keys in sorted order, so the parameters reach postWithSign
                // as code, invitationCode, password, phone and, in reset mode, repassword.
                Map<String, String> map = new TreeMap<>();
                map.put("phone", phone);
                map.put("code", code);
                map.put("password", password);
                map.put("invitationCode", inviteCode);
                String url = "";
                if ( mode == 1 ){
                    url = "https://api.example/app-web/app/user/userRegist";
                } else if (mode == 2) {
                    // Reset mode sends the same text as both the new password and its
                    // confirmation.
                    map.put("repassword", password);
                    url = "https://api.example/app-web/app/user/updatePassword";
                }
                RequestFactory.postWithSign(this, url, map).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        loadingDialog.dismiss();
                        // Only an HTTP 200 with a non-empty body is parsed; any other successful
                        // response just closes the dialog.
                        if ( response.code() == 200){
                            if (!TextUtils.isEmpty(response.body())){
                                Getcode getcode = GsonUtils.fromJson(response.body(), Getcode.class);
                                // A state of "0" counts as success; any other state shows the
                                // server's msg.
                                if (!TextUtils.isEmpty(getcode.state) && Integer.parseInt(getcode.state) == 0) {
                                    Intent intent = new Intent();
                                    // LoginActivity receives the entered phone and password plus
                                    // regist=true.
                                    intent.putExtra("userName", phone);
                                    intent.putExtra("password", password);
                                    intent.putExtra("regist", true);
                                    intent.setClass(RegistAndFindpassActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    PrefsUtils.putBoolean(RegistAndFindpassActivity.this, "isRegist", true);
                                    // The invite code is saved under "invatePer" only when the
                                    // response data list has at least one entry.
                                    if ( getcode.data != null && getcode.data.size()>0 ){
                                        PrefsUtils.putString(RegistAndFindpassActivity.this, "invatePer", inviteCode);
                                    }
                                    // Finishing after starting LoginActivity means back does not
                                    // return to this form.
                                    finish();
                                } else {
                                    ToastUtils.showToast(CalnoBexApplication.context, getcode.msg);
                                }
                            }
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loadingDialog.dismiss();
                        ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                    }
                });
            }
        }
    }

    private void sendCode() {
        final String phone = phoneEdit.getText().toString().trim();
        if ( TextUtils.isEmpty(phone)){
            ToastUtils.showToast(getApplicationContext(),"手机号不能为空");
        }
        else {
            // Uses the same phone checks as submit but not the code or password checks; nothing is
            // sent unless the phone starts with 1.
            if ( phone.charAt(0) != '1'){
                ToastUtils.showToast(getApplicationContext(),"请输入正确的手机号");
            }
            else {
                Map<String, String> map = new TreeMap<>();
                map.put("phone",phone);
                // The type "1" or "2" follows mode; with any other mode no type is sent.
                if ( mode == 1){
                    map.put("type", "1");//注册
                }
                else if ( mode == 2){
                    map.put("type", "2");//找回密码
                }
                RequestFactory.postWithSign(this, "https://api.example/app-web/app/user/getRegCode2", map).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (!TextUtils.isEmpty(response.body())){
                            Getcode getcode = GsonUtils.fromJson(response.body(), Getcode.class);
                            if (!TextUtils.isEmpty(getcode.state) && Integer.parseInt(getcode.state) == 0) {
                                // The countdown starts only after the server accepts the request,
                                // so a failed request leaves the button usable.
                                countDownTimer.start();
                            } else {
                                ToastUtils.showToast(CalnoBexApplication.context, getcode.msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                    }
                });
            }
        }
    }

    /**
     * 点击同意服务协议
     */
    private void toggleAgree() {
        // Flips agreed and swaps the icon to match: xuanz when agreed, weixuanz when not.
        if ( !agreed){
            agreeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.xuanz));
            agreed = true;
        }
        else {
            agreeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.weixuanz));
            agreed = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 日志收集(开始)
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 日志收集(结束)
        MobclickAgent.onPause(this);
    }

    /**
     * Inner, not static, so its callbacks can update the enclosing activity's getCodeButton.
     */
    class VerifyCodeTimer extends CountDownTimer {

        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the button and offers a retry once the sixty seconds run out.
            getCodeButton.setText("重获验证码");
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            // Shows the whole seconds left by integer division, so 45300 ms displays 45秒.
            getCodeButton.setText(millisUntilFinished/1000+"秒");
        }
    }
}
